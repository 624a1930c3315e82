/*
 * Receive-screen view contract; it adds nothing to BaseView.
 */
package com.mm.switchphone.harmony;

import com.mm.switchphone.base.BaseView;

public interface ReceiveView extends BaseView {



}
