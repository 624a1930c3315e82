/*
 * Callbacks for a WebSocket endpoint, each taking the connection as its first argument. They cover
 * building and answering the opening handshake and notices for handshake completion, open,
 * disconnect and close. There are also hooks for text and binary messages, for frames received or
 * sent, and for errors, plus a lookup of the peer's socket address.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract interface WebSocketListener
{
  public abstract HandshakeBuilder createHandshake(WebSocket conn);
  
  public abstract HandshakeResponse respondToHandshake(WebSocket conn, Draft draft, ClientHandshake handshake);

  public abstract void onHandshake(WebSocket conn, NamedObject handshake);

  public abstract void onHandshakeComplete(WebSocket conn, ClientHandshake handshake, NamedValue response);

  public abstract void onOpen(WebSocket conn);

  public abstract void onDisconnect(WebSocket conn, int code, String reason, boolean remote);
  
  public abstract void onTextMessage(WebSocket conn, String message);
  
  public abstract void onBinaryMessage(WebSocket conn, ByteBuffer blob);

  public abstract void onFrame(WebSocket conn, Frame frame);

  public abstract void onFrameSent(WebSocket conn, Frame frame);

  public abstract void onClose(WebSocket conn, int code, String reason, boolean remote);

  public abstract void onCloseRemote(WebSocket conn, int code, String reason);

  public abstract void onError(WebSocket conn, Exception e);

  public abstract InetSocketAddress getRemoteAddress(WebSocket conn);
}
