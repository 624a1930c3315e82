/*
 * Marker view type that adds no methods to FragmentBaseView.
 */
package com.mm.switchphone.modules.main.view;

import com.mm.switchphone.base.FragmentBaseView;

public interface TransmitView extends FragmentBaseView {
}
