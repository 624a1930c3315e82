/*
 * Lets code reach a hosting screen's activity and context, show toasts, and report that feedback
 * was sent.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface ActivityHost {
    AppCompatActivity getActivity();
    void showToast(String message);
    void onFeedbackSent();
    Context getContext();
}
