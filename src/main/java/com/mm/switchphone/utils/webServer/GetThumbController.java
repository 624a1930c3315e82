/*
 * Produces image responses for the web page's file list: APK icons, audio covers, video frames,
 * photo thumbnails and file-type icons. Each method writes a bitmap into the response through
 * ResponseUtil.responseBitmapBody. Each also sets a wildcard Access-Control-Allow-Origin header so
 * the page can load the images from any origin. The per-route handler classes call these methods
 * with the filePath, and for some routes the big flag, taken from the request.
 */
package com.mm.switchphone.utils.webServer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.transmit.adapter.StorageAdapter;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.File;
import java.net.URLDecoder;

import unnamed.ApkUtils;
import unnamed.FileUtils;

class GetThumbController {
    /**
     * 获取应用Icon
     *
     * @param response response
     * @param filePath app路径
     */
    public void getAppThumbByPath(HttpResponse response, String filePath) {

        try {
            response.setHeader("Access-Control-Allow-Origin", "*");
            // The path is URL-decoded here; any decode or icon-loading failure is caught and
            // printed, so this route never throws to the framework.
            String apkPath = URLDecoder.decode(filePath, "UTF-8");
            ResponseUtil.responseBitmapBody(response, ApkUtils.loadApkIcon(new File(apkPath), 200, -1, 200, AppContext.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频封面
     *
     * @param response response
     * @param filePath 音频路径
     * @param big      是否返回大图
     */
    public void getAudioThumbByPath(HttpResponse response, String filePath, boolean big) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        Bitmap bitmap = FileUtils.getAudioCover(AppContext.getInstance(), filePath);
        // With big set, the cover is scaled to fit within 1024x1024 by ServerUtil.zoomImg;
        // otherwise ThumbnailUtils makes a 200x200 center-cropped thumbnail.
        ResponseUtil.responseBitmapBody(response, big ? ServerUtil.zoomImg(bitmap, 1024, 1024) : ThumbnailUtils.extractThumbnail(bitmap, 200, 200));

    }

    /**
     * 获取文件Icon
     *
     * @param response response
     * @param filePath 文件路径
     */
    public void getFileIcon(HttpResponse response, String filePath) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        try {
            File file=new File(filePath);
            String extensionName = FileUtils.getExtension(file.getName());
            boolean isDirectory=file.isDirectory();
            // Only jpg, jpeg and png files get a 50x50 thumbnail of the image itself. Directories
            // get the ic_dir drawable, and every other file gets the icon StorageAdapter picks by
            // extension. Only a missing resource is caught here.
            ResponseUtil.responseBitmapBody(response, extensionName.equals("jpg") || extensionName.equals("jpeg") || extensionName.equals("png")
                    ? ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 50, 50) :
                    isDirectory ? BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.ic_dir) :
                            BitmapFactory.decodeResource(AppContext.getInstance().getResources(),StorageAdapter.iconForFile(extensionName)));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频封面
     *
     * @param response response
     * @param filePath 视频路径
     */
    public void getMediaThumbByPath(HttpResponse response, String filePath) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        Bitmap bitmap = ServerUtil.getVideoThumbnail(filePath);
        // When no video frame is available, nothing is written and the response keeps only the
        // header set above.
        if (bitmap != null) {
            ResponseUtil.responseBitmapBody(response, ThumbnailUtils.extractThumbnail(bitmap, 200, 200));
        }
    }

    /**
     * 获取图片缩略图
     *
     * @param response response
     * @param filePath 图片路径
     * @param big      是否返回大图
     */
    public void getPhotoThumbByPath(HttpResponse response, String filePath, boolean big) {
        response.setHeader("Access-Control-Allow-Origin", "*");
        String imageFile = URLDecoder.decode(filePath);
        // Photos use 160x160 for the small thumbnail, unlike the 200x200 used for audio and video.
        ResponseUtil.responseBitmapBody(response, big ? ServerUtil.zoomImg(imageFile, 1024, 1024) : ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile), 160, 160));
    }
}
