/*
 * Binds TransmitActivity's views. The constructor finds view_pager, pager_tab_strip, search_et and
 * title_tv as typed fields. It stores send_view, search_iv, back_iv and receive_view and attaches
 * a debounced listener to each, all forwarding to the single onViewClick handler that switches on
 * the view id. Every lookup is required, so a missing or wrongly typed view throws during
 * construction, and unbind() clears nothing.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.mm.switchphone.R;
import com.mm.switchphone.widget.PagerTabStrip;


public class TransmitActivity_ViewBinding implements Unbinder {
    @UiThread
    public TransmitActivity_ViewBinding(final TransmitActivity target, View source) {
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTab = Utils.findRequiredViewAsType(source, R.id.pager_tab_strip, "field 'mTab'", PagerTabStrip.class);
        // send_view is found once and cast to ImageView for the field, and the uncast view
        // receives the listener. Its description names both uses for the missing-view error.
        View view = Utils.findRequiredView(source, R.id.send_view, "field 'mSendView' and method 'onViewClick'");
        target.mSendView = Utils.castView(view, R.id.send_view, "field 'mSendView'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mSearchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.search_iv, "field 'mSearchIv' and method 'onViewClick'");
        target.mSearchIv = Utils.castView(view, R.id.search_iv, "field 'mSearchIv'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_iv, "field 'mBackIv' and method 'onViewClick'");
        target.mBackIv = Utils.castView(view, R.id.back_iv, "field 'mBackIv'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.receive_view, "field 'mReceiveView' and method 'onViewClick'");
        // receive_view is kept as a plain View, so no cast happens and any view type with this id
        // is accepted.
        target.mReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
