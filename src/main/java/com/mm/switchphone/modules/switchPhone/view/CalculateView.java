/*
 * View callback receiving a formatted speed string and a remaining amount.
 */
package com.mm.switchphone.modules.switchPhone.view;

import com.mm.switchphone.base.BaseView;

public interface CalculateView extends BaseView {
    void updateSpeed(String speed, long remain);
}
