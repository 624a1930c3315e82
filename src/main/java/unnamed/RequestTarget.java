package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Gives presenters the hosting activity and its context.
 */
public interface RequestTarget {
    AppCompatActivity getActivity();

    Context getContext();
}
