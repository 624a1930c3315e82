/*
 * Screen contract notified of feedback success, or of failure with a message.
 */
package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;

/**
 * 反馈页面
 */
public interface FeedBackView extends BaseView {
    void onFeedBackSucess();
    void onFeeBackFail(String msg);
}
