package com.mm.switchphone.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.mm.switchphone.R;

import unnamed.StatusBarUtils;

/**
 * Subclasses supply the presenter, layout and back behavior, and onCreate wires them in a fixed
 * order.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {

  public P presenter;

  public abstract P createPresenter();

  public abstract Context getContext();

  public abstract int getLayoutId();

  /**
   * The back view finishes the activity only when shouldFinishOnBack returns true.
   */
  private void onBackClick(final View view) {
    if (shouldFinishOnBack()) {
      finish();
    }
  }

  /**
   * Does nothing if the layout has no menu_back view. Lookup errors are printed, not thrown.
   */
  public final void initBackButton() {
    try {
      ImageView backView = findViewById(R.id.menu_back);
      if (backView != null) {
        backView.setColorFilter(Color.parseColor("#B9CAEB"));
        backView.setOnClickListener(view -> onBackClick(view));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setTransparentStatusBar() {
    StatusBarUtils.setColor(this, Color.WHITE);
  }

  public void setTitleText(String text) {
    TextView title = findViewById(R.id.menu_title);
    if (title == null) {
      return;
    }
    title.setText(text);
  }

  public abstract boolean shouldFinishOnBack();

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    // The presenter is created before super.onCreate, so it exists before any view is bound.
    presenter = createPresenter();
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // 保持屏幕高亮
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setTransparentStatusBar();
    // The layout must be set before ButterKnife binding and the back-button lookup, because both
    // search it.
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    initBackButton();
  }

  @Override
  public void onDestroy() {
    // Clears the keep-screen-on flag that onCreate added.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Home is routed through onBackPressed and then still passed to super.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void startActivity(final Class<?> cls) {
    startActivity(cls, null);
  }

  /**
   * A null bundle starts the activity with no extras.
   */
  public void startActivityForResult(final Class<?> cls, final Bundle bundle, int code) {
    final Intent intent = new Intent();
    intent.setClass(this, cls);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivityForResult(intent, code);
  }

  public void startActivity(final Class<?> cls, final Bundle bundle) {
    final Intent intent = new Intent();
    intent.setClass(this, cls);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    startActivity(intent);
  }
}
