/*
 * Empty view contract; it adds nothing to the base view.
 */
package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;

public interface DirView extends BaseView {
}
