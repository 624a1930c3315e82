package com.mm.switchphone.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.mm.switchphone.modules.transmit.model.FileInfo;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.litepal.LitePal;

import unnamed.AppApi;
import unnamed.ContextHolder;
import unnamed.MediaBuckets;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import unnamed.TtAdInitializer;

public class AppContext extends Application {

    /**
     * Set only in onCreate of the main process, so it stays null in any other process.
     */
    public static AppContext instance;

    /**
     * Stays null unless the OAID callback reports support.
     */
    public static String oaid;

    public static boolean oaidSupported = false;

    public static boolean isInitialized = false;

    public Map<String, FileInfo> fileInfoMap = new LinkedHashMap<>();

    public ArrayList<FileInfo> fileList = new ArrayList<>();
    public ArrayList<FileInfo> selectedFiles = new ArrayList<>();
    public ArrayList<FileInfo> transferFiles = new ArrayList<>();
    public ArrayList<FileInfo> receivedFiles = new ArrayList<>();
    public ArrayList<FileInfo> sentFiles = new ArrayList<>();
    public ArrayList<FileInfo> historyFiles = new ArrayList<>();
    public ArrayList<FileInfoMini> videoMiniList = new ArrayList<>();
    public ArrayList<FileInfoMini> audioMiniList = new ArrayList<>();
    public ArrayList<FileInfoMini> docMiniList = new ArrayList<>();
    public ArrayList<FileInfoMini> apkMiniList = new ArrayList<>();
    public ArrayList<MediaBuckets.Bucket> pictureBuckets = new ArrayList<>();
    public ArrayList<FileInfo> cachedFiles = new ArrayList<>();

    public static AppContext getInstance() {
        return instance;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void prepare(Context context) {
    }

    /**
     * Passes instance, which is null outside the main process or before onCreate has run.
     */
    public static void initAd(TtAdInitializer.InitCallback listener) {
        TtAdInitializer.getInstance().initAd(instance, listener);
    }

    public static boolean isOaidSupported() {
        return oaidSupported;
    }

    /**
     * Needs instance to be set first. Exceptions from the SDK are printed and swallowed.
     */
    public static void initOaid() {
        try {
            MdidSdkHelper.InitSdk(instance, true, (isSupport, idSupplier) -> {
                oaidSupported = isSupport;
                if (isSupport) {
                    oaid = idSupplier.getOAID();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFileInfo(FileInfo fileInfo) {
        // The first entry per path wins, and a later FileInfo with the same path is ignored. The
        // LinkedHashMap keeps insertion order.
        if (!fileInfoMap.containsKey(fileInfo.getFilePath())) {
            fileInfoMap.put(fileInfo.getFilePath(), fileInfo);
        }
    }

    public void clearFileInfos() {
        fileInfoMap.clear();
    }

    public void clearMiniInfos() {
        videoMiniList.clear();
        audioMiniList.clear();
        docMiniList.clear();
        apkMiniList.clear();
    }

    public void removeFileInfo(FileInfo fileInfo) {
        fileInfoMap.remove(fileInfo.getFilePath());
    }

    public boolean containsFileInfo(FileInfo fileInfo) {
        // A null or empty path counts as absent instead of being looked up.
        if (fileInfoMap == null || TextUtils.isEmpty(fileInfo.getFilePath())) {
            return false;
        }
        return fileInfoMap.containsKey(fileInfo.getFilePath());
    }

    public boolean containsFilePath(String path) {
        if (fileInfoMap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        return fileInfoMap.containsKey(path);
    }

    /**
     * True only when this process's name (from API 28 on) or command line equals the package
     * name, so secondary processes return false.
     */
    public boolean isMainProcess() {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return getPackageName().equals(getProcessName());
        }
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline has no newline and is NUL-terminated. trim strips the trailing NULs so the
            // name can match. A null line throws and is caught, which gives false.
            String process = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            if (!TextUtils.isEmpty(process) && process.equals(getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Secondary processes skip all setup, so instance and the analytics SDK stay uninitialized
        // there.
        if (isMainProcess()) {
            LitePal.initialize(this);
            // Must come before initOaid, which hands instance to the SDK.
            instance = this;
            ContextHolder.init(this);
            try {
                // Pre-init runs on every main-process launch. Full init, the OAID lookup and the ad
                // SDK run only once agreedPrivacy is stored as true.
                UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL"));
                if (SharedPreferencesUtils.getInstance().getBoolean("agreedPrivacy",false)) {
                    initOaid();
                    UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL"), 1, "");
                    initAd(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
