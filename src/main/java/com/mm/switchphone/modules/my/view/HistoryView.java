/*
 * Marker contract for the history screen; it adds nothing to BaseView.
 */
package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;

public interface HistoryView extends BaseView {
}
