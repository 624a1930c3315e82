/*
 * A callback that receives a non-null SSLServerSocket to apply settings to.
 */
package unnamed;

import androidx.annotation.NonNull;

import javax.net.ssl.SSLServerSocket;

public interface SslSocketCallback {
    void configure(@NonNull SSLServerSocket socket);
}
