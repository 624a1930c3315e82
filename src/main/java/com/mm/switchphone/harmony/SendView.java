/*
 * View contract for SendPresenter, adding nothing to BaseView.
 */
package com.mm.switchphone.harmony;

import com.mm.switchphone.base.BaseView;

public interface SendView extends BaseView {}
