/*
 * Fragment view that MyPresenter updates on the main thread with the public IP address.
 */
package com.mm.switchphone.modules.main.view;

import com.mm.switchphone.base.FragmentBaseView;

public interface MyView extends FragmentBaseView {
    void setIp(String ip);
}
