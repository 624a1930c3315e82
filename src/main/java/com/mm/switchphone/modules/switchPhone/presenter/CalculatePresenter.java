/*
 * Turns repeated progress reports into a transfer speed and a remaining-time estimate, recomputing
 * at most about once per second and pushing results to the attached view.
 */
package com.mm.switchphone.modules.switchPhone.presenter;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.switchPhone.view.CalculateView;
import unnamed.FileUtils;

public class CalculatePresenter extends BasePresenterImpl<CalculateView> {
    private long mLastTime;
    private long mLastLen;

    public CalculatePresenter(CalculateView view) {
        attachView(view);
    }

    //计算传输速度和剩余时间
    public void calculateSpeed(long alreadyReceived, long totalLength) {
        long nowTime = System.currentTimeMillis();
        // A zero last time means no sample has been taken yet, so the first call only records a
        // baseline.
        if (mLastTime != 0) {
            long dTime = nowTime - mLastTime;
            if (dTime > 1000) {
                long dLen = alreadyReceived - mLastLen;
                // Bytes per second; e.g. 3,000,000 bytes in 1500 ms gives 2,000,000, and
                // 10,000,000 bytes left then gives 5 seconds remaining.
                long speed = dLen * 1000 / dTime;
                String spd = FileUtils.formatFileSize(speed);
                long remainLen = totalLength - alreadyReceived;
                // With no progress the view is not updated, which avoids dividing by zero, but the
                // baseline still moves forward.
                if (speed != 0) {
                    view.updateSpeed(spd + "/s", remainLen / speed);
                }
                mLastTime = nowTime;
                mLastLen = alreadyReceived;
            }
        } else {
            mLastTime = nowTime;
            mLastLen = alreadyReceived;
        }
    }
}
