/*
 * Builds human-readable "used/total" storage strings. getStorageSummary reaches hidden
 * StorageManager methods through reflection. Before Android M it sums the space of every volume.
 * From M on, it sums private and public volumes that are mounted readable, and from O it takes a
 * private volume's total from getStorageTotalBytes. Any reflection or runtime error falls back to
 * getStorageUsage, which reads StatFs for external storage.
 */
package unnamed;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;

import com.mm.switchphone.base.AppContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class StorageUtils {
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long getStorageTotalBytes(Context context, String fsUuid) {
        try {
            // A null fsUuid means the default internal volume.
            UUID uuid = fsUuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(fsUuid);
            StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
            return storageStatsManager.getTotalBytes(uuid);
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
        }
        // -1 marks a lookup that failed with one of the caught errors.
        return -1;
    }

    public static String getStorageUsage(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocksCount = stat.getBlockCountLong();
        long freeBlocksCount = stat.getAvailableBlocksLong();
        // Used space is blocks in use times block size. For example, a block size of 4096 with
        // 1000 blocks and 250 available gives 750 * 4096 = 3,072,000 bytes used out of 4,096,000.
        return Formatter.formatFileSize(context, (totalBlocksCount - freeBlocksCount) * blockSize)
                + "/" + Formatter.formatFileSize(context, totalBlocksCount * blockSize);
    }

    public static String getStorageSummary(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<StorageManager> storageManagerClass = StorageManager.class;
        // The pre-M branch reflects on getVolumeList; later versions reflect on getVolumes, which
        // returns volume info objects.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Method method_getVolumeList = storageManagerClass.getDeclaredMethod("getVolumeList");
                StorageVolume[] storageVolumes = (StorageVolume[]) method_getVolumeList.invoke(storageManager);

                long disk_total_space = 0L;
                long disk_free_space = 0L;

                if (storageVolumes != null) {
                    Method method = null;
                    for (StorageVolume volume : storageVolumes) {
                        // The getPathFile Method is looked up once, from the first volume's class,
                        // and reused for the rest.
                        if (method == null) {
                            method = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        File file = (File) method.invoke(volume);
                        disk_total_space += file.getTotalSpace();
                        disk_free_space += file.getUsableSpace();
                    }
                }
                // With a null volume array, both sums stay 0.
                return Formatter.formatFileSize(context, disk_total_space - disk_free_space) + "/" + Formatter.formatFileSize(context, disk_total_space);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Method getVolumes = storageManagerClass.getDeclaredMethod("getVolumes");
                List<?> volumeInfos = (List<?>) getVolumes.invoke(storageManager);

                long disk_total_space = 0L;
                long disk_used_space = 0L;

                for (Object volumeInfo : volumeInfos) {
                    // The volume's public type field decides how it is counted; types other than 0
                    // and 1 are skipped.
                    int type = volumeInfo.getClass().getField("type").getInt(volumeInfo);
                    // volume type 1: private, type 0: public
                    if (type == 1) {
                        long total = 0L;
                        // From O the total comes from StorageStatsManager for the volume's fsUuid.
                        // On N_MR1 it comes from getPrimaryStorageSize. Below that the total stays
                        // 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String fsUuid = (String) volumeInfo.getClass().getDeclaredMethod("getFsUuid").invoke(volumeInfo);
                            total = getStorageTotalBytes(context, fsUuid);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            total = (long) storageManagerClass.getMethod("getPrimaryStorageSize").invoke(storageManager);
                        }
                        boolean isMountedReadable = (boolean) volumeInfo.getClass().getDeclaredMethod("isMountedReadable").invoke(volumeInfo);
                        if (isMountedReadable) {
                            File file = (File) volumeInfo.getClass().getDeclaredMethod("getPath").invoke(volumeInfo);
                            // A total of 0 falls back to the file system's own size, so a private
                            // volume of 64 GB with 20 GB free adds 44 GB used.
                            if (total == 0L) {
                                total = file.getTotalSpace();
                            }
                            disk_used_space += total - file.getFreeSpace();
                            disk_total_space += total;
                        }
                    } else if (type == 0) {
                        boolean isMountedReadable = (boolean) volumeInfo.getClass().getDeclaredMethod("isMountedReadable").invoke(volumeInfo);
                        if (isMountedReadable) {
                            File file = (File) volumeInfo.getClass().getDeclaredMethod("getPath").invoke(volumeInfo);
                            disk_used_space += file.getTotalSpace() - file.getFreeSpace();
                            disk_total_space += file.getTotalSpace();
                        }
                    }
                }
                return Formatter.formatFileSize(context, disk_used_space) + "/" + Formatter.formatFileSize(context, disk_total_space);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception in either branch. The application context replaces the
        // caller's context here.
        return getStorageUsage(AppContext.getInstance());
    }
}
