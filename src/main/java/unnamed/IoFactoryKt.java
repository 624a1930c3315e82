/*
 * Static entry points that pass each call straight on, either to PlatformFactory (buffering a sink
 * or source, and a discarding sink) or to OkioPlatform (sources and sinks over files, streams and
 * sockets, plus the assertion check).
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class IoFactoryKt {
    public static final BufferedSink bufferSink(Sink sink) {
        return PlatformFactory.bufferSink(sink);
    }

    public static final BufferedSource bufferSource(Source source) {
        return PlatformFactory.bufferSource(source);
    }

    public static final Sink blackholeSink() {
        return PlatformFactory.blackholeSink();
    }

    public static final boolean isAndroidAssertion(AssertionError error) {
        return OkioPlatform.isAndroidAssertion(error);
    }

    /**
     * Any IOException thrown by OkioPlatform reaches the caller unchanged.
     */
    public static final Sink socketSink(Socket socket) throws IOException {
        return OkioPlatform.socketSink(socket);
    }

    public static final Source sourceOf(File file) {
        return OkioPlatform.sourceOf(file);
    }

    public static final Source streamSource(InputStream input) {
        return OkioPlatform.streamSource(input);
    }

    public static final Source socketSource(Socket socket) throws IOException {
        return OkioPlatform.socketSource(socket);
    }
}
