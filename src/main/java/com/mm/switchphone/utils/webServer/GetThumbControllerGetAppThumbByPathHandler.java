/*
 * Route handler for GET /thumbnail/app. It reads the required filePath parameter and passes it to
 * the shared GetThumbController's getAppThumbByPath, which writes the icon straight into the
 * response. A missing or empty filePath throws ParamMissingException before the controller is
 * reached.
 */
package com.mm.switchphone.utils.webServer;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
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
import com.yanzhenjie.andserver.util.StringUtils;

/**
 * <p>描述：getAppThumbByPath方法的映射处理类。</p>
 */
public final class GetThumbControllerGetAppThumbByPathHandler extends MappingHandler {
    private Object mHost;

    public GetThumbControllerGetAppThumbByPathHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context)request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object converterAttribute = request.getAttribute("http.message.converter");
        MessageConverter converter;
        if (converterAttribute != null && converterAttribute instanceof MessageConverter) {
            converter = (MessageConverter)converterAttribute;
        }

        MultipartRequest multipartRequest;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest)request;
        }

        // The body is read only for methods that allow one; this route is registered for GET only.
        if (method.allowBody()) {
            request.getBody();
        }

        this.getPathVariable(path);
        // The value is passed on unchanged; getAppThumbByPath URL-decodes it before building the
        // File.
        String parameter = request.getParameter("filePath");
        if (StringUtils.isEmpty(parameter)) {
            throw new ParamMissingException("filePath");
        } else {
            String filePath;
            try {
                filePath = String.valueOf(parameter);
            } catch (Throwable e) {
                throw new ParamValidateException(e);
            }

            try {
                ((GetThumbController)this.mHost).getAppThumbByPath(response, filePath);
                // The view carries no object, because the image is already set on the response;
                // true matches the isRest flag the adapter passes.
                return new ObjectView(true, null);
            } catch (Throwable e) {
                throw e;
            }
        }
    }
}
