/*
 * Checks runtime permissions and hands one boolean to a callback. request() stores the names and
 * must come before subscribe(). subscribe() answers at once when all are held or the context is
 * not a FragmentActivity. Otherwise it adds a view-less RequestFragment that asks the system. The
 * fragment ANDs the results, removes itself and passes the answer through a wrapper that drops it
 * once the returned RequestDisposable is disposed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for runtime permissions and reports once whether all were granted. The ask runs through a
 * fragment without a view that the activity hosts.
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";

    private final Context context;
    /**
     * Without a call to request(), this empty array makes subscribe() report true without asking.
     */
    private String[] permissions = new String[0];

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionRequest request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RequestDisposable subscribe(Consumer<Boolean> callback) {
        RequestDisposable disposable = new RequestDisposable();
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        // A context that is not a FragmentActivity cannot host the fragment, so it gets the
        // current state with no prompt, for example false when one of two permissions is missing.
        if (granted || !(context instanceof FragmentActivity)) {
            callback.accept(granted);
            return disposable;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = allGranted -> {
            if (!disposable.isDisposed()) {
                callback.accept(allGranted);
            }
        };
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return disposable;
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        Consumer<Boolean> callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These fields are set only by subscribe(), so a fragment the system recreates on its
            // own has null permissions and asks nothing.
            if (permissions == null) {
                return;
            }
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // An empty results array, as when the prompt is cancelled, counts as not granted;
            // otherwise every entry must be PERMISSION_GRANTED.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.accept(granted);
        }
    }
}
