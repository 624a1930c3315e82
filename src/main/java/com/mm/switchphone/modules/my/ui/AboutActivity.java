/*
 * Runs the About screen: it shows the app version and a clickable maker link line, and handles
 * taps on rows for update checking, the store page, rating, the privacy policy and contact. The
 * activity is the view for an AboutPresenter built in createPresenter. onCreate calls init, which
 * asks the presenter for the version (it comes back through setVersion) and builds the link text.
 * Row taps reach onViewClick through AboutActivity_ViewBinding. The update row hands off to
 * presenter.checkUpdate, while this class's own checkUpdate queries CheckUpdateUtil and, when a
 * newer version exists, configures and starts an AppUpdater download.
 */
package com.mm.switchphone.modules.my.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.main.ui.WebViewActivity;
import com.mm.switchphone.modules.my.presenter.AboutPresenter;
import com.mm.switchphone.modules.my.view.AboutView;

import java.io.File;

import com.mm.switchphone.utils.CheckUpdateUtil;

import unnamed.AppApi;
import unnamed.ToastUtils;
import unnamed.AppUpdater;
import unnamed.UpdateCallback;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity<AboutPresenter> implements AboutView {
	
	/**
	 * Set by AboutActivity_ViewBinding from R.id.tv_version; setVersion writes into it.
	 */
	public TextView mVersionTv;
	/**
	 * Set by the binding from R.id.tv_website; init fills it with the clickable link line.
	 */
	public TextView mWebsiteTv;
	/**
	 * The relative_series row; besides being stored here, its taps go to onViewClick.
	 */
	public View seriesTv;
	
	@Override
	public void checkUpdate() {
		// The result arrives asynchronously in onResult; when there is no newer version, only a
		// short toast is shown.
		CheckUpdateUtil.Companion.checkUpdate(this, new CheckUpdateUtil.CheckResultListener() {
			
			@Override
			public void onResult(boolean hasNewVersion, @Nullable String newVersionUrl, @Nullable String apkVersionCode,
							@Nullable String version, @Nullable String content, @Nullable String apkMd5,
							boolean isMustUpdate) {
				if(hasNewVersion) {
					// Apart from the URL, version data, changelog and force flag taken from the
					// check result, every other updater setting is fixed here.
					AppUpdater.Builder builder = new AppUpdater.Builder(AboutActivity.this);
					builder.setUrl(newVersionUrl);
					builder.setFilename("qinbrowser.apk");
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setShowNotification(true);
					builder.setShowPercentage(false);
					// The version code arrives as a string and is parsed here, so "25" becomes 25;
					// text that is not a decimal integer makes parseInt throw
					// NumberFormatException.
					builder.setVersionCode(Integer.parseInt(apkVersionCode));
					builder.setVersionName(version);
					builder.setUpdateContent(content);
					builder.setAutoInstall(true);
					builder.setReDownload(true);
					builder.setNotificationId(-1);
					builder.setVibrate(true);
					builder.setSound(true);
					// isMustUpdate from the check result is passed straight through as the
					// force-update flag.
					builder.setForceUpdate(isMustUpdate);
					// Every callback body is empty, so download start, progress, completion,
					// cancel and errors cause no change on this screen.
					builder.setUpdateCallback(new UpdateCallback() {
								@Override
								public void onFinish(@NonNull File file) {
								}
								
								@Override
								public void onProgress(int current, int total) {
								}
								
								@Override
								public void onError(@NonNull Throwable throwable) {
								}
								
								@Override
								public void cancel() {
								}
								
								@Override
								public void start() {
								}
							});
					AppUpdater updater = builder.build();
					
					updater.start();
				}else {
					ToastUtils.showShortToast(AboutActivity.this, "已经是最新版本");
				}
			}
		});
	}
	
	@Override
	public AboutPresenter createPresenter() {
		return new AboutPresenter(this);
	}
	
	@Override
	public void setVersion(String version) {
		// The version is appended to the app_version string resource, so a prefix "Version " with
		// "2.1" yields "Version 2.1".
		mVersionTv.setText(getString(R.string.app_version) + version);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.acitvity_about;
	}
	
	@Override
	public boolean shouldFinishOnBack() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.about));
		// init uses presenter and mWebsiteTv, so it is called after super.onCreate rather than
		// before.
		init();
	}
	
	public final void init() {
		presenter.getVersion();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableString sp1 = new SpannableString("maker.example");
		// The span runs from 0 to sp1.length(), so the whole site label is clickable and opens it
		// in WebViewActivity.
		sp1.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				WebViewActivity.startActivity(getActivity(), "https://www.maker.example/");
			}
			
			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				// The accent colour and the removed underline are applied after
				// super.updateDrawState, so they override the default link styling.
				ds.setColor(getResources().getColor(R.color.colorAccent));
				ds.setUnderlineText(false);
			}
		}, 0, sp1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		builder.append(sp1);
		// This suffix lies past the span's end, so it stays plain, unclickable text.
		builder.append(" All Rights Reserved");
		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without it
		// the link would be inert.
		mWebsiteTv.setMovementMethod(LinkMovementMethod.getInstance());
		// A highlight colour of 0 is fully transparent, which hides the pressed-link background.
		mWebsiteTv.setHighlightColor(0);
		mWebsiteTv.setText(builder);
	}
	
	@OnClick()
	public void onViewClick(View view) {
		// Dispatches on the ids of the five rows that the binding wires to this method; any other
		// id does nothing.
		switch(view.getId()) {
		// 检查更新
		case R.id.relative_update:
			presenter.checkUpdate();
			break;
		// 按渠道号打开对应的应用商店页面
		case R.id.relative_series:
			String marketUrl;
			// The channel meta-data value picks a store page by exact string match: three codes
			// each map to their own URL, and any other value falls through to the last URL. The
			// value is read again in each branch.
			if(AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL").equals("1001")) {
				marketUrl = "https://appgallery.cloud.huawei.com/ag/n/app/YOUR_APPGALLERY_APP_ID";
			}else if(AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL").equals("1005")) {
				marketUrl = "http://app.mi.com/details?id=com.mm.calendar";
			}else if(AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL").equals("1003")) {
				marketUrl = "https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=YOUR_VIVO_APP_ID";
			}else {
				marketUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.mm.calendar";
			}
			WebViewActivity.startActivity(getActivity(), marketUrl);
			break;
		// 进去应用市场评分
		case R.id.rate:
			try {
				// Builds a market URI from this app's package name. If no installed app handles
				// it, startActivity throws ActivityNotFoundException, which the catch turns into a
				// toast.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The NEW_TASK flag lets the store open in its own task instead of stacking on
				// this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}catch(Exception e) {
				ToastUtils.showShortToast(this, "您的手机没有安装应用市场");
				e.printStackTrace();
			}
			break;
		case R.id.relative_privacy:
			String url;
			// Any language code containing "en" gets the English policy page; every other locale
			// gets the zh page.
			if(getResources().getConfiguration().locale.getLanguage().contains("en")) {
				url = "https://tiny.vendor.example/privacy_en.html";
			}else {
				url = "https://tiny.vendor.example/privacy_zh.html";
			}
			WebViewActivity.startActivity(getActivity(), url);
			
			break;
		case R.id.about_gene:
			try {
				// If launching this chat URI fails, for example because nothing handles the
				// scheme, the catch shows the localized error string instead.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789")));// uin是发送过去的qq号码
			}catch(Exception e) {
				ToastUtils.showShortToast(getContext(), getContext().getString(R.string.qq_error));
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public Context getContext() {
		// Both view accessors return the activity itself, so the presenter's context and activity
		// are this screen.
		return this;
	}
	
	@Override
	public AppCompatActivity getActivity() {
		return this;
	}
}
