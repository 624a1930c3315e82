/*
 * Handles WebView download requests by asking for storage write permission and then passing the
 * file to the system DownloadManager. onDownloadStart checks that the activity is still alive,
 * requests the permission, and on grant calls downloadBySystem. If a file with the same guessed
 * name was already downloaded, downloadBySystem opens it instead of downloading it again. New
 * downloads go to the public Downloads folder under SwitchPhone.
 */
package com.mm.switchphone.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.mm.switchphone.R;

import java.io.File;

import unnamed.PermissionRequest;

public class MyDownLoadListener implements DownloadListener {
    private FragmentActivity mContext;

    public MyDownLoadListener(FragmentActivity context) {
        this.mContext = context;
    }

    /**
     * @param url                下载链接
     * @param userAgent          浏览器的userAgent,对于做统计的工作
     * @param contentDisposition ContentDisposition 用来解析文件名以及后缀
     * @param mimeType           资源的媒体类型，即文件类型
     * @param contentLength      资源大小
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        new PermissionRequest(mContext)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // A denied permission ends the flow with no message and no download.
                    if (granted) {
                        downloadBySystem(url, contentDisposition, mimeType);
                    }
                });
    }

    /**
     * 调用系统下载管理器下载，文件已存在时直接打开
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // 推测文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // This fixed absolute path has the same SwitchPhone/fileName suffix as the destination set
        // below. The two must change together, or the existing-file check stops matching the
        // downloaded file.
        File downloadPath = new File("/storage/emulated/0/Download/SwitchPhone/" + fileName);
        if (downloadPath.exists()) {
            DownloadCompleteReceiver.openFile(mContext, DownloadCompleteReceiver.getMIMEType(downloadPath), downloadPath.toString());
            return;
        }
        ToastUtil.showLong(mContext, R.string.start_download);
        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        //允许媒体扫描器扫描下载的文件
        request.allowScanningByMediaScanner();
        //下载中及下载完成后都在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        //通用二进制类型按安装包处理
        request.setMimeType(mimeType.equals("application/octet-stream")?"application/vnd.android.package-archive":mimeType);
        //在系统下载界面中可见
        request.setVisibleInDownloadsUi(true);
        //移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(true);

        // This path is relative to the public Downloads directory. Because the file name comes
        // from URLUtil.guessFileName, two URLs that guess the same name share one path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SwitchPhone/" + fileName);

        DownloadManager downloadManager = (DownloadManager) this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载任务加入下载队列，否则不会进行下载
        downloadManager.enqueue(request);
    }

    public void onDestroy() {
    }
}
