/*
 * Gives access to an activity and a context, and receives progress as a speed string plus the
 * seconds remaining.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface ProgressCallback {
    AppCompatActivity getActivity();

    Context getContext();

    void onProgress(String speed, long remainingSeconds);
}
