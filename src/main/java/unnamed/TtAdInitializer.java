/*
 * Starts TTAdSdk once per process and reports the result on the main thread. getInstance lazily
 * creates one shared object. initAd passes through initAdInternal to startTtSdk, which on the
 * first call builds the config and then initializes and starts the SDK; on later calls it only
 * posts success. buildAdConfig supplies the app name, mediation options, an OAID provider and a
 * channel read from manifest meta-data.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.R;

public final class TtAdInitializer {

    public static volatile TtAdInitializer instance;
    public static boolean initialized = false;

    public static TtAdInitializer getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock stops two threads from creating two instances.
        if (instance == null) {
            synchronized (TtAdInitializer.class) {
                if (instance == null) {
                    instance = new TtAdInitializer();
                }
            }
        }
        return instance;
    }

    public static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .customController(new TTCustomController() {
                    @Nullable
                    @Override
                    public String getDevOaid() {
                        // While AppContext.isInitialized is false, this sets it and returns the
                        // SDK's default OAID; once it is set, calls return AppContext.getOaid().
                        if (!AppContext.isInitialized) {
                            AppContext.isInitialized = true;
                            return super.getDevOaid();
                        }
                        return AppContext.getOaid();
                    }
                })
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(-1)
                .allowShowNotify(true)
                .useMediation(true)
                .debug(false)
                .directDownloadNetworkType(4, 5, 6)
                .supportMultiProcess(false)
                .setMediationConfig(new MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(new MediationConfigUserInfoForSegment() {
                            @Nullable
                            @Override
                            public String getChannel() {
                                // The channel is read from the application's meta-data each time
                                // the SDK asks for it.
                                return AppApi.getMetaDataValue(context, "BaiduMobAd_CHANNEL");
                            }
                        })
                        .build())
                .build();
    }

    public void initAd(Context context, InitCallback callback) {
        initAdInternal(context, callback);
    }

    public void initAdInternal(Context context, InitCallback callback) {
        startTtSdk(context, callback);
    }

    public final void startTtSdk(Context context, InitCallback callback) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, String msg) {
                    if (callback != null) {
                        // Both outcomes are posted to the main looper, so callbacks run on the UI
                        // thread whatever thread the SDK calls from.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure());
                    }
                }

                @Override
                public void success() {
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
                    }
                }
            });
            // The flag is set as soon as start is requested, before either callback runs, so any
            // later call skips init and reports success at once.
            initialized = true;
        } else {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
            }
        }
    }

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }
}
