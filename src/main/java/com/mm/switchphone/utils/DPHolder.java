/*
 * Initialises the TTAdSdk ad SDK at most once through a lazily created singleton and reports the
 * outcome to a listener on the main thread. init and initSDK both forward to doInit. On its first
 * call, doInit passes the config from buildConfig to TTAdSdk.init, starts the SDK and relays the
 * success or fail callback. Later calls skip the SDK and post onSuccess directly. buildConfig
 * supplies device identifiers through a custom controller that caches them in AppContext, and a
 * mediation channel read through CommonUtils.getAppMetaData.
 */
package com.mm.switchphone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;

public final class DPHolder {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-constructed instance.
     */
    private static volatile DPHolder sInstance;


    /**
     * Set as soon as TTAdSdk.start has been requested, before its callback fires, so a second call
     * during startup already gets onSuccess.
     */
    private static boolean sInit;

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static DPHolder getInstance() {
        if (sInstance == null) {
            synchronized (DPHolder.class) {
                if (sInstance == null) {
                    sInstance = new DPHolder();
                }
            }
        }
        return sInstance;
    }


    private DPHolder() {
    }

    public void init(Context context, InitListener initListener) {
        initSDK(context, initListener);
    }

    public void initSDK(Context context, InitListener initListener) {
        doInit(context, initListener);
    }

    private void doInit(Context context, InitListener initListener) {
        if(!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            // Both outcomes are posted to the main looper, so listeners always run on the main
            // thread whatever thread the SDK calls back on.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (initListener != null) {
                        new Handler(Looper.getMainLooper()).post(initListener::onSuccess);
                    }
                }
                @Override
                public void fail(int i, String s) {
                    if (initListener != null) {
                        new Handler(Looper.getMainLooper()).post(initListener::onFail);
                    }
                }
            });
            sInit = true;
        }
        else {
            // 已初始化过，直接回调成功
            if (initListener != null) {
                // Posted rather than called directly, so the listener runs asynchronously on the
                // main thread just as on the first call.
                new Handler(Looper.getMainLooper()).post(initListener::onSuccess);
            }
        }
    }



    public interface InitListener {
        void onSuccess();
        void onFail();
    }

    public static TTAdConfig buildConfig(Context context) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("5177268")
                .customController(new TTCustomController(){
                    @Override
                    public String getAndroidId() {
                        // The id is read once and cached in AppContext.androidId; a null or empty
                        // cache triggers another read.
                        if(TextUtils.isEmpty(AppContext.androidId)) {
                            AppContext.androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        }

                        return AppContext.androidId;
                    }

                    @Nullable
                    @Override
                    public String getDevOaid() {
                        // Only the first call, while the flag is false, sets the flag and returns
                        // the base class default. Every later call returns AppContext.getOaid().
                        if(!AppContext.isInitialized) {
                            AppContext.isInitialized = true;
                            return super.getDevOaid();
                        }

                        return AppContext.getOaid();
                    }
                })
                .appName(context.getString(R.string.app_name)) //应用名称
                .titleBarTheme(-1) //标题栏主题
                .allowShowNotify(true) //是否允许SDK展示通知栏提示
                .useMediation(true) //是否使用聚合
                .debug(false) //是否打印调试日志
                .directDownloadNetworkType(4, 5, 6) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .setMediationConfig(new MediationConfig.Builder().setMediationConfigUserInfoForSegment(new MediationConfigUserInfoForSegment() {
                    @Nullable
                    @Override
                    public String getChannel() {
                        // The channel used for mediation segments comes from app metadata under
                        // the key BaiduMobAd_CHANNEL.
                        return CommonUtils.getAppMetaData(context, "BaiduMobAd_CHANNEL");
                    }
                }).build())
                .build();
        return config;
    }
}
