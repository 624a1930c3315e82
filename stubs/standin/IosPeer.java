// Stand-in for an iPhone running the app (another program): a TCP client of the Android phone's server on port
// 8003 that speaks ServerThread's iOS framing, to receive files from the Android phone and to send files to it.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class IosPeer implements Closeable {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    /** Connects to host:8003 and sends the iPhone's device line. */
    public IosPeer(String host, String name) throws IOException, JSONException {
        socket = new Socket(host, 8003);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        writeLine(new JSONObject().put("model", "iPhone").put("phoneType", "ios").put("phoneName", name).toString());
    }

    /** One line from the Android phone (its device line first), without the line end. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }

    /**
     * One batch from the Android phone: the list head (Size JSON padded with 'a' to 1024 bytes), the list
     * JSON (filelistMB bytes), then per file but contacts (type 7) its head (IosHead JSON padded to 1024
     * bytes) and cavity bytes. Returns the file contents by file name.
     */
    public Map<String, byte[]> receiveBatch() throws IOException, JSONException {
        byte[] list = new byte[(int) new JSONObject(head()).getLong("filelistMB")];
        in.readFully(list);
        JSONArray files = new JSONArray(new String(list, StandardCharsets.UTF_8));
        Map<String, byte[]> received = new LinkedHashMap<>();
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getInt("fileType") == 7) continue;
            JSONObject head = new JSONObject(head());
            byte[] data = new byte[(int) head.getLong("cavity")];
            in.readFully(data);
            received.put(head.getString("filename"), data);
        }
        return received;
    }

    private String head() throws IOException {
        byte[] head = new byte[1024];
        in.readFully(head);
        String text = new String(head, StandardCharsets.UTF_8);
        return text.substring(0, text.lastIndexOf('}') + 1);
    }

    /**
     * Sends files of one type as the iPhone app does: a blank category line, the FileInfoMini list line,
     * then the bytes of each file in list order.
     */
    public void sendBatch(int fileType, Map<String, byte[]> files) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            list.put(new JSONObject().put("name", file.getKey()).put("size", file.getValue().length)
                    .put("content", "").put("fileType", fileType).put("random", "").put("progress", 0));
        }
        writeLine(" ");
        writeLine(list.toString());
        for (byte[] data : files.values()) {
            out.write(data);
        }
        out.flush();
    }

    private void writeLine(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
