package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that gives its presenter an activity and a context.
 */
public interface RequestTarget {
    AppCompatActivity getActivity();

    Context getContext();
}
