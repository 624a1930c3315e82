/*
 * Binds the six view fields of ReceiveHarActivity to views found by ID, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view. The two-argument
 * constructor does the lookups, and unbind sets every field back to null.
 */
package com.mm.switchphone.harmony;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.mm.switchphone.R;

import butterknife.internal.Utils;

public final class ReceiveHarActivity_ViewBinding implements Unbinder {
  private ReceiveHarActivity target;

  @UiThread
  public ReceiveHarActivity_ViewBinding(ReceiveHarActivity target) {
    // The decor view holds the whole window, so every ID can be found from it; it must be called
    // after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  public void unbind() {
    ReceiveHarActivity target = this.target;
    // The target is set to null before the fields are cleared, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receiveScroll = null;
    target.loadingView = null;
    target.qrCodeImage = null;
    target.qrcodeView = null;
    target.wifiNameText = null;
    target.receiveList = null;
  }

  @UiThread
  public ReceiveHarActivity_ViewBinding(ReceiveHarActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not of the expected type.
    target.receiveScroll = Utils.findRequiredViewAsType(source, R.id.receive_scroll, "field 'receiveScroll'", ScrollView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.qrCodeImage = Utils.findRequiredViewAsType(source, R.id.qr_code_image, "field 'qrCodeImage'", ImageView.class);
    target.qrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'qrcodeView'", LinearLayout.class);
    target.wifiNameText = Utils.findRequiredViewAsType(source, R.id.wifi_name_text, "field 'wifiNameText'", TextView.class);
    target.receiveList = Utils.findRequiredViewAsType(source, R.id.receive_list, "field 'receiveList'", LinearLayout.class);
  }
}
