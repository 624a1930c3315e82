package com.mm.switchphone.widget;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mm.switchphone.utils.SharedPreferencesUtils;

/**
 * Easy install: while the user has it on ("InstallAccessibilityOn"), taps the buttons of the system
 * package installer so that a received APK installs without further taps.
 */
public class InstallAccessibilityService extends AccessibilityService {

    private static final String[] BUTTONS = {"Install", "Next", "Done", "安装", "下一步", "完成"};

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!SharedPreferencesUtils.getInstance().getBoolean("InstallAccessibilityOn", true)) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        for (String text : BUTTONS) {
            for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
                if (node.isClickable() && node.isEnabled()) {
                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
