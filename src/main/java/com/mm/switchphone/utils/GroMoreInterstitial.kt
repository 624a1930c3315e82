/*
 * Loads a vertical full-screen video ad through the ad SDK and shows it as soon as it arrives,
 * using one shared instance. loadAndShowInterstitialFullAd starts the request. Its load callback
 * stores the ad in mTTFullScreenVideoAd and calls showInterstitialFullAd with the activity
 * captured by the listener. showInterstitialFullAd shows the stored ad only when its mediation
 * manager reports it ready, and attaches a listener that logs show, click, close, completion and
 * skip events. The stored ad is shared state: each load or cache callback that receives an ad
 * replaces it.
 */
package com.mm.switchphone.utils

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 插屏全屏广告
 */
public final class GroMoreInterstitial private constructor() {
    /**
     * instance reads SingletonHolder.holder, so every caller gets the one object the holder builds
     * when it is first initialised.
     */
    companion object {
    val instance = SingletonHolder.holder
}

    object SingletonHolder {
        val holder = GroMoreInterstitial()
    }

    /**
     * Holds the last ad handed over by a load or cache callback. Nothing clears it after showing,
     * so a later showInterstitialFullAd call works on that same ad again.
     */
    var mTTFullScreenVideoAd: TTFullScreenVideoAd? = null

    /**
     * 加载并显示全屏广告
     */
    fun loadAndShowInterstitialFullAd(activity: Activity){
        // A new TTAdNative is created for each call and tied to the given activity.
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        mTTAdNative.loadFullScreenVideoAd(
            AdSlot.Builder()
                .setCodeId("YOUR_CODE_ID")
                .setOrientation(TTAdConstant.VERTICAL)
                .setUserID("user123")
                .build(),
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    LogUtil.d("GroMoreInterstitial", "onError code = $code msg = $message")
                }

                // This overload receives no ad, so it only logs and leaves the stored ad
                // unchanged.
                override fun onFullScreenVideoCached() {
                    LogUtil.d("GroMoreInterstitial", "onFullScreenVideoCached")
                }

                override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                    LogUtil.d("GroMoreInterstitial", "onFullScreenVideoCached")
                    mTTFullScreenVideoAd = ttFullScreenVideoAd
                }

                // Showing starts straight from the load callback, so one
                // loadAndShowInterstitialFullAd call both loads and displays the ad.
                override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                    LogUtil.d("GroMoreInterstitial", "onRewardVideoAdLoad")
                    mTTFullScreenVideoAd = ttFullScreenVideoAd
                    showInterstitialFullAd(activity)
                }

            },
        )
    }

// 在展示广告前，建议获取 MediationManager，使用其中的安全方法
    fun showInterstitialFullAd(activity: Activity) {
        if (activity.isFinishing) {
            return;
        }
        // A missing ad is only logged here. The let block below then does nothing, so the call
        // returns without showing anything.
        if (mTTFullScreenVideoAd == null) {
            LogUtil.d("GroMoreInterstitial", "请先加载广告或等待广告加载完毕后再调用show方法");
        }
        mTTFullScreenVideoAd?.let {

            val isReady: Boolean = it.getMediationManager().isReady();
            if (isReady) {
                it.setFullScreenVideoAdInteractionListener(object :
                    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    /**
                     * 广告展示
                     */
                    override fun onAdShow() {
                        val mediationManager =
                            it.getMediationManager()
                        // The eCPM, source SDK name and slot id are logged only when the mediation
                        // manager has show data for this impression.
                        if (mediationManager != null && mediationManager.getShowEcpm() != null) {
                            LogUtil.d(
                                "GroMoreInterstitial",
                                "InterstitialFullActivity onAdShow  ecpm:" + mediationManager.getShowEcpm()
                                    .getEcpm() + "  sdkName:" + mediationManager.getShowEcpm()
                                    .getSdkName() + "   slotId:" + mediationManager.getShowEcpm()
                                    .getSlotId()
                            )
                        }
                        LogUtil.d("GroMoreInterstitial", "InterstitialFullActivity onAdShow")
                    }

                    override fun onAdVideoBarClick() {
                        LogUtil.d("GroMoreInterstitial", "InterstitialFullActivity onAdVideoBarClick")
                    }

                    override fun onAdClose() {
                        LogUtil.d("GroMoreInterstitial", "InterstitialFullActivity onAdClose")
                    }

                    override fun onVideoComplete() {
                        LogUtil.d(
                            "GroMoreInterstitial",
                            "InterstitialFullActivity onVideoComplete"
                        )

                    }

                    override fun onSkippedVideo() {
                        LogUtil.d(
                            "GroMoreInterstitial",
                            "InterstitialFullActivity onSkippedVideo"
                        )

                    }
                })
                it.showFullScreenVideoAd(activity)
            } else {
                LogUtil.d("GroMoreInterstitial", "RewardVideo is not ready");
            }
        }
    }
}
