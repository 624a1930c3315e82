package com.mm.switchphone.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that Android 5.0/5.1 can inflate inside an AppCompat activity: there it is given a
 * plain configuration context instead of the activity's.
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(fixedContext(context), attrs);
    }

    private static Context fixedContext(Context context) {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
