/*
 * Builds lists of user-installed apps, photos, audio, videos and documents as FileInfo items off
 * the UI thread and hands them to a FileView. getData starts a GetFileInfoListTask on a shared
 * pool; doInBackground picks a loader by type code (1 apps, 2 photos, 3 audio, 4 video, 5
 * documents), and onPostExecute passes the list to view.setAdapter with the same code. When the
 * request does not come from the send screen, the result also replaces one shared AppContext list
 * chosen by type. The progress bar is shown before loading and hidden after.
 */
package com.mm.switchphone.modules.transmit.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.view.FileView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.BitmapUtils;
import unnamed.FileUtils;

public class FilePresenter extends BasePresenterImpl<FileView> {
    /**
     * Static, so every presenter shares these five threads; up to five lists can load at once.
     */
    public static Executor MAIN_EXECUTOR = Executors.newFixedThreadPool(5);


    /**
     * Set on each getApps call and reused for the package, icon and label lookups in that call.
     */
    private PackageManager pkManager;

    public FilePresenter(FileView view) {
        attachView(view);
    }

    /**
     * 获取对应类型数据
     *
     * @param type
     * @param fromSendActivity 是否来自发送界面
     */
    public void getData(Context context, int type, boolean fromSendActivity) {
        // A new task per call, since an AsyncTask instance can execute only once.
        GetFileInfoListTask task = new GetFileInfoListTask(context, type, fromSendActivity);
        // executeOnExecutor runs on the pool above instead of the default serial executor, so
        // loads of different types do not wait for each other.
        task.executeOnExecutor(MAIN_EXECUTOR);
    }

    public List<FileInfo> getAllLocalVideos(Context context) {
        String[] mediaColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
        };

        // Ten types for the ten "=?" placeholders in the selection below; a type added here needs
        // another "or ... =?" clause too.
        String[] mimeTypes = new String[]{"video/mp4", "video/3gpp", "video/avi", "video/rmvb",
                "video/vob", "video/x-flv", "video/x-matroska", "video/mov", "video/mpg",
                "video/quicktime"};

        List<FileInfo> list = new ArrayList<>();
        // Rows matching any listed MIME type, newest added first.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                MediaStore.Video.Media.MIME_TYPE + "=?" + " or "
                        + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Video.Media.MIME_TYPE + "=?",
                mimeTypes, MediaStore.Video.Media.DATE_ADDED + " DESC ");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                long psize = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Rows with no recorded size are skipped before the file system is touched.
                if (psize <= 0) {
                    continue;
                }
                String pdata = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File tempFile = new File(pdata);
                // Rows whose file no longer exists on disk are left out.
                if (tempFile.exists()) {
                    FileInfo fileinfo = new FileInfo();
                    fileinfo.setName(tempFile.getName());
                    fileinfo.setNameWithEx(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    fileinfo.setFilePath(pdata);
                    // 4 is the video code doInBackground dispatches on; the size comes from the
                    // file itself, not the store column.
                    fileinfo.setFileType(4);
                    fileinfo.setSize(tempFile.length());
                    fileinfo.setSizeDesc(FileUtils.formatFileSize(tempFile.length()));
                    list.add(fileinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Same scan as videos but over all audio rows with no MIME filter, and each item also gets a
     * cover bitmap loaded here on the background thread. The list is created before the query, so
     * a failure returns an empty or partial list.
     */
    public List<FileInfo> getAllLocalAudio(Context context) {
        List<FileInfo> list = null;
        try {
            String[] mediaColumns = {

                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,

            };
            list = new ArrayList<FileInfo>();
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                    null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC ");

            if (cursor == null) {
                return list;
            }
            try {
                while (cursor.moveToNext()) {
                    long psize = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    if (psize <= 0) {
                        continue;
                    }
                    String pdata = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    File tempFile = new File(pdata);
                    // Requires a positive length on disk as well as in the store.
                    if (tempFile.exists() && tempFile.length() > 0) {
                        FileInfo fileinfo = new FileInfo();
                        fileinfo.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        fileinfo.setNameWithEx(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        fileinfo.setFilePath(pdata);
                        // 3 is the audio code used by doInBackground.
                        fileinfo.setFileType(3);
                        fileinfo.setBitmap(FileUtils.getAudioCover(context, fileinfo.getFilePath()));
                        fileinfo.setSize(tempFile.length());
                        fileinfo.setSizeDesc(FileUtils.formatFileSize(psize));
                        list.add(fileinfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Photo rows sorted by date_modified, newest first; the path is read as a blob rather than a
     * string.
     */
    public List<FileInfo> getAllLocalPhotos(Context context) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        String[] mediaColumns = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,

        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                null, null, "date_modified desc ");

        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            // 路径以字节读出，去掉末尾的结束符
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Rows without a path are skipped.
            if (data == null) {
                continue;
            }
            String dataStr = new String(data, 0, data.length - 1);
            File tempFile = new File(dataStr);
            // Only files that exist and are non-empty become items, typed 2 for photos.
            if (tempFile.exists() && tempFile.length() > 0) {
                FileInfo fileinfo = new FileInfo();
                fileinfo.setName(tempFile.getName());
                fileinfo.setNameWithEx(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                fileinfo.setFilePath(dataStr);
                fileinfo.setFileType(2);
                fileinfo.setSize(tempFile.length());
                fileinfo.setSizeDesc(FileUtils.formatFileSize(tempFile.length()));
                list.add(fileinfo);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 获取所有app
     */
    private List<FileInfo> getApps(Context context) {
        // Queries launcher activities, so only packages with a launcher entry are listed, one item
        // per matching activity.
        this.pkManager = context.getPackageManager();
        //系统显示的Intetn
        List<FileInfo> apps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pkManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            String pkg = info.activityInfo.packageName;
            PackageInfo packageInfo = null;
            try {
                // A package removed between the query and this lookup is skipped.
                packageInfo = pkManager.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // Packages flagged FLAG_SYSTEM are passed over; only the else branch builds an item.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                //系统应用
            } else {
                FileInfo item = new FileInfo();
                item.setFileType(1);
                Drawable drawable = packageInfo.applicationInfo.loadIcon(pkManager);
                // On API 26 and later an adaptive icon is drawn directly onto a 150x150 bitmap;
                // any other drawable goes through getAppIcon.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (drawable instanceof AdaptiveIconDrawable) {
                        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, 150, 150);
                        drawable.draw(canvas);
                        item.setBitmap(bitmap);
                    }else {
                        item.setBitmap(getAppIcon(drawable));
                    }
                }else {
                    item.setBitmap(getAppIcon(drawable));
                }

                // Added before its name and path are set; the list holds the same object, so the
                // later setters still show.
                apps.add(item);
                //获取应用的名称
                String title = packageInfo.applicationInfo.loadLabel(pkManager).toString();
                item.setName(title);
                item.setNameWithEx(title +".apk");

                //获取应用的存储位置
                String path = packageInfo.applicationInfo.sourceDir;
                item.setFilePath(path);
                File file = new File(path);
                item.setSize(file.length());
                item.setSizeDesc(FileUtils.formatFileSize(file.length()));
            }
        }
        return apps;
    }

    /**
     * Renders the drawable to a bitmap, encodes it as lossless PNG, then decodes it again with a
     * sample size BitmapUtils computes from its bounds and a 150*150 pixel limit.
     */
    private Bitmap getAppIcon(Drawable d) {
        try {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(d,0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] appicon = baos.toByteArray();// 转为byte数组
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;//设置为true，不会真正的加载图片，只会获取图片的宽高信息

            //例如，图片应该按24x24像素画在屏幕上，图片实际大小是1024 x 1024.
            //inSampleSize==2就是二次采样，解码器解出一个比源图小两倍的图片(宽和高都缩小两倍，图片大小减小四倍)
            BitmapFactory.decodeByteArray(appicon, 0, appicon.length,opts);
            opts.inSampleSize = BitmapUtils.computeSampleSize(opts,-1, 150 * 150);
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(appicon, 0, appicon.length, opts);
            return bitmap;
        }  catch (OutOfMemoryError e) {
            // Uses the attached view's context for resources, so a view must still be attached
            // here.
            Resources res = view.getContext().getResources();
            BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.ic_placeholder));
            return bd.getBitmap();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取不同类型数据的异步任务
     */
    public class GetFileInfoListTask extends AsyncTask<String, Integer, List<FileInfo>> {

        /**
         * Stays null when sType is outside 1 to 5, so onPostExecute then only hides the progress
         * bar.
         */
        public List<FileInfo> sFileInfoList = null;
        public Context sContext;
        public int sType;
        public boolean sFromSendActivity;

        public GetFileInfoListTask(Context context, int type, boolean fromSendActivity) {

            this.sContext = context;
            this.sType = type;
            this.sFromSendActivity = fromSendActivity;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            view.showProgressBar();
            super.onPreExecute();
        }

        @Override
        public List doInBackground(String... params) {

            // Each branch loads the list for its type; when sFromSendActivity is false it also
            // clears and refills a shared AppContext list from this background thread: apps to
            // fileList, photos to selectedFiles, audio to receivedFiles, videos to transferFiles,
            // documents to cachedFiles.
            if (sType == 1) {
                //如果是应用类型，单独处理
                if (sFromSendActivity) {

                    sFileInfoList = getApps(sContext);
                } else {
                    sFileInfoList = getApps(sContext);
                    AppContext.getInstance().fileList.clear();
                    AppContext.getInstance().fileList.addAll(sFileInfoList);
                }
            } else if (sType == 2) {
                if (sFromSendActivity) {
                    sFileInfoList = getAllLocalPhotos(sContext);
                } else {
                    sFileInfoList = getAllLocalPhotos(sContext);
                    try {
                        AppContext.getInstance().selectedFiles.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppContext.getInstance().selectedFiles.addAll(sFileInfoList);
                }
            } else if (sType == 3) {

                if (sFromSendActivity) {
                    sFileInfoList = getAllLocalAudio(sContext);
                } else {
                    sFileInfoList = getAllLocalAudio(sContext);
                    AppContext.getInstance().receivedFiles.clear();
                    AppContext.getInstance().receivedFiles.addAll(sFileInfoList);
                }
            } else if (sType == 4) {

                if (sFromSendActivity) {
                    sFileInfoList = getAllLocalVideos(sContext);
                } else {
                    sFileInfoList = getAllLocalVideos(sContext);
                    AppContext.getInstance().transferFiles.clear();
                    AppContext.getInstance().transferFiles.addAll(sFileInfoList);
                }
            } else if (sType == 5) {

                if (sFromSendActivity) {
                    // Documents are found by the extensions in EXTEND_DOCUMENTS, then passed
                    // through fillFileInfo with type code 5.
                    sFileInfoList = FileUtils.queryDocumentFiles(sContext, FileInfo.EXTEND_DOCUMENTS);
                    sFileInfoList = FileUtils.fillFileInfo(sContext,sFileInfoList,5);
                } else {

                    sFileInfoList = FileUtils.queryDocumentFiles(sContext, FileInfo.EXTEND_DOCUMENTS);
                    sFileInfoList = FileUtils.fillFileInfo(sContext,sFileInfoList,5);
                    AppContext.getInstance().cachedFiles.clear();
                    AppContext.getInstance().cachedFiles.addAll(sFileInfoList);
                }
            }
            return sFileInfoList;
        }


        @Override
        public void onPostExecute(List<FileInfo> fileInfos) {

            // Reads the field, which holds the same list doInBackground returned.
            if (sFileInfoList != null) {
                view.setAdapter(sFileInfoList, sType);
            }
            // Hidden whether or not a list was delivered.
            view.hideProgressBar();
        }
    }

}
