/*
 * Routes the web client's HTTP requests to one shared ServerController. The constructor builds
 * eight Mapping entries. Each pairs a path rule and an HTTP method, and for some a JSON or
 * octet-stream produce type, with a handler bound to that controller. The two overrides expose the
 * table and the host to the MappingAdapter base. Every handler shares mHost, so controller state
 * such as the upload record and the cached media totals carries over between requests and across
 * routes.
 */
package com.mm.switchphone.utils.webServer;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ServerControllerAdapter extends MappingAdapter {

    /**
     * The only controller instance; each handler below receives this same object.
     */
    private ServerController mHost = new ServerController();
    /**
     * Insertion-ordered, so iterating the table follows the order in which routes are registered
     * here.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public ServerControllerAdapter() {
        super();
        Mapping mapping0 = new Mapping();
        Path path0 = new Path();
        // The connect path is bound to ServerControllerHeartBeatHandler; there is no separate
        // connect handler.
        path0.addRule("//connect");
        mapping0.setPath(path0);
        Method method0 = new Method();
        method0.addRule("GET");
        mapping0.setMethod(method0);
        Mime produce0 = new Mime();
        produce0.addRule("application/json; charset=utf-8");
        mapping0.setProduce(produce0);
        final Addition addition0 = new Addition();
        mMappingMap.put(mapping0, new ServerControllerHeartBeatHandler(mHost, mapping0, addition0, true));
        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        // Path spelled dissconnect; clients must request exactly this spelling.
        path1.addRule("//dissconnect");
        mapping1.setPath(path1);
        Method method1 = new Method();
        method1.addRule("GET");
        mapping1.setMethod(method1);
        Mime produce1 = new Mime();
        produce1.addRule("application/json; charset=utf-8");
        mapping1.setProduce(produce1);
        final Addition addition1 = new Addition();
        mMappingMap.put(mapping1, new ServerControllerDisconnectHandler(mHost, mapping1, addition1, true));
        Mapping mapping4 = new Mapping();
        Path path4 = new Path();
        path4.addRule("//listFiles");
        mapping4.setPath(path4);
        Method method4 = new Method();
        method4.addRule("GET");
        mapping4.setMethod(method4);
        // No produce type is set for listFiles, phoneMessage or delete. The controller methods
        // behind them write their replies through ResponseUtil.
        final Addition addition4 = new Addition();
        mMappingMap.put(mapping4, new ServerControllerListDirHandler(mHost, mapping4, addition4, true));
        Mapping mapping5 = new Mapping();
        Path path5 = new Path();
        path5.addRule("//phoneMessage");
        mapping5.setPath(path5);
        Method method5 = new Method();
        method5.addRule("GET");
        mapping5.setMethod(method5);
        final Addition addition5 = new Addition();
        mMappingMap.put(mapping5, new ServerControllerGetPhoneInfoHandler(mHost, mapping5, addition5, true));
        Mapping mapping6 = new Mapping();
        Path path6 = new Path();
        path6.addRule("//media_list");
        mapping6.setPath(path6);
        Method method6 = new Method();
        method6.addRule("GET");
        mapping6.setMethod(method6);
        Mime produce6 = new Mime();
        produce6.addRule("application/json; charset=utf-8");
        mapping6.setProduce(produce6);
        final Addition addition6 = new Addition();
        mMappingMap.put(mapping6, new ServerControllerGetMediasHandler(mHost, mapping6, addition6, true));
        Mapping mapping7 = new Mapping();
        Path path7 = new Path();
        path7.addRule("//delete");
        mapping7.setPath(path7);
        Method method7 = new Method();
        method7.addRule("POST");
        mapping7.setMethod(method7);
        final Addition addition7 = new Addition();
        mMappingMap.put(mapping7, new ServerControllerDeleteFileHandler(mHost, mapping7, addition7, true));
        Mapping mapping8 = new Mapping();
        Path path8 = new Path();
        path8.addRule("//upload");
        mapping8.setPath(path8);
        Method method8 = new Method();
        method8.addRule("POST");
        mapping8.setMethod(method8);
        Mime produce8 = new Mime();
        produce8.addRule("application/json; charset=utf-8");
        mapping8.setProduce(produce8);
        final Addition addition8 = new Addition();
        mMappingMap.put(mapping8, new ServerControllerUploadHandler(mHost, mapping8, addition8, true));
        Mapping mapping9 = new Mapping();
        Path path9 = new Path();
        // Only a POST to download.zip reaches download. That method reads the file list from the
        // request parameters and sets a zip-named attachment body.
        path9.addRule("//download.zip");
        mapping9.setPath(path9);
        Method method9 = new Method();
        method9.addRule("POST");
        mapping9.setMethod(method9);
        Mime produce9 = new Mime();
        produce9.addRule("application/octet-stream");
        mapping9.setProduce(produce9);
        final Addition addition9 = new Addition();
        mMappingMap.put(mapping9, new ServerControllerDownloadHandler(mHost, mapping9, addition9, true));
    }

    /**
     * Returns the live table held by this adapter, not a copy.
     */
    @Override
    public Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    public ServerController getHost() {
        return mHost;
    }
}
