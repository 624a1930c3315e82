/*
 * Screen methods a presenter calls: context, activity, toasts and hiding progress.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface PresenterView {
    Context getContext();
    void hideProgress();
    void showToast(String s);
    AppCompatActivity getActivity();
}
