/*
 * Loads a full-screen video ad through TTAdSdk and shows it as soon as the load callback delivers
 * it. The single shared instance keeps the last ad passed to setAd. Both the load and the cached
 * callbacks update that field, and showAd reads it. showAd displays the ad only while the activity
 * is not finishing and the ad's mediation manager reports ready. Before showing, it attaches an
 * InteractionListener that logs show, click, close, complete and skip events.
 */
package unnamed

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

internal class FullScreenAdManager private constructor() {
  private var fullScreenAd: TTFullScreenVideoAd? = null

  fun setAd(ad: TTFullScreenVideoAd?) {
    this.fullScreenAd = ad
  }

  fun loadAd(activity: Activity) {
    TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
        AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").setOrientation(1)
            .setUserID("user123")
            .build(), object : TTAdNative.FullScreenVideoAdListener {
      override fun onError(code: Int, msg: String?) {
        AdLogger.logger.log("GroMoreInterstitial", "onError code = $code msg = $msg")
      }

      override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        AdLogger.logger.log("GroMoreInterstitial", "onRewardVideoAdLoad")
        setAd(ad)
        // The load callback calls showAd right away, but the cached callback only stores the ad.
        // If the ad is not ready at load time, showAd just logs, and nothing is shown until showAd
        // is called again.
        showAd(activity)
      }

      override fun onFullScreenVideoCached() {
        AdLogger.logger.log("GroMoreInterstitial", "onFullScreenVideoCached")
      }

      override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
        AdLogger.logger.log("GroMoreInterstitial", "onFullScreenVideoCached")
        setAd(ad)
      }
    })
  }

  fun showAd(activity: Activity) {
    if (activity.isFinishing) {
      return
    }

    // The null case only logs; execution falls through to the let block, which then does nothing.
    if (fullScreenAd == null) {
      AdLogger.logger.log("GroMoreInterstitial", "请先加载广告或等待广告加载完毕后再调用show方法")
    }

    fullScreenAd?.let {
      if (it.mediationManager.isReady) {
        // Each show binds a new listener to this specific ad instance.
        it.setFullScreenVideoAdInteractionListener(InteractionListener(it))
        it.showFullScreenVideoAd(activity)
      } else {
        AdLogger.logger.log("GroMoreInterstitial", "RewardVideo is not ready")
      }
    }
  }


  internal class InteractionListener(private val ad: TTFullScreenVideoAd) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdShow() {
      val mediationManager = ad.mediationManager
      // Ecpm details are logged only when both the manager and showEcpm are non-null; the plain
      // onAdShow line below logs either way.
      if (mediationManager != null && mediationManager.showEcpm != null) {
        AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onAdShow " +
            " ecpm:" + mediationManager.showEcpm.ecpm +
            "  sdkName:" + mediationManager.showEcpm.sdkName +
            "   slotId:" + mediationManager.showEcpm.slotId)
      }
      //主动调用Log
      AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onAdShow")
    }

    override fun onAdVideoBarClick() {
      //主动调用Log
      AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onAdVideoBarClick")
    }

    override fun onAdClose() {
      //主动调用Log
      AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onAdClose")
    }

    override fun onVideoComplete() {
      //主动调用Log
      AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onVideoComplete")
    }

    override fun onSkippedVideo() {
      //主动调用Log
      AdLogger.logger.log("GroMoreInterstitial", "InterstitialFullActivity onSkippedVideo")
    }
  }

  /**
   * The instance is created once, on first access to InstanceHolder through INSTANCE; the private
   * constructor leaves INSTANCE as the only way to get one.
   */
  private object InstanceHolder {
    val instance = FullScreenAdManager()
  }

  companion object {
    //获取单例
    val INSTANCE = InstanceHolder.instance
  }
}
