/*
 * Applies settings to a given SSLServerSocket; it has the same shape as SslSocketCallback but no
 * nullness annotation.
 */
package unnamed;

import javax.net.ssl.SSLServerSocket;

public interface SslSocketConfigurer {

    void configure(SSLServerSocket socket);
}
