package com.mm.switchphone.utils;

/**
 * Implemented by fragments that can consume a back press themselves.
 */
public interface FragmentBackHandler {
    /**
     * Fragment处理back按钮
     *
     * @return 是否处理了 back 事件, true:进行了处理 false:没有处理
     */
    boolean onBackPressed();
}
