/*
 * Shows a feedback form with text, a contact field and up to five images, each picked for one slot
 * at a time through the presenter's gallery picker. imagePaths runs parallel to imageViews, and
 * selectedIndex carries the tapped slot from the click to onActivityResult. On submit, device
 * details serialized with Gson are sent ahead of the text, together with either the OAID or, after
 * a phone-state permission request, the value of Misc.getImei. The submitting flag and the
 * progress bar stay set until onFeedbackSent or showToast resets them.
 */
package com.mm.switchphone.modules.my.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.my.model.PhoneInfo;
import com.mm.switchphone.utils.Misc;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHost;
import unnamed.FeedbackPresenter;
import unnamed.PermissionRequest;
import unnamed.ToastUtils;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements ActivityHost {
  public ProgressBar mProgressBar;
  public EditText feedback_content;
  public ImageView mImage1;
  public ImageView mImage2;
  public ImageView mImage3;
  public ImageView mImage4;
  public ImageView mImage5;
  public ImageView mRightIv;
  public EditText mContactEt;

  /**
   * Index i matches imagePaths[i] and the iv_add_pic_i view.
   */
  public ImageView[] imageViews;
  /**
   * Empty string marks an unused slot; submit skips such entries.
   */
  public String[] imagePaths = {"", "", "", "", ""};
  public int selectedIndex;

  public boolean submitting;

  @SuppressLint("CheckResult")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleText(getString(R.string.feedback));
    // ADJUST_PAN keeps the focused field visible above the keyboard by panning the window instead
    // of resizing the layout.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    // The array copies the field values at this moment, so the image views must already be bound
    // when super.onCreate returns.
    imageViews = new ImageView[]{mImage1, mImage2, mImage3, mImage4, mImage5};
    mRightIv.setImageResource(R.drawable.feedback_qq);
    mRightIv.setVisibility(View.VISIBLE);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  public boolean shouldFinishOnBack() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public AppCompatActivity getActivity() {
    return this;
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public FeedbackPresenter createPresenter() {
    return new FeedbackPresenter(this);
  }

  /**
   * Sends the feedback once. The submitting flag blocks repeat taps until onFeedbackSent or showToast
   * clears it.
   */
  public final void submit(String content) {
    if (submitting) {
      return;
    }
    submitting = true;
    mProgressBar.setVisibility(View.VISIBLE);
    // Collects only filled slots, in slot order, e.g. {"a", "", "b", "", ""} becomes [a, b].
    List<String> selectedPicList = new ArrayList<>();
    for (String path : imagePaths) {
      if (!TextUtils.isEmpty(path)) {
        selectedPicList.add(path);
      }
    }
    PhoneInfo phoneInfo = new PhoneInfo();
    phoneInfo.setCPU(Misc.getCpuName());
    phoneInfo.set手机品牌(Build.BRAND);
    phoneInfo.set＿51闪传(Misc.getVersion(this));
    phoneInfo.set手机型号(Build.MODEL);
    phoneInfo.set系统版本(Build.VERSION.RELEASE);
    // The sent text is the PhoneInfo JSON, a newline, then the trimmed user content.
    String info = new Gson().toJson(phoneInfo) +"\n"+ content;
    // With OAID support the send happens at once; otherwise the phone-state permission is
    // requested first.
    if (AppContext.isOaidSupported()){
      presenter.submitFeedback(AppContext.getOaid(), info, selectedPicList, mContactEt.getText().toString());
    }else {
      runOnUiThread(() -> {
        requestPermissionThenSend(info, selectedPicList);
      });
    }
  }

  private void requestPermissionThenSend(String info, List<String> selectedPicList) {
    new PermissionRequest(getActivity()).request(Manifest.permission.READ_PHONE_STATE)
      .subscribe(granted -> {
        sendFeedback(info, selectedPicList, granted);
      });
  }

  private void sendFeedback(String info, List<String> selectedPicList, Boolean granted) {
      if (granted) {
        presenter.submitFeedback(Misc.getImei(getContext()), info, selectedPicList, mContactEt.getText().toString());
      } else {
        // Nothing is sent: clear the busy state so the form can be sent again.
        submitting = false;
        mProgressBar.setVisibility(View.GONE);
      }
  }

  @Override
  public void finish() {
    // Deletes the picker's cache files on every finish, including the back path, so they do not
    // outlive the screen.
    PictureFileUtils.deleteAllCacheDirFile(this);
    super.finish();
  }

  @Override
  public void onFeedbackSent() {
    submitting = false;
    mProgressBar.setVisibility(View.GONE);
    feedback_content.setText("");
    mContactEt.setText("");
    imagePaths = new String[]{"", "", "", "", ""};
    for (int i = 0; i < imageViews.length; i++) {
      ImageView imageView = imageViews[i];
      // Slot 0 stays visible as the entry point; each later slot is hidden again until the slot
      // before it is filled.
      if (i != 0) {
        imageView.setVisibility(View.INVISIBLE);
      }
      imageView.setImageResource(R.drawable.ic_add_picture);
    }
    ToastUtils.showLongToast(this, getString(R.string.feedback_success));
  }

  @Override
  public void showToast(String msg) {
    submitting = false;
    mProgressBar.setVisibility(View.GONE);
    ToastUtils.showLongToast(this, TextUtils.isEmpty(msg) ? getString(R.string.feedback_fail) : msg);
  }

  public final void pickImage() {
    presenter.openGalleryPicker();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result of the picker's choose request is handled; a cancelled pick leaves
    // the slot unchanged.
    if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
      List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
      // The first picked item's compressed path is both shown and stored for the next submit.
      String path = images.get(0).getCompressPath();
      Glide.with(getContext())
        .load(path)
        .placeholder(R.drawable.ic_placeholder)
        .into(imageViews[selectedIndex]);
      imagePaths[selectedIndex] = path;
      // Reveals the next slot; e.g. filling slot 2 shows slot 3, while filling slot 4 reveals
      // nothing because 5 is not below the length 5.
      if (selectedIndex + 1 < imageViews.length) {
        imageViews[selectedIndex + 1].setVisibility(View.VISIBLE);
      }
    }
  }

  @OnClick
  public void onViewClick(View v) {
    switch (v.getId()) {
      case R.id.iv_add_pic_0:
        // The slot is stored before the picker opens, so the result lands in the tapped view.
        selectedIndex = 0;
        pickImage();
        break;
      case R.id.iv_add_pic_1:
        selectedIndex = 1;
        pickImage();
        break;
      case R.id.iv_add_pic_2:
        selectedIndex = 2;
        pickImage();
        break;
      case R.id.iv_add_pic_3:
        selectedIndex = 3;
        pickImage();
        break;
      case R.id.iv_add_pic_4:
        selectedIndex = 4;
        pickImage();
        break;
      case R.id.home_right_img:
        try {
          Intent intent = new Intent();
          intent.setData(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
          intent.setAction(Intent.ACTION_VIEW);
          startActivity(intent);
        } catch (Exception e) {
          // startActivity throws when no app handles the chat URI, and that case is shown as an
          // install prompt.
          ToastUtils.showShortToast(getContext(), getContext().getString(R.string.install_qq_first));
        }
        break;
      case R.id.feedback_submit_btn:
        // Whitespace-only text counts as empty and returns before submit, so submitting stays
        // false.
        String content = feedback_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
          ToastUtils.showLongToast(this, getString(R.string.please_enter_feedback));
          return;
        }
        submit(content);
        break;
    }
  }
}
