package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that ImeiPermissionPresenter asks for a context and an activity.
 */
public interface ImeiPermissionView {
    Context getContext();

    AppCompatActivity getActivity();
}
