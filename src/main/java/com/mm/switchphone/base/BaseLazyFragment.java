/*
 * Base fragment that defers page set-up to onInitView and adds shortcuts that open an activity by
 * its class, optionally with a Bundle of extras.
 */
package com.mm.switchphone.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * onInitView runs once, the first time the page is resumed, that is when it first shows.
 */
public abstract class BaseLazyFragment extends Fragment {

    private boolean initialized;

    public void onInitView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            onInitView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag means a view rebuilt after this runs onInitView again on its next
        // resume, instead of staying uninitialized.
        initialized = false;
    }

    public void startActivity(final Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(final Class<?> cls, final Bundle bundle) {
        final Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
