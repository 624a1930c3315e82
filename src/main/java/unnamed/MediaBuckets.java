/*
 * Queries the device's external image store to build folder groups (buckets) of images, each with
 * its own image list. listBuckets runs one query over all images, keeps the first row per bucket
 * id whose file exists and is non-empty, fills that group's images through listBucketFiles, then
 * sorts groups largest first. On Android Q and later it replaces the shared static projection and
 * selection with forms that have no grouping or count column, so the count comes from the listed
 * images instead. Because those static fields are overwritten, the swap stays in effect for every
 * later call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MediaBuckets {

    // selection that groups rows by bucket (before Android Q)
    public static String bucketSelection = " 0==0) group by bucket_display_name --(";
    /**
     * Matches every row with no grouping; the field above instead closes the provider's WHERE
     * parenthesis, appends a group by bucket name and comments out the rest.
     */
    public static String bucketSelectionQ = " 0==0";


    /**
     * listBucketFiles reads these columns by position in this array: id, name, then path.
     */
    public static final String[] imageProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    /**
     * The count column only gives a per-folder total when the rows are grouped by the pre-Q
     * selection; index 1 is the bucket id, read by position in listBuckets.
     */
    public static String[] bucketProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            "count(" + MediaStore.Images.Media._ID + ") AS fileCount"
    };
    /**
     * Same order as the pre-Q projection, so index 1 is still the bucket id, but there is no
     * fileCount column.
     */
    public static String[] bucketProjectionQ = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
    };

    /**
     * 扫描所有图片文件夹
     */
    public static List<Bucket> listBuckets(Context mContext) {
        // Assigning the Q forms to the shared static fields is never undone, so the pre-Q
        // projection and selection are lost for later calls.
        int version = Build.VERSION.SDK_INT;
        if(version >= Build.VERSION_CODES.Q) {
            bucketProjection = bucketProjectionQ;
            bucketSelection = bucketSelectionQ;
        }
        // Rows are ordered by display name and the query uses the application-wide resolver rather
        // than the passed context.
        Cursor cursor = AppContext.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketProjection,//Media.EXTERNAL_CONTENT_URI 代表外部存储器
                bucketSelection,
                null, MediaStore.Images.Media.DISPLAY_NAME);
        // A null cursor yields null rather than an empty list, so callers must check for it.
        if (cursor == null) {
            return null;
        }
        // Bucket ids already added, so each id produces at most one Bucket, from its first usable
        // row.
        HashSet<String> bucketIds = new HashSet<>();
        List<Bucket> buckets = new ArrayList<>();
        if(version >= Build.VERSION_CODES.Q) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String bucketId = cursor.getString(1);
                    if (dataPath == null) {
                        continue;
                    }

                    File file = new File(dataPath);

                    // A missing or zero-length file skips only this row, so a later row with the
                    // same bucket id can still create the bucket.
                    if (file.exists() && !bucketIds.contains(bucketId) && file.length() > 0) {
                        Bucket bucket = new Bucket();
                        bucket.filePath = dataPath;
                        // Images are looked up by folder name, not id, so two buckets sharing a
                        // name get the same list.
                        bucket.files = listBucketFiles(mContext, bName);
                        // Counts only images that exist and are non-empty.
                        bucket.fileCount = bucket.files.size();
                        bucket.displayName = bName;
                        bucket.bucketId = bucketId;
                        bucketIds.add(bucketId);
                        buckets.add(bucket);
                    }
                }
            }
        }else {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The grouped count includes rows whose files are missing or empty, so it can
                    // exceed files.size().
                    int count = cursor.getInt(cursor.getColumnIndex("fileCount"));

                    String bucketId = cursor.getString(1);
                    if (dataPath == null) {
                        continue;
                    }
                    File file = new File(dataPath);

                    if (file.exists() && !bucketIds.contains(bucketId) && file.length() > 0) {
                        Bucket bucket = new Bucket();
                        bucket.filePath = dataPath;
                        bucket.fileCount = count;
                        bucket.files = listBucketFiles(mContext, bName);
                        bucket.displayName = bName;
                        bucket.bucketId = bucketId;
                        bucketIds.add(bucketId);
                        buckets.add(bucket);
                    }
                }
            }
        }
        cursor.close();
        Collections.sort(buckets, new Comparator<Bucket>() {
            @Override
            public int compare(Bucket lhs, Bucket rhs) {
                // Sorts by count descending: counts 12 and 5 give 7, so -1 and the 12-image bucket
                // comes first.
                long i = lhs.fileCount - rhs.fileCount;
                if (i > 0) {
                    return -1;
                } else if (i == 0) {
                    return 0;
                }
                return 1;
            }
        });
        return buckets;
    }
    /**
     * Get media items of a bucket.
     * @param bucketName The name of the bucket.
     *
     * @return the bucket's existing, non-empty images, newest first (empty if the name is null).
     */
    public static List<FileInfo> listBucketFiles(Context mContext, String bucketName) {
        List<FileInfo> mResult = new ArrayList<>();
        if (bucketName == null) {
            return mResult;
        }
        ContentResolver cr =  mContext.getContentResolver();
        // Rows come oldest first by date added; walking from the last row back gives newest first.
        Cursor bucketCursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                new String[] {bucketName},
                MediaStore.Images.Media.DATE_ADDED
        );

        // On an empty result moveToLast is false and the empty list is returned.
        if(bucketCursor.moveToLast()) {

            do {
                long id = bucketCursor.getLong(bucketCursor.getColumnIndex(imageProjection[0]));
                String name = bucketCursor.getString(bucketCursor
                        .getColumnIndex(imageProjection[1]));
                String path = bucketCursor.getString(bucketCursor
                        .getColumnIndex(imageProjection[2]));

                FileInfo fi = new FileInfo();
                fi.setFilePath(path);
                fi.setFileType(2);
                // A null path makes new File throw; the exception is printed and only that row is
                // skipped.
                try {
                    File file = new File(path);
                    fi.setName(file.getName());
                    fi.setNameWithEx(file.getName());
                    long size = file.length();
                    // The length is taken before the existence check, but only existing, non-empty
                    // files are added.
                    if(file.exists() && size>0) {
                        fi.setSize(size);
                        fi.setSizeDesc(FileUtils.formatBytes(size));
                        mResult.add(fi);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // 循环
            } while (bucketCursor.moveToPrevious());
        }
        bucketCursor.close();

        return mResult;
    }
    /**
     * Holds one image folder; fileCount drives the sort order, and selected is not set by this
     * code.
     */
    public static class Bucket {
        public String displayName;
        public int fileCount;
        public boolean selected;
        public String filePath;
        public String bucketId;
        public List<FileInfo> files;
    }
}
