/*
 * Response interceptor that adds a Server header holding the configured name.
 */
package unnamed;

public class ServerHeaderInterceptor implements ResponseInterceptor {
    public final String serverName;

    public ServerHeaderInterceptor(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public void process(Message2 response, Attributes attributes) {
        Args.notNull(response, "HTTP response");
        // An existing Server header is left as it is, and a null name adds nothing.
        if (!response.containsHeader("Server") && this.serverName != null) {
            response.addHeader("Server", this.serverName);
        }
    }

}
