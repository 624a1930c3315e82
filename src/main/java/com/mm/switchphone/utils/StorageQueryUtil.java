/*
 * Reports device storage as a "used/total" string of formatted sizes. queryWithStorageManager
 * walks the volume list through hidden StorageManager methods reached by reflection and adds up
 * the used and total bytes of readable volumes. On API 26 and later it takes volume totals from
 * getTotalSize. If any reflective step throws, it falls back to queryWithStatFs, which reads only
 * the external storage directory.
 */
package com.mm.switchphone.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;

import com.mm.switchphone.base.AppContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 存储空间查询工具类
 */
public class StorageQueryUtil {
    /**
     * 此方法在api26才有
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long getTotalSize(Context context, String uuid) {
        try {
            StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
            UUID storageUuid;
            // A null uuid selects the default internal volume. The listed errors make the method
            // return -1 instead of a size.
            if (uuid == null) {
                storageUuid = StorageManager.UUID_DEFAULT;
            } else {
                storageUuid = UUID.fromString(uuid);
            }
            return storageStatsManager.getTotalBytes(storageUuid);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 通过StatFs方式获取机身空间大小(String = 已使用/总共)
     */

    public static String queryWithStatFs(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSizeLong = statFs.getBlockSizeLong();
        long blockCountLong = statFs.getBlockCountLong();
        long availableBlocksLong = statFs.getAvailableBlocksLong();
        // Used space is every block not available to the app times the block size. For example,
        // 1000 blocks of 4096 bytes with 250 available give 3,072,000 bytes used out of 4,096,000.
        long used = (blockCountLong - availableBlocksLong) * blockSizeLong;
        String format = Formatter.formatFileSize(context, used);
        String format2 = Formatter.formatFileSize(context, blockSizeLong * blockCountLong);
        return format + "/" + format2;
    }

    /**
     * 通过反射StorageManager方式获取机身空间大小(String = 已使用/总共)
     */
    public static String queryWithStorageManager(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int version = Build.VERSION.SDK_INT;
        try {
            // getVolumes is looked up by name at run time. If it, or any member read below, is
            // missing, the catch falls through to queryWithStatFs.
            Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
            List<Object> volumes = (List<Object>) getVolumes.invoke(manager);
            Iterator<Object> iterator = volumes.iterator();
            long used = 0;
            long total = 0;
            while (iterator.hasNext()) {
                Object vol = iterator.next();
                Field type = vol.getClass().getField("type");
                int typeValue = type.getInt(vol);
                // Volumes with type value 1 take their total from the storage stats service on API
                // 26 and up, or from getPrimaryStorageSize on API 25. Below that the total stays
                // 0, and the path size is used instead.
                if (typeValue == 1) {
                    long totalSizeValue = 0;
                    if (version >= Build.VERSION_CODES.O) {
                        Method getFsUuid = vol.getClass().getDeclaredMethod("getFsUuid");
                        String getFsUuidValue = (String) getFsUuid.invoke(vol);
                        totalSizeValue = getTotalSize(context, getFsUuidValue);

                    } else if (version >= Build.VERSION_CODES.N_MR1) {
                        Method getPrimaryStorageSize = StorageManager.class.getMethod("getPrimaryStorageSize");
                        Long getPrimaryStorageSizeValue = (Long) getPrimaryStorageSize.invoke(manager);
                        totalSizeValue = getPrimaryStorageSizeValue;
                    }
                    Method isMountedReadable = vol.getClass().getDeclaredMethod("isMountedReadable");
                    boolean isMountedReadableValue = (boolean) isMountedReadable.invoke(vol);
                    if (isMountedReadableValue) {
                        Method getPath = vol.getClass().getDeclaredMethod("getPath");
                        File path = (File) getPath.invoke(vol);
                        // A total of 0 falls back to the file system size of the mounted path.
                        if (totalSizeValue == 0) {
                            totalSizeValue = path.getTotalSpace();
                        }
                        long pathFreeSpace = path.getFreeSpace();
                        // Used is the reported total minus the path's free bytes, so space counted
                        // in a larger stats total also counts as used. For example, a total of
                        // 64,000 with 20,000 free adds 44,000.
                        used += totalSizeValue - pathFreeSpace;
                        total += totalSizeValue;
                    }
                } else if (typeValue == 0) {
                    Method isMountedReadable = vol.getClass().getDeclaredMethod("isMountedReadable");
                    boolean isMountedReadableValue = (boolean) isMountedReadable.invoke(vol);
                    if (isMountedReadableValue) {
                        Method getPath = vol.getClass().getDeclaredMethod("getPath");
                        File path = (File) getPath.invoke(vol);
                        used += path.getTotalSpace() - path.getFreeSpace();
                        total += path.getTotalSpace();
                    }
                }
            }
            String format = Formatter.formatFileSize(context, used);
            String format2 = Formatter.formatFileSize(context, total);
            return format + "/" + format2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback uses the application context rather than the context passed in.
        return queryWithStatFs(AppContext.getInstance());
    }
}
