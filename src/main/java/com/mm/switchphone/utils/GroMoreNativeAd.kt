/*
 * Requests one feed ad from the TTAdSdk ad manager and places its rendered view in a container the
 * caller supplies. load and loadAndShow build the same AdSlot (screen width, height 0, one ad) and
 * clear the target container before the request. load passes the list to a callback, while
 * loadAndShow renders the first ad at once through showExpressView. Each non-empty load stores its
 * first ad in mTTFeedAd, replacing the earlier one.
 */
package com.mm.switchphone.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import android.util.Log

/**
 * GroMore 信息流广告的加载与展示
 */
class GroMoreNativeAd {
    /**
     * Holds the first ad of the latest non-empty load and is null until one arrives.
     */
    var mTTFeedAd: TTFeedAd? = null

    interface GMNativeAdLoadCallback {
        fun onAdLoaded(ads: List<TTFeedAd>?)

        fun onAdLoadedFail(message: String?)
    }

    /**
     * The group is only cleared here, not filled; the caller must display whatever it receives in
     * onAdLoaded.
     */
    fun load(activity: Activity, group: ViewGroup?, gmNativeAdLoadCallback: GMNativeAdLoadCallback) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // The slot settings match loadAndShow, so both paths request a single ad sized to the
        // screen width.
        val slot: AdSlot = AdSlot.Builder().setCodeId("YOUR_FEED_CODE_ID") // 广告位id
            .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), 0)
            .setExpressViewAcceptedSize(ScreenUtils.getScreenWidth(activity).toFloat(), 0f)
            .setAdCount(1) // 请求广告数量为1条
            .build()
        group?.removeAllViews()
        adNative.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                Log.d("GroMoreNativeAd", "onError code = $code msg = $message")
                gmNativeAdLoadCallback.onAdLoadedFail(message)
            }

            override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
                Log.d("GroMoreNativeAd", "onFeedAdLoad list.size = ${list?.size}")
                // A null or empty list calls neither callback, so the caller gets no result at
                // all.
                if (list != null && list.size > 0) {
                    mTTFeedAd = list[0]
                    gmNativeAdLoadCallback.onAdLoaded(list)
                }
            }
        })
    }

    fun loadAndShow(activity: Activity, flContent: ViewGroup) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val slot: AdSlot = AdSlot.Builder().setCodeId("YOUR_FEED_CODE_ID") // 广告位id
            .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), 0)
            .setExpressViewAcceptedSize(ScreenUtils.getScreenWidth(activity).toFloat(), 0f)
            .setAdCount(1) // 请求广告数量为1条
            .build()
        // The container is cleared before the request, so an earlier ad is gone even if this load
        // fails.
        flContent.removeAllViews()
        adNative.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onFeedAdLoad(list: List<TTFeedAd?>?) {
                Log.d("GroMoreNativeAd", "onFeedAdLoad list.size = ${list?.size}")
                if (list != null && list.isNotEmpty()) {
                    mTTFeedAd = list[0]
                    showExpressView(mTTFeedAd!!, activity, flContent)
                }
            }

            // Errors are only logged, so the container stays empty after the earlier clear.
            override fun onError(code: Int, message: String?) {
                Log.d("GroMoreNativeAd", "onError code = $code msg = $message")
            }
        })
    }

    /**
     * Takes the ad to render, the activity passed to the dislike callback, and the container that
     * receives the ad view.
     */
    fun showExpressView(it: TTFeedAd, activity: Activity, flContent: ViewGroup) {
        it.setExpressRenderListener(object : MediationExpressRenderListener {
            override fun onAdShow() {
                Log.d("GroMoreNativeAd", "onAdShow")
                Log.d("GroMoreNativeAd", "ad mediaExtraInfo ${it.getMediaExtraInfo()}")
            }

            override fun onAdClick() {
                Log.d("GroMoreNativeAd", "onAdClick")
            }

            override fun onRenderSuccess(view: View?, viewWidth: Float, viewHeight: Float, isExpress: Boolean) {
                Log.d("GroMoreNativeAd", "onRenderSuccess")
                // The dislike callback is attached only after rendering succeeds; choosing a
                // reason clears the whole container, which removes the ad.
                it.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        Log.d("GroMoreNativeAd", "express 点击 $value")
                        flContent.removeAllViews()
                    }

                    override fun onCancel() {
                        Log.d("GroMoreNativeAd", "express dislike 点击了取消")
                    }

                    override fun onShow() {
                        Log.d("GroMoreNativeAd", "express dislike 点击show")
                    }
                })
                val adView = it.adView
                // When adView is null, nothing is added and the container's visibility is left
                // unchanged.
                if (adView != null) {
                    // 先从原父布局移除，再加入容器
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    flContent.addView(adView)
                    // Visibility is set only here, so a failed render leaves the container as it
                    // was.
                    flContent.visibility = View.VISIBLE
                }
            }

            override fun onRenderFail(view: View?, message: String?, code: Int) {
                Log.d("GroMoreNativeAd", "onRenderFail")
            }
        })
        // render is called after the listener is set, so onRenderSuccess or onRenderFail reaches
        // it.
        it.render()
    }
}
