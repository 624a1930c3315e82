package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * View contract giving a presenter an activity, a context and a loading switch.
 */
public interface ContextHost {
    AppCompatActivity getActivity();

    Context getContext();

    void setLoading(boolean loading);
}
