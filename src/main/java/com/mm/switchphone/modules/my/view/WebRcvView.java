package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;

/**
 * 接收其他手机发过来的文件
 */
public interface WebRcvView extends BaseView {
}
