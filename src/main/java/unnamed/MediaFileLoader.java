/*
 * Builds lists of FileInfo for one of five categories (installed apps, images, audio, video,
 * documents) and hands them to the attached TransmitView. loadFiles creates a LoadTask on a shared
 * pool. The task shows loading, picks a query method by its type in the background, and then shows
 * the list and hides loading on the UI thread. When not appending, the task also replaces one of
 * the AppContext lists with the result, so those lists are written from pool threads. The media
 * queries read MediaStore and keep only entries whose file exists on disk.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaFileLoader extends BasePresenterImpl<TransmitView> {

    /**
     * Static, so all loaders share these five threads and up to five loads can run at once instead
     * of waiting in AsyncTask's default serial queue.
     */
    public static Executor executor =  Executors.newFixedThreadPool(5);

    /**
     * Overwritten on each installedApps call and then read back in the same call.
     */
    public PackageManager packageManager;

    public MediaFileLoader(TransmitView view) {
        attachView(view);
    }

    /**
     * Type codes: 1 apps, 2 images, 3 audio, 4 video, 5 documents. The same numbers are written
     * into each FileInfo's file type.
     */
    public class LoadTask extends AsyncTask<String, Integer, List<FileInfo>> {

        public Context context = null;
        public int type = 1;
        public List<FileInfo> result = null;
        /**
         * False means the result also replaces the matching AppContext list; true only returns it
         * to the view.
         */
        public boolean append;


        public LoadTask(Context context,int type,boolean append) {
            this.context = context;
            this.type = type;
            this.append = append;
        }

        /**
         * Runs on the UI thread before doInBackground, so the view shows loading before any query
         * starts.
         */
        @Override
        public void onPreExecute() {
            view.showLoading();
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread. The returned list and the result field always hold the same
         * object.
         */
        @Override
        public List<FileInfo> doInBackground(String... values) {
            // A type outside 1 to 5 matches no branch and leaves result null.
            if (type == 1) {
                if (append) {
                    result = installedApps(context);
                }else {
                    result = installedApps(context);
                    // The clear and addAll are two separate steps, so another thread reading the
                    // list between them can see it empty.
                    AppContext.getInstance().fileList.clear();
                    AppContext.getInstance().fileList.addAll(result);
                }
            }else if(type == 2){
                if (append) {
                    result = getImageFiles(context);
                }else {
                    result = getImageFiles(context);
                    // Only this branch guards the clear with a catch; an exception here is printed
                    // and addAll still runs.
                    try {
                        AppContext.getInstance().selectedFiles.clear();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppContext.getInstance().selectedFiles.addAll(result);
                }
            }else if(type == 3){
                if (append) {
                    result = getAudioFiles(context);
                }else {
                    result = getAudioFiles(context);
                    AppContext.getInstance().receivedFiles.clear();
                    AppContext.getInstance().receivedFiles.addAll(result);
                }
            }else if(type == 4){
                if (append) {
                    result = getVideoFiles(context);
                }else {
                    result = getVideoFiles(context);
                    AppContext.getInstance().transferFiles.clear();
                    AppContext.getInstance().transferFiles.addAll(result);
                }
            }else if(type == 5){
                // Documents come from FileUtils with the document extension set, and fillFileInfo
                // then fills their details, tagging them with type 5.
                if (append) {
                    result =  FileUtils.queryDocumentFiles(context, FileInfo.EXTEND_DOCUMENTS);
                    FileUtils.fillFileInfo(context,result,5);
                }else {
                    result =  FileUtils.queryDocumentFiles(context, FileInfo.EXTEND_DOCUMENTS);
                    FileUtils.fillFileInfo(context,result,5);
                    AppContext.getInstance().cachedFiles.clear();
                    AppContext.getInstance().cachedFiles.addAll(result);
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(List<FileInfo> result) {
            // A null result, which only happens for an unknown type, skips showFiles but still
            // hides loading.
            if (this.result != null) {
                view.showFiles(this.result, type);
            }
            view.hideLoading();
        }

    }

    /**
     * 读取设备已安装的非系统应用信息
     * @param context context
     * @return apps
     */
    public final List<FileInfo> installedApps(Context context) {
        // Flags value 0 asks for basic package info only, with no extra components.
        packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        FileInfo appinfo;
        List<FileInfo> apps = new ArrayList<>();
        // Only packages without FLAG_SYSTEM are listed, so updated system apps that keep the flag
        // are left out too.
        for (PackageInfo pi : pinfo) {
            //过滤系统应用
            boolean isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!isSystemApp) {
                appinfo = new FileInfo();
                appinfo.setFileType(1);
                Drawable appIcon = pi.applicationInfo.loadIcon(packageManager);
                // From API 26 an icon may be an AdaptiveIconDrawable. Such icons are drawn
                // straight onto a 150x150 canvas; other icons go through the resampling path,
                // whose result may be null.
                if (Build.VERSION.SDK_INT >= 26){
                    // Android O之后，ICON icons may be returned by getDrawable() of application package resources.
                    // These icons may be instances of AdaptiveIconDrawable.
                    if (appIcon instanceof AdaptiveIconDrawable) {
                        // ARGB_8888 keeps the transparency around the adaptive icon shape.
                        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        appIcon.setBounds(0, 0, 150,150);
                        appIcon.draw(canvas);
                        appinfo.setBitmap(bitmap);
                    }else{
                        appinfo.setBitmap(drawableToBitmap(appIcon));
                    }
                }else{
                    appinfo.setBitmap(drawableToBitmap(appIcon));
                }
                // The item is added before its name and path are set; the list holds the same
                // object, so later setters still show up in it.
                apps.add(appinfo);
                String appLable = pi.applicationInfo.loadLabel(packageManager).toString();
                appinfo.setName(appLable);
                appinfo.setNameWithEx(appLable + ".apk");
                // sourceDir is the base APK path. File.length returns 0 when the file can't be
                // read, so size and description can read zero.
                String apkPath = pi.applicationInfo.sourceDir;
                appinfo.setFilePath(apkPath);

                File apkFile = new File(apkPath);
                appinfo.setSize(apkFile.length());
                appinfo.setSizeDesc(FileUtils.formatBytes(apkFile.length()));
            }
        }

        return apps;
    }

    // 压缩应用图标，内存不足时使用默认图标
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable, encodes it as lossless PNG, reads only its bounds, and then
        // decodes it again with a sample size that shrinks it toward the limit.
        try {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable, 0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is ignored for PNG, which is lossless, so the bytes keep every pixel of
            // the rendered bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapdata = baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills options.outWidth and outHeight without allocating pixels,
            // giving the size input for the sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length, options);
            // The limit is a pixel count, 150 × 150 = 22500, passed with -1 as the other bound.
            int maxwidth = 150 * 150;
            int suitedSize = BitmapUtils.computePowerOfTwoSampleSize(options,
                    -1, maxwidth);
            options.inSampleSize = suitedSize;
            // Must be reset before the second decode, or it would again return no pixels.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length, options);
            return bitmap;
        } catch (Exception e) {
            // Any ordinary exception gives a null icon, which installedApps stores as is.
            return null;
        } catch (OutOfMemoryError e2) {
            // On memory exhaustion a bundled default icon is used; this needs the view to still be
            // attached, since its context supplies the resources.
            Bitmap bitmap2 = BitmapFactory.decodeResource(view.getContext().getResources(), R.mipmap.ic_default_apk);
            BitmapDrawable bd = new BitmapDrawable(bitmap2);
            return bd.getBitmap();
        }
    }



    /**
     * 获取图片文件列表
     *
     * @param context
     *            context
     */
    public List<FileInfo> getImageFiles(Context context) {
        // Newest-modified images come first; a null cursor yields an empty list.
        List<FileInfo> list = new ArrayList<FileInfo>();
        // 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中.
        String[] projection = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                "date_modified desc ");
        if (cursor == null)
            return list;
        while (cursor.moveToNext()) {
            long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));

            // 获取图片的路径
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // DATA is read as raw bytes; rows without it are skipped.
            if (data == null)
                continue;
            // The final byte of the blob is dropped when building the path string.
            String path = new String(data, 0, data.length - 1);
            // 获取该图片的文件名
            File file = new File(path);
            // 排除大小为0的空文件
            if (file.exists() && file.length() > 0) {
                // Missing files and zero-length files are skipped, so the list can be shorter than
                // the cursor.
                FileInfo info = new FileInfo();
                info.setName(file.getName());
                info.setNameWithEx(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                info.setFilePath(path);
                info.setFileType(2);
                info.setSize(file.length());
                info.setSizeDesc(FileUtils.formatBytes(file.length()));
                list.add(info);
            }
        }
        // Closed only after a loop that finishes normally.
        cursor.close();
        return list;
    }

    /**
     * 获取视频文件列表
     *
     * @param context  context
     */
    public List<FileInfo> getVideoFiles(Context context){
        // 扫描文件
        String[] projection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE };
        // 仅获取mp4,3gp,avi等媒体文件信息
        String[] mime_type = { "video/mp4", "video/3gpp", "video/avi", "video/rmvb", "video/vob", "video/x-flv","video/x-matroska","video/mov","video/mpg","video/quicktime" };
        List<FileInfo> list = new ArrayList<FileInfo>();
        // The selection has one placeholder per entry in the MIME array, joined with OR. Adding a
        // type needs both a new array entry and a new placeholder, or the query fails on an
        // argument count mismatch.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.MIME_TYPE+"=? or " + MediaStore.Video.Media.MIME_TYPE+"=? " +
                        "or " + MediaStore.Video.Media.MIME_TYPE+"=? or " + MediaStore.Video.Media.MIME_TYPE+"=? " +
                        "or " + MediaStore.Video.Media.MIME_TYPE+"=? or " + MediaStore.Video.Media.MIME_TYPE+"=? " +
                        "or " + MediaStore.Video.Media.MIME_TYPE+"=? or " + MediaStore.Video.Media.MIME_TYPE+"=? " +
                        "or " + MediaStore.Video.Media.MIME_TYPE+"=? or " + MediaStore.Video.Media.MIME_TYPE+"=?",
                mime_type,
                "date_added DESC ");
        // Newest-added videos first; a null cursor yields an empty list.
        if (cursor == null)
            return list;
        try {
            // 排除大小为0的空文件
            while (cursor.moveToNext()) {
                // A size of zero or less in MediaStore skips the row before the disk is touched;
                // the listed size comes from the file itself.
                long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                if (size <= 0){
                    continue;
                }
                // 获取视频的绝对路径
                String p = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // Rows whose file no longer exists on disk are dropped.
                File file = new File(p);
                if (file.exists()){
                    FileInfo info = new FileInfo();
                    info.setName(file.getName());
                    info.setNameWithEx(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                    info.setFilePath(p);
                    info.setFileType(4);
                    info.setSize(file.length());
                    info.setSizeDesc(FileUtils.formatBytes(file.length()));
                    list.add(info);
                }
            }
        } catch (Exception e) {
            // An exception ends the scan early, and the videos gathered so far are still returned.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on both normal and failed scans.
            cursor.close();
        }

        return list;
    }

    /**
     * 获取音乐文件列表
     *
     * @param context  context
     */
    public List<FileInfo> getAudioFiles(Context context) {

        // Audio is not filtered by MIME type; every MediaStore audio row is scanned, newest-added
        // first.
        List<FileInfo> list = null;
        try {
            String[] projection = { MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE };

            list  = new ArrayList<FileInfo>();

            // A null cursor returns the empty list allocated above.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC ");
            if (cursor == null)
                return list;
            try {
                while (cursor.moveToNext()) {

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));

                    // Needs both a positive MediaStore size and a non-empty file that exists.
                    if (size > 0) {
                        // 获取音频的绝对路径
                        String p = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        File file = new File(p);
                        if (file.exists() && file.length() > 0) {
                            FileInfo info = new FileInfo();
                            // Name and name-with-extension both take DISPLAY_NAME, so name here
                            // keeps its extension, unlike images and video.
                            info.setName(cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            info.setNameWithEx(cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            info.setFilePath(p);
                            info.setFileType(3);
                            // The cover is loaded for each track inside the scan, so long
                            // libraries make this loop slower than the others.
                            info.setBitmap(FileUtils.getAudioCover(context,info.getFilePath()));
                            info.setSize(file.length());
                            // The description uses the MediaStore size, while the size field uses
                            // the file length, so the two can differ.
                            info.setSizeDesc(FileUtils.formatBytes(size));
                            list.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // Outer failures print the stack trace and return whatever list exists so far.
            e.printStackTrace();
            return list;
        }

        return list;
    }

    /**
     * A new task is built on each call because an AsyncTask runs only once.
     */
    public void loadFiles(Context context,int type,boolean append) {
        LoadTask task = new LoadTask(context,type,append);
        // Runs on the shared five-thread pool, so several loads can overlap and finish in any
        // order.
        task.executeOnExecutor(executor);
    }
}
