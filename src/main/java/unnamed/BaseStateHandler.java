/*
 * Default WebSocket listener. It ignores received frames and completed handshakes, and it hands
 * out one shared ControlFrame as the handshake. It answers each handshake request with a new
 * DefaultHandshakeBuilder and echoes every sent frame back as a ResponseFrame.
 */
package unnamed;

/**
 * WebSocketListener 的基础实现，提供默认行为。
 */
public abstract class BaseStateHandler implements WebSocketListener {

    public ControlFrame state;

    @Override
    public void onFrame(WebSocketConnection conn, Frame frame) {

    }

    @Override
    public ControlFrame createHandshake(WebSocketConnection handshakeData) {
        // The frame is created on first use and kept, so every call returns the same instance.
        if (state == null) {
            state = new ControlFrame();
        }
        return state;
    }

    @Override
    public HandshakeBuilder respondToHandshake(WebSocketConnection client, HandshakeDraft request, ClientHandshake server) {
        return new DefaultHandshakeBuilder();
    }

    @Override
    public void onFrameSent(WebSocketConnection webSocket, Frame frame) {
        // The frame must be a ControlFrame; any other Frame type makes this cast throw.
        webSocket.sendFrame(new ResponseFrame(((ControlFrame) frame)));
    }

    @Override
    public void onHandshakeComplete(WebSocketConnection client, ClientHandshake handshake, ServerHandshake challenge) {

    }
}
