package unnamed;

/**
 * Handle of a pending permission request: once disposed, its result is dropped.
 */
public class RequestDisposable {

    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
