/*
 * Searches the local network for other devices and lets the user pick one to connect to. onCreate
 * acquires a Wi-Fi multicast lock, reads "packed" and "isIos", starts the wave animation and asks
 * ConnectPresenter to start discovery. Each device passed to showDevice becomes a ripple, and
 * tapping one dispatches state "created" for iOS devices and "server" otherwise. The ConnectView
 * callbacks openSendAsServer and onSendConfirmed both open SendActivity and finish. finish stops
 * discovery, and the lock is released by goToSend or onDestroy.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.widget.RandomTextView;
import com.mm.switchphone.widget.WaveView;

import unnamed.OptionsDialog;
import unnamed.ConnectView;
import unnamed.ConnectPresenter;
import unnamed.DeviceDiscoveryThread;

/**
 * 雷达扫描接收文件
 */

public class RadarClientActivity extends BaseActivity<ConnectPresenter> implements ConnectView
{
	@BindView(R.id.ripple_view) public RandomTextView mRandomTextView;
	@BindView(R.id.search_tip) public TextView mSearchTipTv;
	@BindView(R.id.wave_view) public WaveView mWaveView;
	@BindView(R.id.not_installed_tip) public TextView mNotInstalledTip;
	@BindView(R.id.scan_qr) public TextView mScanOrSetUpQr;
	@BindView(R.id.my_device_tv) public TextView mMyDeviceTv;

	public boolean isIos;

	/**
	 * Read from the intent and passed unchanged to every screen this one opens.
	 */
	public boolean packed;

	/**
	 * Held from onCreate. It is set to null on release so later release calls are skipped.
	 */
	public WifiManager.MulticastLock multicastLock;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_receiver;
	}

	@Override
	public AppCompatActivity getActivity()
	{
		return this;
	}

	@Override
	public ConnectPresenter createPresenter()
	{
		return new ConnectPresenter(this);
	}
	
	@Override
	public Context getContext()
	{
		return this;
	}
	
	@Override
	public boolean shouldFinishOnBack() {
	    return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WifiManager manager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		multicastLock = manager.createMulticastLock("multicast lock");
		// Acquired before discovery starts.
		multicastLock.acquire();
		// 设置titleview
		setTitleText(getString(R.string.receiver));
		packed = getIntent().getBooleanExtra("packed", false);
		isIos = getIntent().getBooleanExtra("isIos", false);
		// For iOS the QR button gets a different label, and onViewClick sends it to
		// ReceiveActivity instead of ScanQrActivity.
		if (isIos) {
			mScanOrSetUpQr.setText(getString(R.string.set_up_qr));
		}
		mMyDeviceTv.setText(Build.MODEL);
		// The string's format placeholder is filled with the app name.
		String tip = String.format(getString(R.string.not_install_app), getString(R.string.app_name));
		mNotInstalledTip.setText(tip);

		mWaveView.start();
		mRandomTextView.setMode(2);
		mRandomTextView.setOnRippleViewClickListener(new RandomTextView.OnRippleClickListener()
		{
			@Override
			public void onRippleClicked(DeviceDiscoveryThread.FoundDevice device) {
				onRippleClick(device);
			}
		});

		presenter.startDiscovery();
	}

	private void onRippleClick(DeviceDiscoveryThread.FoundDevice device){
		if (device.getType().equals("ios")) {
			presenter.dispatchState(device, "created");
		} else {
			presenter.dispatchState(device, "server");
		}
	}

	@Override
	public void showDevice(DeviceDiscoveryThread.FoundDevice info) {
		mRandomTextView.addDevice(info);
		mRandomTextView.layoutRipples();
	}
	@OnClick({R.id.scan_qr, R.id.not_installed_tip})
	public void onViewClick(View view) {
		// For iOS it opens ReceiveActivity with isSetupAp and isIos true and connected false;
		// otherwise it opens ScanQrActivity. In both cases this screen finishes.
		if (view.getId() == R.id.scan_qr) {
			Bundle bundle = new Bundle();
			if (isIos) {
				bundle.putBoolean("isSetupAp", true);
				bundle.putBoolean("isIos", true);
				bundle.putBoolean("connected", false);
				bundle.putBoolean("packed", packed);
				startActivity(ReceiveActivity.class, bundle);
			} else {
				bundle.putBoolean("packed", packed);
				startActivity(ScanQrActivity.class, bundle);
			}
			finish();
		} else if (view.getId() == R.id.not_installed_tip) {
			OptionsDialog dialog = new OptionsDialog(this);
			dialog.show();
		}
	}

	@Override
	public void openSendAsServer() {
		Bundle bundle = new Bundle();
		// Unlike goToSend, this passes isClient false and does not release the lock itself,
		// leaving that to onDestroy.
		bundle.putBoolean("isClient", false);
		bundle.putBoolean("packed", packed);
		startActivity(SendActivity.class, bundle);
		finish();
	}

	@Override
	public void onSendConfirmed() {
		goToSend();
	}

	public final void goToSend() {
		// The lock is released before SendActivity starts.
		releaseMulticastLock();
		Bundle bundle = new Bundle();
		bundle.putBoolean("packed", packed);
		startActivity(SendActivity.class, bundle);
		finish();
	}

	public final void releaseMulticastLock() {
		if (multicastLock != null) {
			// The null check makes repeated calls from goToSend and onDestroy harmless.
			multicastLock.release();
			multicastLock = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Discovery is stopped on every finish, including the paths that open another screen.
		presenter.stopDiscovery();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy() {
		releaseMulticastLock();
		super.onDestroy();
	}

}
