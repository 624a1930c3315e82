/*
 * Starts a file download when a web page asks for one. It first checks that the activity is still
 * alive and asks for write-storage permission. Only a granted result reaches downloadFile. That
 * method opens the file if it already sits in the download subfolder, and otherwise queues the URL
 * with the system DownloadManager.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.mm.switchphone.R;
import com.mm.switchphone.utils.DownloadCompleteReceiver;

import java.io.File;

public class DownloadHandler implements DownloadListener {

    /**
     * Held for the life of the handler and used for the permission request, toasts, opening files
     * and the download service.
     */
    public FragmentActivity activity;

    public DownloadHandler(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    public  void release(){

    }

    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A download that starts while the activity is closing is dropped, since the permission
        // request and toast both need a live activity.
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        PermissionRequest request = new PermissionRequest(activity);
        // The callback gets the permission result as a Boolean; userAgent and contentLength are
        // not used past this point.
        request.request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> downloadAfterPermission(url,contentDisposition,mimeType,granted));
    }

    private void downloadAfterPermission(String url,String contentDisposition,String mimeType,Boolean granted){

        // A denied permission ends the flow silently, with no message to the user.
        if (granted) {
            downloadFile(url, contentDisposition, mimeType);
        }
    }

    /**
     * 开始下载
     * @param downloadUrl 下载链接
     * @param contentDisposition ContentDisposition
     * @param mimeType 资源的媒体类型
     */
    public final void downloadFile(String downloadUrl, String contentDisposition, String mimeType) {

        //指定下载地址
        String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
        // This path has to match the destination set on the request below (the public Downloads
        // directory plus the same subfolder), or the existence check will never find earlier
        // downloads.
        String downloadPath = "/storage/emulated/0/Download/SwitchPhone/" + fileName;
        File downloadFile = new File(downloadPath);
        // An existing file of the same guessed name is opened instead of downloaded again, so a
        // changed file on the server at an unchanged name is not fetched.
        if(downloadFile.exists()){
            DownloadCompleteReceiver.openFile(activity, DownloadCompleteReceiver.getFileUri(downloadFile), downloadPath);
            return;
        }
        ToastUtils.showLongToastRes(activity, R.string.starting_download);
        //创建下载任务,downloadUrl就是下载链接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        //允许媒体扫描
        request.allowScanningByMediaScanner();
        //设置通知栏是否显示下载信息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //允许使用计费网络下载
        request.setAllowedOverMetered(true);
        String contentType;
        // A generic binary type is relabelled as an Android package, so such downloads are typed
        // as installable archives. Any other type passes through unchanged.
        if(mimeType.equals("application/octet-stream")){
            contentType = "application/vnd.android.package-archive";
        }else{
            contentType = mimeType;
        }
        //设置下载文件类型
        request.setMimeType(contentType);
        //设置是否在下载管理界面中显示
        request.setVisibleInDownloadsUi(true);
        //允许漫游状态下下
        request.setAllowedOverRoaming(true);

        //指定下载路径和下载文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SwitchPhone/" + fileName);
        //加入下载队列
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueueing returns at once; completion is reported by the system, not by this method.
        downloadManager.enqueue(request);
    }
}
