/*
 * Creates a SocketSession for an accepted socket from one stored config plus optional size
 * calculators and parser and writer factories. Each session takes its buffer size, fragment size
 * hint and message constraints from the config. The decoder and encoder for each session come from
 * ConnectionSupport calls made for that session. All sessions from one factory share the same
 * calculator and factory references. Each session is bound to its socket before it is returned.
 * The shorter constructors pass null for every argument they do not take.
 */
package unnamed;

import java.net.Socket;

/**
 * Factory of {@link SocketSession}.
 */
public class SocketSessionFactory implements SessionFactory<SocketSession> {

    /**
     * Shared instance with the default socket config and null size calculators and factories.
     */
    public static final SocketSessionFactory DEFAULT = new SocketSessionFactory();

    /**
     * Never null after construction, because a null argument is replaced by SocketConfig.DEFAULT.
     */
    public final SocketConfig config;
    public final SizeCalculator requestSizeCalculator;
    public final SizeCalculator responseSizeCalculator;
    public final RequestFactory<FileSource> requestParserFactory;
    public final ResponseWriterFactory<Message2> responseWriterFactory;

    /**
     * Default constructor.
     */
    public SocketSessionFactory() {
        this(null, null, null, null, null);
    }

    public SocketSessionFactory(SocketConfig socketConfig) {
        this(socketConfig, null, null, null, null);
    }


    /**
     * Only socketConfig gets a fallback, to SocketConfig.DEFAULT. The size calculators and
     * factories are stored as given, including null.
     */
    public SocketSessionFactory(
            final SocketConfig socketConfig,
            SizeCalculator requestSizeCalculator, SizeCalculator responseSizeCalculator,
            RequestFactory<FileSource> requestParserFactory,
            ResponseWriterFactory<Message2> responseWriterFactory) {
        super();
        this.config = socketConfig != null ? socketConfig : SocketConfig.DEFAULT;
        this.requestSizeCalculator = requestSizeCalculator;
        this.responseSizeCalculator = responseSizeCalculator;
        this.requestParserFactory = requestParserFactory;
        this.responseWriterFactory = responseWriterFactory;
    }

    @Override
    public SocketSession createSession(Socket socket) {
        // The ConnectionSupport decoder and encoder calls are made once for every session created,
        // using the current config.
        SocketSession session = new SocketSession(
                this.config.getBufferSize(),
                this.config.getFragmentSizeHint(),
                ConnectionSupport.createDecoder(this.config),
                ConnectionSupport.createEncoder(this.config),
                this.config.getMessageConstraints(),
                this.requestSizeCalculator,
                this.responseSizeCalculator,
                this.requestParserFactory,
                this.responseWriterFactory);
        // The session is bound to the socket here, so callers only ever receive a session already
        // attached to its socket.
        session.bind(socket);
        return session;
    }

}
