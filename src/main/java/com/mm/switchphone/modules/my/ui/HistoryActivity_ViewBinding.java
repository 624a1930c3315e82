/*
 * Binds HistoryActivity's views from the given root: the pager and the tab strip by type, and the
 * two delete buttons and edit_tv both as fields and as click sources. Each findRequired call
 * throws if its id is absent, and the quoted field name goes into the message. All three clicks
 * pass through a DebouncingOnClickListener to onViewClick, which then branches on the view id.
 * unbind does nothing, so the fields and listeners stay in place.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;
import com.mm.switchphone.widget.NoScrollViewPager;
import com.mm.switchphone.widget.PagerTabStrip;


public class HistoryActivity_ViewBinding implements Unbinder {
    @UiThread
    public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoScrollViewPager.class);
        target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", PagerTabStrip.class);
        View deleteRecordsView = Utils.findRequiredView(source, R.id.delete_records_tv, "field 'mDeleteRecordsView' and method 'onViewClick'");
        target.mDeleteRecordsView = deleteRecordsView;
        deleteRecordsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });

        View deleteRecordsAndFilesView = Utils.
                findRequiredView(source, R.id.delete_records_with_files_tv, "field 'mDeleteRecordsAndFilesView' and method 'onViewClick'");

        target.mDeleteRecordsAndFilesView = deleteRecordsAndFilesView;
        deleteRecordsAndFilesView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        View view = Utils.findRequiredView(source, R.id.edit_tv, "field 'mEditTv' and method 'onViewClick'");
        // edit_tv is looked up once as a plain View for the listener and cast to TextView for
        // mEditTv, so a view of another type there throws.
        target.mEditTv = Utils.castView(view, R.id.edit_tv, "field 'mEditTv'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
