/*
 * Screen contract for starting an update check and showing a version string.
 */
package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;

public interface AboutView extends BaseView {
   void checkUpdate();
   void setVersion(String version);
}
