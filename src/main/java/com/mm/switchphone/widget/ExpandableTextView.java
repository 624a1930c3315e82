package com.mm.switchphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one TextView (its first child) that is hidden while collapsed; toggle() folds it out or
 * back in. Starts collapsed.
 */
public class ExpandableTextView extends LinearLayout {

    private boolean collapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(GONE);
    }

    public void setText(CharSequence text) {
        ((TextView) getChildAt(0)).setText(text);
    }

    /**
     * Returns true when the text is collapsed after the call.
     */
    public boolean toggle() {
        collapsed = !collapsed;
        getChildAt(0).setVisibility(collapsed ? GONE : VISIBLE);
        return collapsed;
    }
}
