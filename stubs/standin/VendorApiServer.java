// Stand-in for the vendor's HTTP API (system property switchphone.api): version check, feedback,
// device-id report and web pairing (set-ip). It checks the signatures the app sends, keeps what it
// receives for a test to read, and answers in the API's JSON shapes.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorApiServer extends LoopbackHttpServer {

    /** Feedback from one user id within this many milliseconds of the last one is refused. */
    public long feedbackInterval = 60_000;

    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    /** Sizes of the pictures of each feedback, by part name ("pic[0]" ...). */
    public final List<Map<String, Integer>> feedbackPictures = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> deviceReports = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> pairings = Collections.synchronizedMap(new HashMap<>());

    private final String key;
    private final Map<String, Long> lastFeedback = new HashMap<>();
    private JSONObject release = new JSONObject();

    public VendorApiServer(String key) {
        this.key = key;
    }

    /** The newest release that /api/versions describes. */
    public void publish(int versionCode, String version, String content, String downUrl, String apkMd5, String channel, boolean mustUpdate) throws JSONException {
        release = new JSONObject().put("versioncode", String.valueOf(versionCode)).put("version", version)
                .put("content", content).put("down_url", downUrl).put("apk_md5", apkMd5)
                .put("channel", channel).put("mustupdate", mustUpdate ? 1 : 0);
    }

    @Override
    protected synchronized String handle(Request request) throws IOException {
        try {
            switch (request.path) {
                case "/api/versions":
                    return versions(form(request));
                case "/api/other/feedback":
                    return feedback(request);
                case "/api/other/imei":
                    return imei(form(request));
                case "/api/sc/setip":
                    return setIp(form(request));
                default:
                    return new JSONObject().put("error", 404).put("message", "no such api").toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String versions(Map<String, String> f) throws JSONException {
        if (!signed("name=" + f.get("name") + "&timestamp=" + f.get("timestamp"), f.get("sign"))) {
            return new JSONObject().put("message", "sign error").toString();
        }
        return new JSONObject().put("message", "ok").put("data", new JSONObject().put("result", release)).toString();
    }

    private String feedback(Request request) throws JSONException {
        Map<String, Integer> pictures = new LinkedHashMap<>();
        Map<String, String> f = multipart(request, pictures);
        String contact = f.get("contact");
        String signed = (contact == null || contact.isEmpty() ? "" : "contact=" + contact + "&") + "message=" + f.get("message")
                + "&timestamp=" + f.get("timestamp") + "&typeid=" + f.get("typeid") + "&userid=" + f.get("userid");
        if (!signed(signed, f.get("sign"))) {
            return new JSONObject().put("error", 1001).put("message", "sign error").toString();
        }
        Long last = lastFeedback.get(f.get("userid"));
        long now = System.currentTimeMillis();
        if (last != null && now - last < feedbackInterval) {
            return new JSONObject().put("error", 6002).put("message", "too frequent").toString();
        }
        lastFeedback.put(f.get("userid"), now);
        feedbacks.add(f);
        feedbackPictures.add(pictures);
        return new JSONObject().put("error", 0).put("message", "ok").toString();
    }

    private String imei(Map<String, String> f) throws JSONException {
        if (!signed("appname=" + f.get("appname") + "&channel=" + f.get("channel") + "&imei=" + f.get("imei")
                + "&timestamp=" + f.get("timestamp"), f.get("sign"))) {
            return new JSONObject().put("message", "sign error").toString();
        }
        deviceReports.add(f);
        return new JSONObject().put("message", "ok").toString();
    }

    private String setIp(Map<String, String> f) throws JSONException {
        pairings.put(f.get("code"), f.get("ip") + ":" + f.get("port"));
        return new JSONObject().put("error", "0").put("data", new JSONObject().put("result", "ok")).toString();
    }

    private boolean signed(String text, String sign) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + "&key=" + key).getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(Request request) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Text parts go into the result, file parts into files (their sizes). */
    private static Map<String, String> multipart(Request request, Map<String, Integer> files) {
        Map<String, String> fields = new HashMap<>();
        String type = request.headers.get("content-type");
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with "--boundary"; a leading CRLF makes every delimiter look the same.
        byte[] body = new ByteArrayOutputStream() {{ write('\r'); write('\n'); writeBytes(request.body); }}.toByteArray();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int end = indexOf(body, delimiter, partStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            int valueStart = headerEnd + 4;
            if (headers.contains("filename=")) {
                files.put(name, end - valueStart);
            } else {
                fields.put(name, new String(body, valueStart, end - valueStart, StandardCharsets.UTF_8));
            }
            start = end;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
