/*
 * Gives callers an Android context and its hosting AppCompat activity.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface HostContext {
    Context getContext();

    AppCompatActivity getActivity();
}
