/*
 * Lets the user pick files across six pager tabs and then start a send. Text typed into the search
 * bar goes to the current tab's fragment through showMessage. EventBus selection events show or
 * hide the send button according to AppContext's fileInfoMap. The next button opens SendActivity
 * directly when the launching intent carries scanThanChoose, and otherwise shows a RadarDialog
 * that leads to RadarClientActivity. Finishing posts clearing events and, unless scanThanChoose is
 * set, empties AppContext's file infos.
 */
package com.mm.switchphone.modules.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.event.ClearAllSelected;
import com.mm.switchphone.event.UpdateSelectedNum;
import com.mm.switchphone.modules.main.adapter.CustomFragmentStatePagerAdapter;
import com.mm.switchphone.modules.switchPhone.ui.RadarClientActivity;
import com.mm.switchphone.modules.switchPhone.ui.SendActivity;
import com.mm.switchphone.modules.transmit.ui.FileFragment;
import com.mm.switchphone.modules.transmit.ui.PictureFragment;
import com.mm.switchphone.modules.transmit.ui.StorageFragment;
import com.mm.switchphone.widget.PagerTabStrip;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnimationUtils;
import unnamed.ContextProvider;
import org.greenrobot.eventbus.EventBus;
import unnamed.ContextPresenter;
import unnamed.RadarDialog;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;

public class TransmitChooseActivity extends BaseActivity<ContextPresenter> implements ContextProvider {


    public ViewPager mViewPager;
    public PagerTabStrip mTab;
    public ImageView mSendView;
    public EditText mSearchEt;
    public ImageView mSearchIv;
    public TextView mTitleTv;
    public ImageView mBackIv;
    /**
     * Pager pages in position order. getCurrentItem indexes straight into this array, and the same
     * array backs the adapter.
     */
    public MvpFragment[] fragments;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transmit_choose;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.select_before_send));
        // Must run before the text watcher is added and before any back press, because both index
        // into fragments.
        setupViewPager();
        setupTabStrip();
        // Unregistered only in onDestroy, so the events posted by finish still reach this
        // activity's own subscribers.
        EventBus.getDefault().register(this);

        // Both focus flags are set so that requestFocus in showSearchBar can take focus while the
        // screen is in touch mode.
        mSearchEt.setFocusable(true);
        mSearchEt.setFocusableInTouchMode(true);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the empty text written by onBackPressed, so the
                // current tab also receives the cleared query.
                fragments[mViewPager.getCurrentItem()].showMessage(s.toString());
            }
        });
    }

    @Override
    public ContextPresenter createPresenter() {
        return new ContextPresenter(this);
    }

    @Override
    public void finish() {
        // onSelectedUpdate handles this same event here and hides the send button before the
        // screen closes.
        EventBus.getDefault().post(new ClearAllSelected());
        EventBus.getDefault().post(new UpdateSelectedNum(0, -1));
        // With scanThanChoose set, the chosen file infos stay in AppContext after finishing. Every
        // other launch clears them.
        if (!getIntent().getBooleanExtra("scanThanChoose", false)) {
            AppContext.getInstance().clearFileInfos();
        }
        super.finish();
    }

    @Override
    public boolean shouldFinishOnBack() {
        // This back path goes through finish, so the same clearing events are posted.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open search bar takes the first back press. The query is cleared, the bar is hidden,
        // the current tab reloads through onLazyLoad, and the activity stays open.
        if (mSearchEt.getVisibility() == View.VISIBLE) {
            mSearchEt.setText("");
            hideSearchBar();
            fragments[mViewPager.getCurrentItem()].onLazyLoad();
            return;
        }
        // If any fragment reports isLazyLoadEnabled as true, the press is swallowed. The activity
        // goes back only when all six report false.
        for (MvpFragment fragment : fragments) {
            if (fragment.isLazyLoadEnabled()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public static MvpFragment[] getFragments(TransmitChooseActivity activity) {
        return activity.fragments;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick
    public void onViewClick(View view) {
        switch (view.getId()) {
            case com.mm.switchphone.R.id.btn_next:

                // With an empty fileInfoMap, this shows a long toast and leaves the screen open.
                if (AppContext.getInstance().fileInfoMap.size() == 0) {
                    ToastUtils.showLongToast(getContext(), "请先选择要发送的文件");
                    return;
                }

                // With scanThanChoose, SendActivity opens with packed set to true and this
                // activity finishes. Because finish reads the same extra, the file infos are kept.
                if (getIntent().getBooleanExtra("scanThanChoose", false)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("packed", true);
                    startActivity(SendActivity.class, bundle);
                    finish();
                } else {
                    showRadarDialog();
                }
                break;
            case com.mm.switchphone.R.id.search_iv:

                if (mSearchEt.getVisibility() == View.VISIBLE) {

                    hideSearchBar();
                } else {
                    showSearchBar();
                }

                break;
            case com.mm.switchphone.R.id.back_iv:
                // Unlike a back press, this only hides the bar. The query text and the tab's
                // content stay as they are.
                hideSearchBar();
                break;
        }
    }

    public final void hideSearchBar() {
        mSearchEt.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        mBackIv.setVisibility(View.GONE);
        // If imm is null, hiding the keyboard is skipped. The window token comes from the search
        // field.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void showSearchBar() {
        mSearchEt.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.GONE);
        mBackIv.setVisibility(View.VISIBLE);
        // Focus is requested first because showSoftInput acts on the view that currently has
        // focus.
        mSearchEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEt, 0);
    }

    public final void showRadarDialog() {
        if (getContext() == null) {
            return;
        }
        // Both choices start RadarClientActivity with packed set to true, and the iOS choice also
        // sets isIos to true. The dialog is dismissed after each start, and this activity stays
        // open beneath.
        RadarDialog radarDialog = new RadarDialog(getContext(), new RadarDialog.Callback() {
            @Override
            public void onIosSelected(Dialog dialog) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("packed", true);
                bundle.putBoolean("isIos", true);
                TransmitChooseActivity.this.startActivity(RadarClientActivity.class, bundle);
                dialog.dismiss();
            }

            @Override
            public void onOtherSelected(Dialog dialog) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("packed", true);
                TransmitChooseActivity.this.startActivity(RadarClientActivity.class, bundle);
                dialog.dismiss();
            }
        });
        radarDialog.show();
    }

    public final FileFragment createFileFragment(int type) {
        // The type value travels in the fragment's arguments under the key type, which the
        // framework restores if the fragment is recreated.
        FileFragment fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    public final void setupViewPager() {
        FileFragment documentFragment = createFileFragment(1);
        FileFragment archiveFragment = createFileFragment(4);
        FileFragment appFragment = createFileFragment(3);
        FileFragment mediaFragment = createFileFragment(5);
        fragments = new MvpFragment[]{
                documentFragment,
                new PictureFragment(),
                archiveFragment,
                appFragment,
                mediaFragment,
                new StorageFragment(),
        };
        CustomFragmentStatePagerAdapter adapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(new String[]{getString(R.string.tab_app), getString(R.string.tab_picture), getString(R.string.tab_video), getString(R.string.tab_music), getString(R.string.tab_document), getString(R.string.tab_all_files)});
        mViewPager.setAdapter(adapter);
        // A limit of 5 keeps up to five pages on each side of the current one. With six pages, no
        // two are more than five apart, so no page is torn down while switching tabs.
        mViewPager.setOffscreenPageLimit(5);
        mTab.setViewPager(mViewPager);
    }

    public final void setupTabStrip() {
        mTab.setTextColor(Color.parseColor("#97A3BA"));
        // For example, a language of en gives size 12 and zh gives 14.
        mTab.setTextSize(getResources().getConfiguration().locale.getLanguage().contains("en") ? 12 : 14);
        mTab.setSelectedTextColor(getResources().getColor(R.color.colorAccent));
        // #00000000 is fully transparent, so the divider and underline take no visible colour.
        mTab.setDividerColor(Color.parseColor("#00000000"));
        mTab.setIndicatorHeight(8);
        mTab.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mTab.setUnderlineColor(Color.parseColor("#00000000"));
        mTab.setIndicatorWidthShrink(10);
        mTab.setShouldExpand(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(ClearAllSelected event) {
        // Hides the send button outright, without checking fileInfoMap.
        updateSendVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedNumUpdate(UpdateSelectedNum event) {
        // The event's own values are ignored, and visibility follows the live fileInfoMap size.
        // For example, size 3 gives VISIBLE and size 0 gives GONE.
        updateSendVisibility(AppContext.getInstance().fileInfoMap.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void updateSendVisibility(int visibility) {
        int currentVisibility = mSendView.getVisibility();
        mSendView.setVisibility(visibility);
        // The scale animation plays only when the button was GONE and now gets another value, such
        // as GONE to VISIBLE. VISIBLE to GONE and repeats of the same value do not animate.
        if (currentVisibility != visibility && currentVisibility == View.GONE) {
            AnimationUtils.animateScale(mSendView, 0.4f, 400);
        }
    }

}
