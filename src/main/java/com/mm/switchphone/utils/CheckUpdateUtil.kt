/*
 * Decides whether the server's update record should be offered and reports the outcome through one
 * callback. checkUpdate asks AppApi for this package's record and passes its data to canUpgrade.
 * canUpgrade compares the record's versioncode with the installed versionCode and, when the record
 * names channels, also requires the app's channel meta-data value to be among them. The listener
 * gets download and version details when an upgrade applies, and false with nulls otherwise,
 * including on IOException.
 */
package com.mm.switchphone.utils

import android.content.Context
import com.mm.switchphone.modules.my.model.CheckUpdateBean
import java.io.IOException
import unnamed.AppApi

class CheckUpdateUtil {

    /**
     * Receives the outcome; every field except isUpgrade and mustupdate is null when isUpgrade is
     * false.
     */
    interface CheckResultListener {
        fun onResult(
            isUpgrade: Boolean, downUrl: String?, versionCode: String?, version: String?,
            content: String?, apkMd5: String?, mustupdate: Boolean
        )
    }

    companion object {
        fun canUpgrade(checkUpdateBean: CheckUpdateBean.Data, context: Context): Boolean {
            // The channel field is split on underscores, so "a_b" yields ["a", "b"] and a value
            // without one yields a single entry; an empty or null field leaves the list empty.
            val channels = arrayListOf<String>()
            if (!checkUpdateBean.result?.channel.isNullOrEmpty()) {
                if (checkUpdateBean.result?.channel.toString().contains("_")) {
                    val stringList = checkUpdateBean.result?.channel.toString().split("_")
                    for (stringItem in stringList) {
                        channels.add(stringItem)
                    }
                } else {
                    channels.add(checkUpdateBean.result?.channel.toString())
                }
            }
            // A record without a versioncode never counts as an upgrade.
            if (checkUpdateBean.result?.versioncode.isNullOrEmpty()) {
                return false
            }
            // With no channel field, a versioncode above the installed one is enough to offer the
            // upgrade.
            if (checkUpdateBean.result?.versioncode!!.toInt() > context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                && checkUpdateBean.result?.channel.isNullOrEmpty()
            ) {
                return true
            }
            // Example: versioncode "12", installed 10 and channel "a_b" pass only if the meta-data
            // value for BaiduMobAd_CHANNEL is "a" or "b"; an equal or lower versioncode falls
            // through to false.
            if (checkUpdateBean.result?.versioncode!!.toInt() > context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                && !checkUpdateBean.result?.channel.isNullOrEmpty()
                && channels.contains(AppApi.getMetaDataValue(context, "BaiduMobAd_CHANNEL"))
            ) {
                return true
            }
            return false
        }

        fun checkUpdate(context: Context, listener: CheckResultListener) {
            AppApi.checkUpdate(context.packageName,
                object : AppApi.Callback<CheckUpdateBean> {
                    override fun onSuccess(bean: CheckUpdateBean?) {
                        if (canUpgrade(bean!!.data!!, context)) {
                            // A mustupdate of 1 becomes a forced update, and any other value makes
                            // it optional.
                            listener.onResult(
                                true,
                                bean.data!!.result.down_url!!,
                                bean.data!!.result.versioncode!!,
                                bean.data!!.result.version!!,
                                bean.data!!.result.content,
                                bean.data!!.result.apk_md5,
                                bean.data!!.result.mustupdate == 1
                            )
                        } else {
                            listener.onResult(
                                false, null, null, null,
                                null, null, false
                            )
                        }
                    }

                    override fun onError(e: IOException?) {
                        listener.onResult(
                            false,
                            null, null, null,
                            null, null, false
                        )
                    }
                })
        }
    }
}
