package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheChecker;
import unnamed.ConnectRequestHandler;
import unnamed.OnRegister;
import unnamed.ServerRegister;

/**
 * 注册拦截器
 */
public final class InterceptorRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has an interceptor, a ConnectRequestHandler.
     */
    private Map<String, List<CacheChecker>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<CacheChecker> defaultList = new ArrayList<>();
        defaultList.add(new ConnectRequestHandler());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String server, ServerRegister registry) {
        List<CacheChecker> list = mMap.get(server);
        // An unknown server or an empty list adds no interceptors.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Interceptors are added in list order.
        for (CacheChecker interceptor : list) {
            registry.addInterceptor(interceptor);
        }
    }
}
