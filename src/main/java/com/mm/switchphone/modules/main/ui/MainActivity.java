/*
 * Main screen that wires a two-page ViewPager (the transfer page and the Me page) to two tab
 * labels and keeps the tab highlight in step with the page. It also forwards connectivity
 * broadcasts to EventBus for as long as the activity lives. Start-up branches on the stored
 * privacy consent: with it, presenter.sendImei runs at once; without it, a dialog asks, and a
 * refusal closes the activity. Back goes first to the current page's handler, then to an exit
 * dialog.
 */
package com.mm.switchphone.modules.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.model.NetworkStateChanged;
import com.mm.switchphone.modules.main.adapter.CustomFragmentStatePagerAdapter;
import com.mm.switchphone.modules.main.presenter.MainPresenter;
import com.mm.switchphone.modules.main.view.MainView;
import com.mm.switchphone.utils.FragmentBackHandler;
import com.mm.switchphone.utils.SharedPreferencesUtils;
import com.mm.switchphone.widget.SmartFragmentStatePagerAdapter;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdCloseDialog;
import unnamed.AppApi;
import unnamed.PrivacyDialog;

/**
 * The launcher: Home (send, receive, scan) and Me in a pager with two tabs. On the first start the
 * privacy dialog comes first; agreeing runs the set-up that AppContext runs on later starts.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements MainView {

    public ViewPager mViewPager;
    public TextView[] mTabs;
    /**
     * Held in a field, outside the adapter, so page changes can call refresh on this exact
     * instance.
     */
    public final MyFragment myFragment = new MyFragment();

    /**
     * Posts NetworkStateChanged for the Me tab and the web-transfer screen.
     */
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no active network at all the info is null, which is posted as DISCONNECTED so
            // subscribers always get a state.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            EventBus.getDefault().post(new NetworkStateChanged(info == null ? NetworkInfo.State.DISCONNECTED : info.getState()));
        }
    };

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), new MvpFragment[]{new TransmitFragment(), myFragment}));
        mTabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_me)};
        for (int i = 0; i < mTabs.length; i++) {
            // The loop index is not effectively final, so it is copied here for each listener to
            // capture its own page.
            final int page = i;
            mTabs[i].setOnClickListener(v -> {
                presenter.startTabAnim(v);
                mViewPager.setCurrentItem(page);
            });
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // Refreshes the Me page each time it is selected, but only once the pager has
                // attached it to this activity.
                if (position == 1 && myFragment.isAdded()) {
                    myFragment.refresh();
                }
            }
        });
        // Highlights Home at start, because the listener was added after the adapter and so never
        // fires for the first page.
        selectTab(0);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (SharedPreferencesUtils.getInstance().getBoolean("agreedPrivacy", false)) {
            presenter.sendImei();
        } else {
            // If the user refuses, this activity closes without storing the flag, so the dialog
            // appears again on the next start.
            new PrivacyDialog(this, agreed -> {
                if (!agreed) {
                    finish();
                    return;
                }
                // The flag is stored before the set-up runs, so later starts skip the dialog even
                // if a set-up step throws.
                SharedPreferencesUtils.getInstance().putBoolean("agreedPrivacy", true);
                AppContext.initOaid();
                UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppApi.getMetaDataValue(this, "BaiduMobAd_CHANNEL"), 1, "");
                AppContext.initAd(null);
                presenter.sendImei();
            }).show();
        }
    }

    /**
     * Marks only the tab at position as selected and accent-coloured and resets the rest; a
     * position outside 0 to 1 leaves every tab plain.
     */
    public void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
            mTabs[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.colorAccent : R.color.tab_normal));
        }
    }

    @Override
    public void onBackPressed() {
        // Takes the page currently shown from the fragment list that
        // SmartFragmentStatePagerAdapter keeps; if that page handles back itself, nothing else
        // happens.
        Fragment page = ((SmartFragmentStatePagerAdapter) mViewPager.getAdapter()).fragments.get(mViewPager.getCurrentItem());
        if (page instanceof FragmentBackHandler && ((FragmentBackHandler) page).onBackPressed()) {
            return;
        }
        // Otherwise the exit dialog decides: only a click on its ok_tv view finishes the activity,
        // any other click keeps it open.
        new AdCloseDialog(this, v -> {
            if (v.getId() == R.id.ok_tv) {
                finish();
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
