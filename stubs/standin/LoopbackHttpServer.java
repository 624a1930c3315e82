// Stand-in base: a tiny HTTP/1.1 server on 127.0.0.1 (one request per connection) for the outside
// services the app calls; subclasses answer the requests.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class LoopbackHttpServer {

    public static class Request {
        public String method;
        public String path;
        public String remoteAddress;
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
    }

    private ServerSocket serverSocket;

    /** Answers one request with a JSON body. */
    protected abstract String handle(Request request) throws IOException;

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket);
                } catch (IOException ignored) {
                    // closed, or the client went away
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        Request request = new Request();
        String[] line = readLine(in).split(" ");
        request.method = line[0];
        request.path = line[1];
        request.remoteAddress = socket.getInetAddress().getHostAddress();
        for (String header; !(header = readLine(in)).isEmpty(); ) {
            int colon = header.indexOf(':');
            request.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
        }
        String length = request.headers.get("content-length");
        if (length != null) {
            request.body = in.readNBytes(Integer.parseInt(length));
        }
        byte[] answer = handle(request).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }
}
