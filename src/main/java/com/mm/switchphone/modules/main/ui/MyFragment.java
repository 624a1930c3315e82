/*
 * Shows the device model and current IP address, and sends taps on its rows to other activities.
 * The IP comes from the local Wi-Fi address when there is one, otherwise from IpLocationPresenter,
 * which answers through setIp. EventBus network-change events run that lookup again after a short
 * delay. The easy-install row either flips a stored flag or opens accessibility settings, and
 * onResume rebuilds the checkbox from the running service and that flag.
 */
package com.mm.switchphone.modules.main.ui;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.model.NetworkStateChanged;
import com.mm.switchphone.modules.my.ui.AboutActivity;
import com.mm.switchphone.modules.my.ui.AccessibilityActivity;
import com.mm.switchphone.modules.my.ui.FaqActivity;
import com.mm.switchphone.modules.my.ui.FeedbackActivity;
import com.mm.switchphone.modules.my.ui.HistoryActivity;
import com.mm.switchphone.modules.my.ui.WebTransferActivity;
import com.mm.switchphone.widget.InstallAccessibilityService;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.IpLocationPresenter;
import com.mm.switchphone.modules.main.view.MyView;
import unnamed.ServiceUtil;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WifiConnector;

public class MyFragment extends MvpFragment<IpLocationPresenter> implements MyView {


    /**
     * Uses the looper of the thread that constructs the fragment. It queues the delayed IP
     * refreshes posted by onNetworkStateChanged.
     */
    public Handler handler = new Handler();

    public TextView mIpTv;
    public TextView mNameTv;

    public CheckBox mEasyInstallCb;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Fills the format resource with Build.MODEL. If the fragment is not added,
        // getStringOrEmpty gives an empty format, so the text comes out empty.
        mNameTv.setText(String.format(getStringOrEmpty(R.string.device_name_format), Build.MODEL));
        // The guard stops a repeated onInitView from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(MyFragment.this)) {
            EventBus.getDefault().register(MyFragment.this);
        }

        updateIpAddress();
    }

    @Override
    public IpLocationPresenter createPresenter() {
        return new IpLocationPresenter(this);
    }

    @Override
    public void onDestroy() {
        // Matches the guarded registration in onInitView, so nothing is unregistered if
        // registration never happened.
        if (EventBus.getDefault().isRegistered(MyFragment.this)) {
            EventBus.getDefault().unregister(MyFragment.this);
        }
        super.onDestroy();
    }

    @OnClick
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.history_layout:
                startActivity(HistoryActivity.class);
                break;
            case R.id.web_transmit_layout:
                startActivity(WebTransferActivity.class);
                break;
            case R.id.about_layout:
                startActivity(AboutActivity.class);
                break;
            case R.id.feedback_layout:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.faq_layout:
                startActivity(FaqActivity.class);
                break;
            case R.id.easy_install_layout:
                // With the service running, the stored flag is flipped, and it defaults to true.
                // With nothing stored, isOn is true, so false is written. The service is then
                // started with a plain intent.
                if (ServiceUtil.isServiceRunning(InstallAccessibilityService.class, getContext())) {
                    boolean isOn = SharedPreferencesUtils.getInstance().getBoolean("InstallAccessibilityOn", true);
                    SharedPreferencesUtils.getInstance().putBoolean("InstallAccessibilityOn", !isOn);
                    getActivity().startService(new Intent(getContext(), InstallAccessibilityService.class));
                } else {
                    // Without the service, the user is sent to the system accessibility settings,
                    // and 400 ms later AccessibilityActivity opens on top of them.
                    ServiceUtil.openAccessibilitySettings(getContext());
                    new Handler().postDelayed(this::startAccessibilityActivity, 400);
                }
                // The box is flipped in both branches. onResume later resets it from the real
                // service state and the stored flag.
                mEasyInstallCb.setChecked(!mEasyInstallCb.isChecked());
                break;
        }
    }

    private void startAccessibilityActivity() {
        startActivity(AccessibilityActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isEnabled = ServiceUtil.isServiceRunning(InstallAccessibilityService.class, getContext());
        // With nothing stored, the box shows checked whenever the service runs.
        boolean installOn = SharedPreferencesUtils.getInstance().getBoolean("InstallAccessibilityOn", true);
        mEasyInstallCb.setChecked(isEnabled && installOn);
    }

    /**
     * getString needs an attached fragment, so a detached caller gets an empty string instead of
     * an exception.
     */
    public String getStringOrEmpty(int stringRes) {
        return isAdded() ? getString(stringRes) : "";
    }

    @Override
    public void setIp(String ip) {
        mIpTv.setText(ip);
        mIpTv.setVisibility(View.VISIBLE);
    }

    public void refresh(){
        updateIpAddress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkStateChanged event) {
        // Waits 1000 ms when event.state is DISCONNECTED and 500 ms for any other state.
        // updateIpAddress then checks isAdded itself.
        handler.postDelayed(this::updateIpAddress, event.state == NetworkInfo.State.DISCONNECTED ? 1000 : 500);
    }

    /**
     * Can run from a delayed post after detach, hence the isAdded check. A non-empty local Wi-Fi
     * address is shown directly. A null or empty one falls back to the presenter, which answers
     * through setIp.
     */
    public final void updateIpAddress() {
        if (isAdded()) {
            String ip = WifiConnector.getIpAddress(getContext());
            if (!TextUtils.isEmpty(ip)) {
                mIpTv.setText(ip);
                mIpTv.setVisibility(View.VISIBLE);
            } else {
                presenter.fetchIpLocation();
            }
        }
    }

}
