/*
 * Registers the five thumbnail routes with AndServer. For each of /thumbnail/file, /photo, /app,
 * /music and /video it builds a Mapping limited to GET. It pairs that Mapping with the handler
 * that forwards to the matching GetThumbController method. All handlers share the one controller
 * that getHost returns, and the framework reads the routes from getMappingMap.
 */
package com.mm.switchphone.utils.webServer;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>描述：GetThumbController控制器的适配器类。</p>
 */
public final class GetThumbControllerAdapter extends MappingAdapter {
    /**
     * One controller instance serves every route; GetThumbController has no fields, so sharing it
     * carries no per-request state.
     */
    private GetThumbController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;
    public GetThumbControllerAdapter() {
        this.mHost = new GetThumbController();
        // LinkedHashMap keeps the routes in the order they are registered here when the map is
        // iterated.
        this.mMappingMap=new LinkedHashMap<>();
        Mapping mapping = new Mapping();
        Path path = new Path();
        path.addRule("/thumbnail/file");
        mapping.setPath(path);
        Method method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        Addition addition = new Addition();
        this.mMappingMap.put(mapping, new GetThumbControllerGetFileIconHandler(this.mHost, mapping, addition, true));
        // Each route gets new Mapping, Path and Method objects, because the handler just stored
        // keeps a reference to the previous mapping and adding rules to it would alter that route
        // too.
        mapping = new Mapping();
        path = new Path();
        path.addRule("/thumbnail/photo");
        mapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        this.mMappingMap.put(mapping, new GetThumbControllerGetPhotoThumbByPathHandler(this.mHost, mapping, addition, true));
        mapping = new Mapping();
        path = new Path();
        path.addRule("/thumbnail/app");
        mapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        this.mMappingMap.put(mapping, new GetThumbControllerGetAppThumbByPathHandler(this.mHost, mapping, addition, true));
        mapping = new Mapping();
        path = new Path();
        path.addRule("/thumbnail/music");
        mapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        this.mMappingMap.put(mapping, new GetThumbControllerGetAudioThumbByPathHandler(this.mHost, mapping, addition, true));
        mapping = new Mapping();
        path = new Path();
        path.addRule("/thumbnail/video");
        mapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        this.mMappingMap.put(mapping, new GetThumbControllerGetMediaThumbByPathHandler(this.mHost, mapping, addition, true));
    }

    @Override
    public GetThumbController getHost() {
        return this.mHost;
    }

    @Override
    public Map<Mapping, RequestHandler> getMappingMap() {
        return this.mMappingMap;
    }
}
