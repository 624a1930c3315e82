/*
 * Bridges the GET dissconnect route to ServerController.disconnect. The JSON string that method
 * returns becomes the value of the returned REST view. The adapter gives this mapping a JSON
 * produce type, so the string goes out as the reply.
 */
package com.mm.switchphone.utils.webServer;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

public final class ServerControllerDisconnectHandler extends MappingHandler {

    /**
     * Held as Object and cast to ServerController when a request is handled; the adapter passes
     * its shared controller.
     */
    @SuppressWarnings("all")
    private Object mHost;

    @SuppressWarnings("all")
    public ServerControllerDisconnectHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        this.mHost = host;
    }

    /**
     * The body is read only when the request method allows one; this route is registered for GET.
     * Anything thrown by the controller propagates out of handle.
     */
    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object conv = request.getAttribute("http.message.converter");
        MessageConverter mMessageConverter = conv != null && conv instanceof MessageConverter ? (MessageConverter) conv : null;
        MultipartRequest mMultipartRequest = request instanceof MultipartRequest ? (MultipartRequest) request : null;
        if (method.allowBody()) {
            request.getBody();
        }
        Map<String, String> mPathVariable = getPathVariable(path);
        try {
            // disconnect sets the wildcard CORS header on the response and returns the success
            // JSON string, which becomes the view's value.
            Object result = ((ServerController) mHost).disconnect(response);
            return new ObjectView(true, result);
        } catch (Throwable t) {
            throw t;
        }
    }
}
