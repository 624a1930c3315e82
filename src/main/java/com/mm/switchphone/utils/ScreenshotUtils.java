/*
 * Thin wrappers over ThumbnailUtils. One makes a micro-sized thumbnail from a video file path, and
 * the other scales and centre-crops a bitmap to a given width and height.
 */
package com.mm.switchphone.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 截图工具类
 */
public class ScreenshotUtils {

    /**
     * 获取视频缩略图
     */
    public static Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * 获取指定大小图片缩略图
     */
    public static Bitmap extractThumbnail(Bitmap src, int width, int height) {
        return ThumbnailUtils.extractThumbnail(src, width, height);
    }


}
