/*
 * Gathers what a local web page shows about the phone: installed user apps, paged lists of photos,
 * audio, videos and documents from MediaStore with their totals, directory listings, and scaled or
 * video-frame images. Each list method queries a ContentResolver and turns the rows into model
 * objects. In each, filePath is a /thumbnail/... URL and originalfilepath the file's location.
 * Most list methods also drop files that are missing or empty, and close the cursor. The count
 * methods query the same content URIs, and the document count uses the same MIME filter as its
 * list, so a caller can size its pages. getApps also refills the shared static namesMap.
 */
package com.mm.switchphone.utils.webServer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.ArrayMap;

import com.mm.switchphone.utils.socket.ServerThread;
import com.mm.switchphone.utils.webServer.model.AudioData;
import com.mm.switchphone.utils.webServer.model.FileInfo;
import com.mm.switchphone.utils.webServer.model.MediaData;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import unnamed.FileUtils;

public final class ServerUtil {
    /**
     * Single shared instance; the static methods reach the private helpers formatSeconds,
     * getQueryFilesWhere and getQueryFilesWhereArgs through it.
     */
    public static final ServerUtil INSTANCE = new ServerUtil();

    public final static int WEB_PORT = 8081;

    private ServerUtil() {
    }

    /**
     * Turns whole seconds into a clock string that grows from mm:ss to hh:mm:ss: 45 gives "00:45",
     * 125 gives "02:05", 3725 gives "01:02:05". Zero or negative yields "00:01" rather than
     * "00:00".
     */
    private final String formatSeconds(int seconds) {
        if (seconds <= 0) {
            return "00:01";
        }
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d", seconds % 60);
        }
        if (seconds < 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);

    }

    /**
     * Selection for MediaStore.Files that matches any of eight MIME types. Each ? pairs by
     * position with getQueryFilesWhereArgs, so both must keep the same count; getAllDocCount and
     * getDocumentFiles use them together.
     */
    private final String getQueryFilesWhere() {
        return "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    }

    private final String[] getQueryFilesWhereArgs() {
        // Plain text, Word, Excel and PowerPoint in both old and OpenXML forms, then PDF, in the
        // order bound to the eight placeholders.
        return new String[]{"text/plain", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/pdf"};
    }

    // skips entries whose name starts with a dot (hidden) and empty entries
    private final static boolean isListable(final File file) {

        String filename = file.getName();
        // Both tests also run for folders, so a folder is kept only when File.length() reports
        // more than zero for it.
        if (filename.startsWith(".") || file.length() <=0) {
            return false;
        }
        return true;
    }

    /**
     * Filled by getApps, mapping each listed APK source path to the app's label; it is cleared at
     * the start of every getApps call, so it holds only the latest listing.
     */
    public static Map<String, String> namesMap = new ArrayMap<String, String>();
    /**
     * Lists installed apps whose ApplicationInfo lacks the FLAG_SYSTEM bit, one MediaData each,
     * with the size taken from the APK file's length.
     */
    public static final List<MediaData> getApps(final Context context) {
        namesMap.clear();
        PackageManager pkManager = context.getPackageManager();
        List<PackageInfo> packs = pkManager.getInstalledPackages(0);
        List<MediaData> appList = new ArrayList<MediaData>();
        for (PackageInfo p : packs) {
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                MediaData appInfo = new MediaData();
                // Added before its fields are set; the list holds the same reference, so the
                // assignments below still show in the result.
                appList.add(appInfo);
                appInfo.filename = p.applicationInfo.loadLabel(pkManager).toString();
                String filePath = p.applicationInfo.sourceDir;

                namesMap.put(filePath,appInfo.filename );
                // URLEncoder escapes '/' and spaces so the path can ride as a query value;
                // originalfilepath keeps this encoded form as well.
                String encodedPath = URLEncoder.encode(filePath);

                appInfo.filePath = "/thumbnail/app?filePath=" + encodedPath;
                appInfo.bigfilePath = "";
                appInfo.originalfilepath = encodedPath;
                appInfo.packageName = p.applicationInfo.packageName;
                appInfo.size = FileUtils.formatBytes(new File(filePath).length());
                appInfo.ext = "";
            }
        }
        return appList;
    }

    /**
     * Only _ID is projected because just the row count is read; a null cursor counts as 0.
     */
    public final static int getAllLocalPhotosCount(final Context context) {
        String[] needFields = new String[]{MediaStore.MediaColumns._ID};
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, needFields, null, null, null);
        if (cursor==null){
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts every external audio row, so it can exceed what getAllLocalAudio returns after
     * dropping empty or missing files.
     */
    public final static int getAllLocalAudioCount(final Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] needFields = new String[]{MediaStore.MediaColumns._ID};
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, needFields, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts every external video row with no MIME filter, while getAllLocalVideos keeps only nine
     * video types.
     */
    public final static int getAllLocalVideosCount(final Context context) {
        String[] needFields = new String[]{MediaStore.MediaColumns._ID};
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, needFields, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;

    }


    /**
     * Applies the same eight-type filter over the external Files table as getDocumentFiles.
     */
    public final static int getAllDocCount(final Context context) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] needFields = new String[]{MediaStore.MediaColumns.TITLE};
        Cursor cursor = context.getContentResolver().query(uri, needFields, ServerUtil.INSTANCE.getQueryFilesWhere(), ServerUtil.INSTANCE.getQueryFilesWhereArgs(), null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    // page pageNo (from 0) of count rows
    public final static List<MediaData> getAllLocalPhotos(Context mContext, int pageNo, int count) {
        // Rows come newest first by DATE_MODIFIED. Missing, empty and HEIC files are dropped after
        // paging, so a page may hold fewer than count entries.
        List<MediaData> localPhotos = new ArrayList<MediaData>();

        String[] proj_photo = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor =mContext. getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj_photo, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc ");
        if (cursor == null) {
            return localPhotos;
        }

        // Parks the cursor just before the page's first row so moveToNext lands on it. With pageNo
        // 2 and count 10 it moves to 19 and then reads rows 20 through 29; with pageNo 0 it moves
        // to -1, before the first row.
        cursor.moveToPosition(pageNo * count - 1);
        // Stops at the end of the table or once the position reaches the next page's first row.
        while (cursor.moveToNext() && cursor.getPosition() < (pageNo + 1) * count) {
            // DATA is read as raw bytes and decoded as UTF-8 below, not fetched as a string.
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // the last byte of the blob is left out of the path
            String path = new String(data, 0, data.length - 1, StandardCharsets.UTF_8);
            File file = new File(path);
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            // Never filled here, so every photo's ext is the empty string.
            String extension = "";
            if (! file.exists() ||   file.length() <= 0 || mimeType.equals("image/heic")) {
                continue;
            }
            MediaData fileData = new MediaData();
            fileData.filename = file.getName();
            fileData.ext = extension;
            fileData.filePath = "/thumbnail/photo?big=false&filePath=" + path;//小图
            fileData.bigfilePath = "/thumbnail/photo?big=true&filePath=" + path;//大图
            fileData.originalfilepath = path;
            // Raw byte count as a decimal string, e.g. "2048", not passed through
            // FileUtils.formatBytes as apps, audio and documents are.
            fileData.size = file.length()+"";
            // DATE_MODIFIED is copied as the provider stores it, unconverted.
            fileData.lastModified = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            localPhotos.add(fileData);
        }


        cursor.close();

        return localPhotos;
    }

    public static final Bitmap zoomImg(String path, int newWidth, int newHeight) {
        // Decodes the full-size file first; if decoding fails, BitmapFactory returns null and the
        // overload below returns null too.
        Bitmap bm = BitmapFactory.decodeFile(path);
        return zoomImg(bm, newWidth, newHeight);
    }


    /**
     * Fits the bitmap inside newWidth by newHeight while keeping its aspect ratio.
     */
    public static final Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();

        // The original comes back unscaled only when both targets are larger. Otherwise s is at
        // most 1, so the result is never enlarged.
        if (newWidth > width && newHeight > height) {
            return bm;
        }

        float sx = (float) newWidth / width;
        float sy = (float) newHeight / height;
        // Example: 4000x3000 into 800x800 gives sx 0.2 and sy 0.267, so s is 0.2 and the result is
        // 800x600.
        float s = Math.min(sx, sy);

        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(s, s);
        // Passing true applies bilinear filtering while scaling.
        Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizeBmp;
    }

    /**
     * Pages through external audio, oldest added first. It keeps rows with a positive SIZE whose
     * file still exists and is non-empty.
     */
    public final static List<AudioData> getAllLocalAudio(Context mContext, int pageNo, int count) {
        String[] needFields = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST};
        List<AudioData> localAudio = new ArrayList<AudioData>();
        ContentResolver mContentResolver = mContext.getContentResolver();
        // Paging rides on the sort clause: pageNo 2 and count 10 give "date_added limit 20,10",
        // which skips 20 rows and returns up to 10.
        String orderby = MediaStore.MediaColumns.DATE_ADDED  + " limit " + pageNo * count + "," + count;
        Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, needFields, null, null,orderby );
        if (cursor == null) {
            return localAudio;
        } else {
            try {
                while (cursor.moveToNext()) {
                    // The provider's SIZE is checked first, then the real file length below.
                    if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)) > 0) {
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File f = new File(filePath)  ;
                        String displayName=cursor.getString(cursor .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        if (f.exists() && f.length() > 0) {
                            AudioData audioData = new AudioData();
                            // DURATION is in milliseconds and integer division drops the fraction,
                            // so 125900 ms becomes formatSeconds(125), which is "02:05".
                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            audioData.filename = displayName;
                            audioData.filePath = "/thumbnail/music?filePath=" + filePath;
                            audioData.bigfilePath = "";
                            audioData.originalfilepath = filePath;
                            audioData.size = FileUtils.formatBytes( f.length());
                            // The extension comes from DISPLAY_NAME, not from the path.
                            audioData.ext = FileUtils.getExtension(displayName);
                            audioData.artists = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            audioData.duration = INSTANCE.formatSeconds(duration/1000);
                            localAudio.add(audioData);
                        }
                    }


                }
            } catch (Exception exce) {
                // Any failure ends the loop; the rows read so far are still returned, and the
                // finally block closes the cursor.
                exce.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return localAudio;
    }

    /**
     * Lists one page of external videos, newest added first, limited to nine MIME types. It keeps
     * only files that exist and report a positive duration.
     */
    public final static List<MediaData> getAllLocalVideos(Context mContext, int pageNo, int count) {
        String[] needFields = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
        // Each entry binds by position to one ? in the where clause below; both hold nine.
        String[] mMimeTypeArgs=new String[]{"video/mp4","video/3gpp", "video/avi",
                "video/rmvb", "video/vob", "video/x-flv",
                "video/x-matroska", "video/quicktime", "video/mpeg"};

        List<MediaData> localVideos = new ArrayList<MediaData>();

        String sort = MediaStore.MediaColumns.DATE_ADDED + " desc ";
        String where = "mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?"
                + " or mime_type=?";

        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, needFields, where, mMimeTypeArgs, sort);

        if (cursor == null) {
            return localVideos;
        } else {
            try {
                // Uses the same before-the-first-row positioning as getAllLocalPhotos, so a page
                // covers positions pageNo*count to (pageNo+1)*count - 1.
                cursor.moveToPosition(pageNo * count - 1);
                while (cursor.moveToNext() && cursor.getPosition() < (pageNo + 1) * count) {
                    if (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)) > 0) {
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File f = new File(filePath)  ;
                        // A fresh retriever per row opens the file only to read its duration and
                        // is released in the finally.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        long duration = 0;
                        String timeInMillis = null;
                        try {
                            retriever.setDataSource(f.getAbsolutePath());
                            timeInMillis =  retriever.extractMetadata (MediaMetadataRetriever. METADATA_KEY_DURATION) ;
                        } catch (RuntimeException e) {
                            // an unreadable video is left out, the others are still listed
                            e.printStackTrace();
                        } finally {
                            retriever.release();
                        }
                        // duration stays 0 when the metadata is missing or not a number, which
                        // drops the row at the check below.
                        if (timeInMillis != null) {
                            try {
                                duration = Long.parseLong(timeInMillis);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (f.exists() && duration > 0) {
                            MediaData videoData = new MediaData();
                            videoData.filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            // Encoded for use as a query value; originalfilepath keeps the
                            // unencoded path.
                            videoData.filePath = "/thumbnail/video?filePath=" + URLEncoder.encode(filePath) ;
                            videoData.bigfilePath = "";
                            videoData. originalfilepath = filePath;
                            // Raw byte count as a string, as for photos.
                            videoData.size = f.length() + "";
                            videoData.ext = "";
                            videoData.lastModified = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                            localVideos.add(videoData);
                        }
                    }


                }
            } catch (Exception exce) {
                exce.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return localVideos;
    }


    /**
     * Pages through the external Files table with the eight document MIME types, ordered by
     * DATE_MODIFIED ascending. It uses the same "limit offset,count" clause as getAllLocalAudio.
     */
    public final static List<MediaData> getDocumentFiles(Context mContext, int pageNo, int count) {
        List<MediaData> filesData =new ArrayList<>();
        String[] projections = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE };
        Uri fileUri = MediaStore.Files.getContentUri("external");
        //排序
        String orderby = MediaStore.MediaColumns.DATE_MODIFIED  + " limit " + pageNo * count + "," + count;
        //查询
        Cursor cursor =mContext.getContentResolver().query(fileUri, projections,INSTANCE.getQueryFilesWhere(),INSTANCE.getQueryFilesWhereArgs(), orderby );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    // Column 0 is DATA because of the projection order; TITLE is fetched but not
                    // read.
                    String filePath = cursor.getString(0);
                    MediaData fileData = new MediaData();
                    fileData.filePath = "/thumbnail/file?filePath=" + filePath;
                    fileData.bigfilePath = "";
                    fileData.originalfilepath = filePath;
                    fileData.filename = FileUtils.getFileName( filePath);
                    // Formats the file's last-modified time with a four-digit year, then month and
                    // day, separated by dashes.
                    fileData.lastModified = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new File(filePath).lastModified()));
                    File file = new File(filePath);
                    long size = file.length();


                    fileData.size = FileUtils.formatBytes(size);
                    // The entry is built before this check; rows whose file is gone or empty are
                    // discarded here, and any exception in a row skips just that row.
                    if(file.exists() && size>0){
                        filesData.add(fileData);
                    }
                } catch (Exception e) {
                }


            }
            cursor. close();
        }
        return filesData;
    }


    /**
     * Returns a frame near the start of the video, since getFrameAtTime takes microseconds. It
     * returns null when setDataSource rejects the path with IllegalArgumentException; other
     * failures pass out through rethrowUnchecked.
     */
    public static final Bitmap getVideoThumbnail(String videoPath) {
        // release() may declare a checked exception; it is passed on unchecked
        try {
            Bitmap bitmap = null;
            // 获取视频的缩略图
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // 根据文件路径获取缩略图
                retriever.setDataSource(videoPath);
                // 获得第一帧图
                bitmap = retriever.getFrameAtTime(1);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                bitmap=null;
            } finally {
                retriever.release();
            }

            return bitmap;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /** Whether the file lies in the shared storage (the folder the page browses from, "root") or among the received files. */
    static boolean isShared(File file) {
        try {
            // The trailing separator stops a sibling that only shares a prefix from matching:
            // "/storage/emulated/01/" does not start with "/storage/emulated/0/". Canonical form
            // resolves ".." and symbolic links before the comparison.
            String path = file.getCanonicalPath() + File.separator;
            return path.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)
                    || path.startsWith(new File(ServerThread.SAVE_DIR).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that can't be canonicalized counts as not shared.
            return false;
        }
    }

    /**
     * Lists one directory's visible, non-empty children as FileInfo, files first and then folders,
     * each group sorted by name. It returns null when the path doesn't exist or can't be listed.
     */
    public final static List<FileInfo> listDir(final  String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // The filter runs isListable on each child, dropping dot-names and zero-length entries.
        File[] files = file.listFiles(file1 ->  INSTANCE.isListable(file1));

        if (files == null) return null;//没有权限时，返回的是null
        List<FileInfo> list = new ArrayList<> ();
        for (File child : files) {
            final FileInfo jsfile = new FileInfo();
            jsfile.filename = child.getName();
            jsfile.icon = "/thumbnail/file?filePath=" + child.getAbsolutePath();
            // Both icon and filepath carry the absolute path without URL encoding.
            jsfile.filepath = child.getAbsolutePath();
            jsfile.isDirectory = child.isDirectory();
            list.add( jsfile);
        }
        // compareBy tries IsDirectorySelector first and breaks ties with FileNameSelector. false
        // sorts before true, so "b.txt" and "z.txt" come before the folder "a". Names compare with
        // String.compareTo, so uppercase sorts before lowercase.
        CollectionsKt.sortWith(list, ComparisonsKt.compareBy(IsDirectorySelector.INSTANCE, FileNameSelector.INSTANCE));

        return list;
    }

    /**
     * Throws the given Throwable without wrapping it; the cast to T is erased at runtime, so a
     * checked exception passes out undeclared. The RuntimeException return type lets callers write
     * throw rethrowUnchecked(...) so the compiler sees the branch end, though it never actually
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
