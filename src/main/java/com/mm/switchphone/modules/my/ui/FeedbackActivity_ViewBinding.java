/*
 * Binds FeedbackActivity's text fields, progress bar and image views from the source view. It
 * routes clicks on the five add-picture slots, the right header image and the submit button to
 * onViewClick. Each required lookup throws if its id is missing or the view has the wrong type.
 */
package com.mm.switchphone.modules.my.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;


public class FeedbackActivity_ViewBinding implements Unbinder {
  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    View view;
    target.feedback_content = Utils.findRequiredViewAsType(source, R.id.feed_back_content_et, "field 'feedback_content'", EditText.class);
    target.mContactEt = Utils.findRequiredViewAsType(source, R.id.feed_back_contact_et, "field 'mContactEt'", EditText.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // findRequiredView followed by castView stores the slot as an ImageView and keeps the plain
    // View for attaching the listener; the same pair repeats for each slot.
    view = Utils.findRequiredView(source, R.id.iv_add_pic_0, "field 'mImage1' and method 'onViewClick'");
    target.mImage1 = Utils.castView(view, R.id.iv_add_pic_0, "field 'mImage1'", ImageView.class);
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so a quick double tap does not open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls the same method, which tells the source apart by view id.
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_pic_1, "field 'mImage2' and method 'onViewClick'");
    target.mImage2 = Utils.castView(view, R.id.iv_add_pic_1, "field 'mImage2'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_pic_2, "field 'mImage3' and method 'onViewClick'");
    target.mImage3 = Utils.castView(view, R.id.iv_add_pic_2, "field 'mImage3'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_pic_3, "field 'mImage4' and method 'onViewClick'");
    target.mImage4 = Utils.castView(view, R.id.iv_add_pic_3, "field 'mImage4'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_pic_4, "field 'mImage5' and method 'onViewClick'");
    target.mImage5 = Utils.castView(view, R.id.iv_add_pic_4, "field 'mImage5'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_right_img, "field 'mRightIv' and method 'onViewClick'");
    target.mRightIv = Utils.castView(view, R.id.home_right_img, "field 'mRightIv'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The submit button only gets a listener; no field keeps it.
    view = Utils.findRequiredView(source, R.id.feedback_submit_btn, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Unbinding clears no fields and removes no listeners, so the activity keeps its view
   * references.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
