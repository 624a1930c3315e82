/*
 * Static helpers for checking installed packages, pulling an icon out of an APK file and starting
 * the system installer. refreshInstalledPackages fills the shared installedPackages list, and
 * isInstalled scans that list, so a lookup reflects only the last refresh. loadApkIcon parses an
 * archive through PackageManager, records its package name in archivePackage and stores some
 * results in iconCache under the file's absolute path. installApk and installApkForResult both get
 * their Intent from buildInstallIntent, which hands the file to the installer as an APK-typed VIEW
 * intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils {
    /**
     * Keyed by the APK's absolute path. Nothing in this class removes entries, so a later call for
     * the same path returns the stored bitmap, even if the file has changed.
     */
    public static Map<String, Bitmap> iconCache = new HashMap<>();
    /**
     * Snapshot written only by refreshInstalledPackages. Until that runs, the list is empty and
     * isInstalled returns false for every name.
     */
    public static List<PackageInfo> installedPackages = new ArrayList<>();
    /**
     * Set to the package name of the last archive that loadApkIcon parsed. Calls that are answered
     * from iconCache do not change it.
     */
    public static String archivePackage;

    /**
     * 根据包名检查软件是否安装
     *
     * @param packageName 软件包名
     */
    public static boolean isInstalled(String packageName) {
        // A null or empty name, or a missing or empty snapshot, returns false without scanning.
        if (packageName == null || packageName.isEmpty() || installedPackages == null || installedPackages.isEmpty())
            return false;
        // Linear scan that compares each entry's packageName and stops at the first match.
        for (int n = 0; n < installedPackages.size(); n++) {
            PackageInfo info = installedPackages.get(n);
            if (packageName.equals(info.packageName))
                return true;
        }
        return false;
    }

    /**
     * 将Drawable 转化为 Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable d, int sWidth, int bitmapSize, Context context) {
        try {
            // 先保存成图片，再转化为bitmap,设置支持OOM information
            Bitmap oldbmp = BitmapUtils.drawableToBitmap(d, bitmapSize);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 80 has no effect on the bytes.
            oldbmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
            byte[] outimage = baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills options.outWidth and outHeight; it allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(outimage, 0, outimage.length, options);
            // BitmapUtils picks the sample size from the measured bounds, using -1 and sWidth
            // squared; for example, an sWidth of 100 passes 10000.
            options.inSampleSize = BitmapUtils.computePowerOfTwoSampleSize(options, -1, sWidth * sWidth);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(outimage, 0, outimage.length, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            // When memory runs out, a bundled mipmap resource is returned instead, so the caller
            // still gets an image.
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_secure_desktop));
            return bd.getBitmap();
        }
    }

    /**
     * 构造apk安装Intent
     * @param context 上下文
     * @param downPath Apk文件路径
     */
    public static Intent buildInstallIntent(Context context, String downPath) {
        Intent open = new Intent(Intent.ACTION_VIEW);
        File file = new File(downPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppContext.getInstance()
                    .getApplicationContext().getApplicationInfo().packageName + ".provider", file);
            // NEW_TASK allows the intent to be started from a Context that is not an Activity.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            open.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before API 24 a plain file URI is accepted, so no provider or read grant is needed.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
            open.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return open;
    }

    /**
     * 加载Apk文件中的图标
     *
     * @param apkFile 要解析的apk
     * @param sWidth 缩放Bitmap的宽度
     * @param bitmapSize 转化为Bitmap的尺寸
     * @param iconSize 适配Android8的图标尺寸
     */
    public static Bitmap loadApkIcon(File apkFile, int sWidth, int bitmapSize, int iconSize, Context context) {
        // A cache hit skips parsing entirely, and archivePackage keeps its previous value.
        if (iconCache.containsKey(apkFile.getAbsolutePath())) {
            return iconCache.get(apkFile.getAbsolutePath());
        }
        PackageManager pm = context.getPackageManager();
        // Returns null for an archive that cannot be parsed; the method then returns null as well.
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        Bitmap bitmap, result = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // set source directory
            appInfo.sourceDir = apkFile.getAbsolutePath();
            appInfo.publicSourceDir = apkFile.getAbsolutePath();
            archivePackage = appInfo.packageName;
            // get Drawable from ApplicationInfo
            Drawable d = appInfo.loadIcon(pm);
            // convert Drawable to Bitmap
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (d instanceof AdaptiveIconDrawable) {
                    result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    // 关键：必须是固定尺寸*固定尺寸。
                    d.setBounds(0, 0, iconSize, iconSize);
                    d.draw(canvas);
                    iconCache.put(apkFile.getAbsolutePath(), result);
                } else {
                    result = drawableToBitmap(d, sWidth, bitmapSize, context);
                }
            } else {
                bitmap = drawableToBitmap(d, sWidth, bitmapSize, context);
                iconCache.put(apkFile.getAbsolutePath(), bitmap);
                result = drawableToBitmap(d, sWidth, bitmapSize, context);
            }
        }
        return result;
    }

    /**
     * 同上，但图标尺寸具有默认值
     */
    public static Bitmap loadApkIconDefault(File apkFile, int sWidth, Context context) {
        // Fixed defaults: bitmapSize is 80 and the adaptive iconSize is 150.
        return loadApkIcon(apkFile, sWidth, 80, 150, context);
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            // From API 26 the app needs the user's permission to install packages. Without it, the
            // settings screen is opened, a toast explains why, and no install starts. The
            // packageName argument is passed to buildInstallIntent as the APK file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O 版本
                boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {//权限是允许的
                    Intent intent = ApkUtils.buildInstallIntent(context, packageName);
                    context.startActivity(intent);
                } else {
                    AccessUtil.openInstallPermissionSettings(context);
                    ToastUtils.showLongToast(context, context.getString(R.string.app_install_permission));
                }
            } else {
                Intent intent = ApkUtils.buildInstallIntent(context, packageName);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查安装后回调
     */
    public static void installApkForResult(Activity activity, String packageName, int requestCode) {
        if (activity == null) {
            return;
        }
        // The result arrives in the activity's onActivityResult with requestCode. Unlike
        // installApk, this path makes no install-permission check.
        Intent intent = ApkUtils.buildInstallIntent(activity, packageName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 刷新已安装包
     */
    public static void refreshInstalledPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for no optional package fields; isInstalled only needs packageName.
        installedPackages.clear();
        installedPackages.addAll(packageManager.getInstalledPackages(0));
    }

}
