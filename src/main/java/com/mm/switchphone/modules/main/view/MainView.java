/*
 * Marker view type that adds no methods to BaseView.
 */
package com.mm.switchphone.modules.main.view;

import com.mm.switchphone.base.BaseView;

public interface MainView extends BaseView {
}
