// Stand-in for the public IP lookup service (GET /json/?fields=query,city): answers with the
// caller's address as this server sees it and the city it was given.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLookupServer extends LoopbackHttpServer {

    private final String city;

    public IpLookupServer(String city) {
        this.city = city;
    }

    @Override
    protected String handle(Request request) {
        try {
            if (!request.path.startsWith("/json/")) {
                return new JSONObject().put("status", "fail").put("message", "invalid query").toString();
            }
            return new JSONObject().put("query", request.remoteAddress).put("city", city).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
