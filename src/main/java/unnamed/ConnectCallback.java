/*
 * Callback that receives the outcome of a Wi-Fi connection attempt.
 */
package unnamed;

public interface ConnectCallback {
    void onResult(boolean success);

    void onError();
}
