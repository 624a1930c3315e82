/*
 * Hosts a tabbed file picker: six pages titled by the tab_* strings sit in a ViewPager under a
 * styled tab strip. A send button is shown only while AppContext's shared fileInfoMap holds
 * entries. EventBus events posted elsewhere hide or recompute that button, and text typed into
 * mSearchEt is forwarded to whichever page is current. Leaving through the send button, or after a
 * child returns RESULT_CHOOSE_FILES, sets result 101 and finishes. onCreate builds the pager
 * before styling the strip and registers with EventBus, which onDestroy undoes.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.content.Context;
import android.content.Intent;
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
import com.mm.switchphone.modules.transmit.ui.FileFragment;
import com.mm.switchphone.modules.transmit.ui.PictureFragment;
import com.mm.switchphone.modules.transmit.ui.StorageFragment;
import com.mm.switchphone.widget.PagerTabStrip;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ContextProvider;
import org.greenrobot.eventbus.EventBus;
import unnamed.ContextPresenter;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;
import unnamed.AnimationUtils;

public class TransmitActivity extends BaseActivity<ContextPresenter> implements ContextProvider {
    /**
     * These fields are public and assigned directly by TransmitActivity_ViewBinding, so renaming
     * one means changing that class too.
     */
    public ViewPager mViewPager;
    public PagerTabStrip mTab;
    public ImageView mSendView;
    public EditText mSearchEt;
    public ImageView mSearchIv;
    public TextView mTitleTv;
    public ImageView mBackIv;
    public View mReceiveView;
    /**
     * This is the same array handed to the pager adapter, so
     * fragments[mViewPager.getCurrentItem()] is the visible page. It stays null until
     * setupViewPager runs.
     */
    public MvpFragment[] fragments;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transmit;
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }

    public final void setupTabStrip() {
        // The colours are parsed from #RRGGBB / #AARRGGBB strings. The #00000000 passed for
        // divider and underline has zero alpha, so those lines are drawn fully transparent.
        mTab.setTextColor(Color.parseColor("#97A3BA"));
        // A locale whose language code contains "en" gets text size 12; every other locale gets
        // 14.
        if (getResources().getConfiguration().locale.getLanguage().contains("en"))
            mTab.setTextSize(12);
        else
            mTab.setTextSize(14);
        mTab.setSelectedTextColor(getResources().getColor(R.color.colorAccent));
        mTab.setDividerColor(Color.parseColor("#00000000"));
        mTab.setIndicatorHeight(8);
        mTab.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mTab.setUnderlineColor(Color.parseColor("#00000000"));
        mTab.setIndicatorWidthShrink(10);
        mTab.setShouldExpand(true);
    }

    /**
     * Each FileFragment is told what to list by the int stored under "type"; the meaning of those
     * numbers lives in FileFragment. Tab position comes from the array order below, not the type
     * order. For example, index 0 has type 1, index 2 has type 4 and index 3 has type 3.
     */
    public final void setupViewPager() {
        FileFragment applicationFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        applicationFragment.setArguments(bundle);
        FileFragment videoFragment = new FileFragment();
        bundle = new Bundle();
        bundle.putInt("type", 4);
        videoFragment.setArguments(bundle);
        FileFragment audioFragment = new FileFragment();
        bundle = new Bundle();
        bundle.putInt("type", 3);
        audioFragment.setArguments(bundle);
        FileFragment documentFragment = new FileFragment();
        bundle = new Bundle();
        bundle.putInt("type", 5);
        documentFragment.setArguments(bundle);
        PictureFragment pictureFragment = new PictureFragment();
        bundle = new Bundle();
        bundle.putBoolean("continuation", true);
        pictureFragment.setArguments(bundle);
        // The titles passed to setTitles must stay in the same order as this array, six entries
        // each.
        fragments = new MvpFragment[]{applicationFragment, pictureFragment, videoFragment, audioFragment, documentFragment, new StorageFragment()};
        CustomFragmentStatePagerAdapter viewPagerAdapter = new CustomFragmentStatePagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerAdapter.setTitles(new String[]{
                getString(R.string.tab_app),
                getString(R.string.tab_picture),
                getString(R.string.tab_video),
                getString(R.string.tab_music),
                getString(R.string.tab_document),
                getString(R.string.tab_all_files)}
        );
        mViewPager.setAdapter(viewPagerAdapter);
        // With six pages, a limit of 5 keeps every other page alive from any position, so the
        // pager does not destroy pages as the user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        mTab.setViewPager(mViewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A RESULT_CHOOSE_FILES result makes this activity pass 101
        // on to its own caller and close, the same exit the send button takes.
        if (resultCode == SendActivity.RESULT_CHOOSE_FILES) {
            setResult(101);
            finish();
        }
    }

    /**
     * Delivered on the main thread; hides the send button whenever a ClearAllSelected event is
     * posted, whatever the map holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(ClearAllSelected event) {
        setSendViewVisibility(View.GONE);
    }

    /**
     * Ignores the event's contents and rereads the shared map: a non-empty fileInfoMap shows the
     * button and an empty one hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedNumUpdate(UpdateSelectedNum event) {
        setSendViewVisibility(AppContext.getInstance().fileInfoMap.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The scale animation runs only when the button was GONE and now changes. For example, GONE to
     * VISIBLE calls animateScale with 0.4f and 400, while VISIBLE to VISIBLE or VISIBLE to GONE
     * just sets the flag.
     */
    public final void setSendViewVisibility(int visibility) {
        int cur = mSendView.getVisibility();
        mSendView.setVisibility(visibility);
        if (cur != visibility) {
            if (cur == View.GONE) {
                AnimationUtils.animateScale(mSendView, 0.4f, 400);
            }
        }
    }

    public final void showSearchBar() {
        // Both showSearchBar and hideSearchBar set mReceiveView to GONE, so once onCreate hides
        // it, it is never shown again here.
        mReceiveView.setVisibility(View.GONE);
        mSearchEt.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.GONE);
        mBackIv.setVisibility(View.VISIBLE);
        // Focus is requested first because showSoftInput opens the keyboard for the view that has
        // focus.
        mSearchEt.requestFocus();
        final InputMethodManager imm = (InputMethodManager) mSearchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEt, 0);
    }

    public final void hideSearchBar() {
        mReceiveView.setVisibility(View.GONE);
        mSearchEt.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        mBackIv.setVisibility(View.GONE);
        // Here the InputMethodManager is null-checked before hiding the keyboard by the search
        // field's window token.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound fields are used right after super.onCreate, so they must be assigned by the
        // time it returns. setupViewPager fills fragments, which the text watcher and
        // onBackPressed index.
        setTitleText(getString(R.string.file_choose_more));
        setupViewPager();
        setupTabStrip();
        // Paired with the unregister in onDestroy; the two @Subscribe methods receive events only
        // between these calls.
        EventBus.getDefault().register(this);

        mReceiveView.setVisibility(View.GONE);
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
                // The pager index lines up with fragments because the adapter was built from that
                // array. Clearing the text in finish or onBackPressed also lands here and sends an
                // empty string.
                fragments[mViewPager.getCurrentItem()].showMessage(s.toString());
            }
        });
        // Sets the starting button state from selections that already exist when this screen
        // opens.
        setSendViewVisibility(AppContext.getInstance().fileInfoMap.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public ContextPresenter createPresenter() {
        return new ContextPresenter(this);
    }

    @OnClick
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.search_iv:
                // search_iv toggles the bar based on whether mSearchEt is currently visible.
                if (mSearchEt.getVisibility() != View.VISIBLE) {
                    showSearchBar();
                } else {
                    hideSearchBar();
                }
                break;
            case R.id.back_iv:
                hideSearchBar();
                break;
            case R.id.send_view:
                // With nothing selected, a long toast is shown and the activity stays open with no
                // result set.
                if (AppContext.getInstance().fileInfoMap.size() == 0) {
                    ToastUtils.showLongToast(getContext(), "请先选择要发送的文件");
                    return;
                }
                setResult(101);
                finish();
                break;
            case R.id.receive_view:
                startActivity(RadarScanActivity.class, new Bundle());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered while the activity is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finish() {
        // Whichever path calls finish, including the send button and onActivityResult, an open
        // search is cleared and closed first.
        if (mSearchEt.getVisibility() == View.VISIBLE) {
            mSearchEt.setText("");
            hideSearchBar();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A back press while search is open only clears and closes the search; the activity stays.
        if (mSearchEt.getVisibility() == View.VISIBLE) {
            mSearchEt.setText("");
            hideSearchBar();
        } else {
            // If any page reports isLazyLoadEnabled(), the press is consumed and the activity
            // stays open. super.onBackPressed runs only when every page returns false.
            for (MvpFragment fragment : fragments) {
                if (fragment.isLazyLoadEnabled())
                    return;
            }
            super.onBackPressed();
        }
    }
}
