/*
 * Checks web-client pairing before method handlers run, using one static pairing code; requests
 * other than /connect and /dissconnect pass unchecked. The first /connect with a code, while
 * ServerSocket.visitorToken is set, stores that code. It then posts a WebConnect event whose
 * callback clears the code and the token. A /dissconnect with the matching code clears both and
 * posts a disconnected event.
 */
package com.mm.switchphone.utils.webServer;

import android.text.TextUtils;

import com.mm.switchphone.model.WebConnect;
import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.MethodHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>描述：拦截器。</p>
 */
public class RestrictUserInterceptor implements HandlerInterceptor {
    /**
     * An empty code means no client is paired; this static value is shared across all requests and
     * reset by both disconnect paths.
     */
    public static String code="";
    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        if (handler instanceof MethodHandler) { // 方法级拦截。
            String path = request.getPath();
            if (path.equals("/connect")){
                String query = request.getQuery("code");
                if (TextUtils.isEmpty(code)&&query!=null){
                    if (TextUtils.isEmpty(ServerSocket.visitorToken))
                        throw new BasicException(200,"{\"state\":\"error\"}");
                    code=query;
                    EventBus.getDefault().post(new WebConnect(true, new ConnectCallback() {
                        @Override
                        public void disconnect() {
                            code="";
                            ServerSocket.visitorToken="";
                        }
                    }));
                }
                // Once a code is stored, /connect with a different or missing code gets the error
                // JSON; stored "ab" rejects query "cd" and accepts "ab".
                if (!code.equals(query))
                    throw new BasicException(200,"{\"state\":\"error\"}");
            }
            if (path.equals("/dissconnect")) {
                if (!code.equals(request.getQuery("code")))
                    throw new BasicException(200,"{\"state\":\"error\"}");
                if (!TextUtils.isEmpty(code)) {
                    code="";
                    ServerSocket.visitorToken="";
                    EventBus.getDefault().post(new WebConnect(false,null));
                }
            }
        }

        // Returning false lets every request reach its handler; rejection happens only by throwing
        // BasicException with status 200 and the error JSON.
        return false;
    }

    public interface ConnectCallback{
        void disconnect();
    }
}
