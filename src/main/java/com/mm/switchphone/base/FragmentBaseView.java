/*
 * Fragment-side view contract that exposes only a Context to presenters.
 */
package com.mm.switchphone.base;

import android.content.Context;

public interface FragmentBaseView {

    Context getContext();

}
