/*
 * Serves the upload endpoint by taking one file from the multipart part named "files[]". That file
 * is passed, with the response and the request, to the host controller's upload. A request that is
 * not multipart, or that is multipart but lacks that part, is rejected with ParamMissingException
 * before the controller runs. On success the handler returns an ObjectView carrying null.
 */
package com.mm.switchphone.utils.webServer;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class ServerControllerUploadHandler extends MappingHandler {
  /**
   * The controller instance, cast to ServerController when upload is invoked.
   */
  private Object mHost;
  public ServerControllerUploadHandler(Object host, Mapping mapping, Addition addition,
      boolean isRest) {
    super(host, mapping, addition, isRest);
    this.mHost = host;
  }

  @Override
  public View handle(HttpRequest request, HttpResponse response) {
    View responseView = null;
    Context context = (Context) request.getAttribute("android.context");
    String path = request.getPath();
    HttpMethod method = request.getMethod();
    Object __temp = request.getAttribute("http.message.converter");
    MessageConverter converter = null;
    if (__temp != null && __temp instanceof MessageConverter) {
      converter = (MessageConverter) __temp;
    }
    MultipartRequest multipartRequest = null;
    if (request instanceof MultipartRequest) {
      multipartRequest = (MultipartRequest) request;
    }
    RequestBody messageBody = null;
    if (method.allowBody()) {
      messageBody = request.getBody();
    }
    java.util.Map<String, String> __pathVariables = getPathVariable(path);
    MultipartFile files;
    files = null;
    // multipartRequest is set only when the request object is a MultipartRequest. Any other
    // request leaves files null and fails the check below.
    if (multipartRequest != null) {
      // getFile yields a single MultipartFile for the name, so upload receives one file object per
      // request.
      files = multipartRequest.getFile("files[]");
    }
    if (files == null) {
      throw new ParamMissingException("files[]");
    }
    try {
      ((ServerController) mHost).upload(response, files, request);
      responseView = new ObjectView(true, null);
    } catch (Throwable e) {
      throw e;
    }
    return responseView;
  }
}
