package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static forwarding functions. Each passes its argument straight to PlatformFactory or
 * OkioPlatform, and any exception from those propagates unchanged.
 */
public final class IoFactoryKt {
    public static final BufferedSink bufferSink(Sink $this$bufferSink) {
        return PlatformFactory.bufferSink($this$bufferSink);
    }

    public static final BufferedSource bufferSource(Source $this$bufferSource) {
        return PlatformFactory.bufferSource($this$bufferSource);
    }

    public static final Sink blackholeSink() {
        return PlatformFactory.blackholeSink();
    }

    public static final boolean isAndroidAssertion(AssertionError $this$isAndroidAssertion) {
        return OkioPlatform.isAndroidAssertion($this$isAndroidAssertion);
    }

    /**
     * Declares IOException because the socket-based delegates may throw it.
     */
    public static final Sink socketSink(Socket $this$socketSink) throws IOException {
        return OkioPlatform.socketSink($this$socketSink);
    }

    public static final Source sourceOf(File $this$source) {
        return OkioPlatform.sourceOf($this$source);
    }

    public static final Source streamSource(InputStream $this$source) {
        return OkioPlatform.streamSource($this$source);
    }

    public static final Source socketSource(Socket $this$socketSource) throws IOException {
        return OkioPlatform.socketSource($this$socketSource);
    }
}
