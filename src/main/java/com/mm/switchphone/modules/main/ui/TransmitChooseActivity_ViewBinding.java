/*
 * Binds TransmitChooseActivity's seven view fields from the inflated layout and sends clicks on
 * three of them to onViewClick. btn_next, search_iv and back_iv are each looked up once, cast to
 * their field type and then given the listener, so one view serves as both field and click target.
 * Every lookup is required, so an id absent from the layout, or a view of the wrong type, fails
 * during binding with the quoted text in the error.
 */
package com.mm.switchphone.modules.main.ui;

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


public class TransmitChooseActivity_ViewBinding implements Unbinder {
    @UiThread
    public TransmitChooseActivity_ViewBinding(final TransmitChooseActivity target, View source) {
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", PagerTabStrip.class);
        View view = Utils.findRequiredView(source, R.id.btn_next, "field 'mSendView' and method 'onViewClick'");
        target.mSendView = Utils.castView(view, R.id.btn_next, "field 'mSendView'", ImageView.class);
        // A fast second tap on next is dropped until the main thread re-enables clicks, so the
        // send or the dialog starts once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mSearchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchEt'", EditText.class);
        View view1 = Utils.findRequiredView(source, R.id.search_iv, "field 'mSearchIv' and method 'onViewClick'");
        target.mSearchIv = Utils.castView(view1, R.id.search_iv, "field 'mSearchIv'", ImageView.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.back_iv, "field 'mBackIv' and method 'onViewClick'");
        target.mBackIv = Utils.castView(view2, R.id.back_iv, "field 'mBackIv'", ImageView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * Nothing is released here, and the fields keep their views.
     */
    @Override
    public void unbind() {
    }
}
