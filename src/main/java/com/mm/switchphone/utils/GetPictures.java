/*
 * Lists the device's image folders (media buckets) with a cover image, an image count and the
 * images in each, sorted by count from largest to smallest. getPictures runs one MediaStore query
 * over all images, keeps the first qualifying row of each bucket, and calls getSubPictures once
 * per kept bucket to load that bucket's images as FileInfo entries. On Android Q and later it
 * swaps the shared static projection and selection for their grouping-free forms before querying,
 * and it counts each bucket from the loaded list.
 */
package com.mm.switchphone.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.mm.switchphone.base.AppContext;

import unnamed.FileUtils;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 获取所有带图片的目录
 */
public class GetPictures {
    private static final String[] projection2 = {
            MediaStore.Images.ImageColumns._ID
            , MediaStore.Images.ImageColumns.DISPLAY_NAME
            , MediaStore.Images.ImageColumns.DATA};
    /**
     * The count(...) AS fileCount column only gives a per-bucket count when paired with the
     * group-by clause carried in selection.
     */
    public static String[] projection = {
            MediaStore.Images.ImageColumns._ID
            , MediaStore.Images.ImageColumns.BUCKET_ID
            , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            , MediaStore.Images.ImageColumns.DISPLAY_NAME
            , MediaStore.Images.ImageColumns.DATA
            , MediaStore.Images.ImageColumns.SIZE
            , "count(" + MediaStore.Images.Media._ID + ") AS fileCount"};

    public static String[] projection_Q = {
            MediaStore.Images.ImageColumns._ID
            , MediaStore.Images.ImageColumns.BUCKET_ID
            , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
            , MediaStore.Images.ImageColumns.DISPLAY_NAME
            , MediaStore.Images.ImageColumns.DATA
            , MediaStore.Images.ImageColumns.SIZE};

    /**
     * The provider wraps the selection in parentheses, so the leading " 0==0)" closes that wrap,
     * the group by yields one row per bucket name, and "--(" turns the provider's closing
     * parenthesis into an SQL comment.
     */
    public static String selection = " 0==0) group by " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " --(";

    public static String selection_Q = " 0==0";

    /**
     * One bucket; cover is the file path of the row picked to represent it, coverName is the
     * bucket's display name and id is its bucket id.
     */
    public static class Pictures {
        /**
         * 封面
         */
        public String cover;
        public String coverName;
        public String id;
        public int imageCount;

        public boolean isSelected;

        public List<FileInfo> fileInfos;
    }

    /**
     * 查找SD卡上包含图片的目录
     *
     * @return 包含图片的目录
     */
    public static List<Pictures> getPictures(Context context) {
        // Replaces the public static fields, so after the first call on Q or later, every later
        // call and reader sees the grouping-free projection and selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = projection_Q;
            selection = selection_Q;
        }
        Cursor cursor = AppContext.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection
                , selection
                , null
                , MediaStore.Images.Media.DISPLAY_NAME);

        if (cursor == null)
            return null;

        HashSet<String> bucketIds = new HashSet<>();

        List<Pictures> pictures = new ArrayList<>();
        // Here each cursor row is a single image, so a bucket is kept at its first row with a
        // positive size, and its count comes from getSubPictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            while (cursor.moveToNext()) {
                Pictures picture = new Pictures();
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                picture.cover = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Index 1 is BUCKET_ID in both projections, so bucketIds deduplicates buckets and id
                // holds the bucket id.
                String id = cursor.getString(1);//取ID
                // Video.Media.SIZE and Images.ImageColumns.SIZE are both the shared MediaColumns
                // size column, so this reads the projected size.
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (!bucketIds.contains(id) && size > 0) {
                    List<FileInfo> fileInfos = getSubPictures(context, bucketName);
                    picture.fileInfos = fileInfos;
                    picture.imageCount = fileInfos.size();
                    picture.coverName = bucketName;
                    picture.id = id;
                    bucketIds.add(id);
                    pictures.add(picture);
                }
            }
        } else {
            // Here each row is already one bucket, so the count comes from the fileCount column,
            // and the bucket is kept only if its cover file exists on disk and is not empty.
            while (cursor.moveToNext()) {
                Pictures picture = new Pictures();
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                picture.cover = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int imgCount = cursor.getInt(cursor.getColumnIndex("fileCount"));
                String id = cursor.getString(1);//取ID
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                File file = new File(picture.cover);
                if (file.exists() && !bucketIds.contains(id) && file.length() > 0) {
                    picture.imageCount = imgCount;
                    picture.fileInfos = getSubPictures(context, bucketName);
                    picture.coverName = bucketName;
                    picture.id = id;
                    bucketIds.add(id);
                    pictures.add(picture);
                }
            }
        }
        cursor.close();
        // 排序
        Collections.sort(pictures, new Comparator<Pictures>() {
            @Override
            public int compare(Pictures lhs, Pictures rhs) {
                // Sorts in descending order: for counts 3 and 7, 3 - 7 = -4 gives 1, so the bucket
                // with 7 images comes first.
                long ret = lhs.imageCount - rhs.imageCount;
                if (ret > 0) {
                    return -1;
                } else if (ret == 0) {
                    return 0;
                }
                return 1;
            }
        });
        return pictures;
    }

    /**
     * Matches images by bucket display name, not bucket id, so separate folders that share a name
     * are merged into one list.
     */
    private static List<FileInfo> getSubPictures(Context context, String bucketName) {
        List<FileInfo> fileInfos = new ArrayList<>();
        if (bucketName == null) return fileInfos;
        String[] projection = {
                MediaStore.Images.ImageColumns._ID
                , MediaStore.Images.ImageColumns.DISPLAY_NAME
                , MediaStore.Images.ImageColumns.DATA
                , MediaStore.Images.ImageColumns.SIZE};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection
                , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?"
                , new String[]{bucketName}
                , MediaStore.Images.Media.DATE_ADDED);
        // Rows come back oldest first by DATE_ADDED, so walking from the last row backwards gives
        // a newest-first list.
        if (cursor.moveToLast()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String filePath = cursor.getString(cursor.getColumnIndex(projection[2]));
                long size = cursor.getLong(cursor.getColumnIndex(projection[3]));
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFilePath(filePath);
                // Type 2 marks these entries as images for FileInfo consumers.
                fileInfo.setFileType(2);
                fileInfo.setName(name);
                fileInfo.setNameWithEx(name);
                // Entries with zero or unknown size are dropped, so the list size used as
                // imageCount on Q counts only non-empty images.
                if (size > 0) {
                    fileInfo.setSize(size);
                    fileInfo.setSizeDesc(FileUtils.formatBytes(size));
                    fileInfos.add(fileInfo);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return fileInfos;
    }
}
