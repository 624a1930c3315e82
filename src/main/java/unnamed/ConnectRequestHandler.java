/*
 * Keeps a single web-connect session for the HTTP server, held in the static connectCode shared by
 * all requests. On /connect, the first request that carries a "code" cookie claims the session, as
 * long as AppConfig.webConnectToken is set, and a WebConnect(true, listener) event is posted on
 * EventBus. After that, only requests with the same cookie pass. On /dissconnect, a matching
 * cookie clears the code and the token and posts WebConnect(false, null). A rejection is thrown as
 * a BasicException that carries an error JSON body.
 */
package unnamed;

import android.text.TextUtils;

import com.mm.switchphone.model.WebConnect;
import com.yanzhenjie.andserver.error.BasicException;

import org.greenrobot.eventbus.EventBus;

public class ConnectRequestHandler implements RequestFilter2 {

    public static String connectCode = "";

    @Override
    public boolean handle(HttpRequest2 req, HttpResponse response, RequestHandler handler) {
        if (handler instanceof RequestMessage) {
            String path = req.getPath();

            // With no session held and a null cookie, "".equals(null) is false, so the request is
            // rejected.
            if (path.equals("/connect")) {
                String code = req.getCookie("code");
                if (TextUtils.isEmpty(connectCode) && code != null){
                    if (TextUtils.isEmpty(AppConfig.webConnectToken)){
                        throw new BasicException(200, "{\"state\":\"error\"}");
                    } else {
                        connectCode = code;
                        // The listener lets the event's receiver end the session later by clearing
                        // the same two values that /dissconnect clears.
                        EventBus.getDefault().post(new WebConnect(true, new DisconnectListener() {
                            @Override
                            public void disconnect() {
                                connectCode = "";
                                AppConfig.webConnectToken = "";
                            }
                        }));
                    }
                }
                // This runs after the claim, so the claiming request passes and a later request
                // with a different code fails.
                if (!connectCode.equals(code)){
                    throw new BasicException(200, "{\"state\":\"error\"}");
                }
            }

            if (path.equals("/dissconnect")) {
                if (!connectCode.equals(req.getCookie("code"))){
                    throw new BasicException(200, "{\"state\":\"error\"}");
                }
                if (!TextUtils.isEmpty(connectCode)) {
                    connectCode = "";
                    AppConfig.webConnectToken = "";
                    EventBus.getDefault().post(new WebConnect(false, null));
                }
            }
        }
        // Every path that does not throw returns false.
        return false;
    }

    public interface DisconnectListener{
        void disconnect();
    }
}
