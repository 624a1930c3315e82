package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ControllerProcessor;
import unnamed.OnRegister;
import unnamed.RequestProcessor;
import unnamed.RouteRegistry;
import unnamed.ServerRegister;

/**
 * 注册路由适配器
 */
public final class AdapterRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has processors, so any other name registers nothing.
     */
    private Map<String, List<RequestProcessor>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<RequestProcessor> defaultList = new ArrayList<>();
        // List order is the registration order: RouteRegistry is added before ControllerProcessor.
        defaultList.add(new RouteRegistry());
        defaultList.add(new ControllerProcessor());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String server, ServerRegister registry) {
        List<RequestProcessor> list = mMap.get(server);
        // A missing or empty list leaves the registry untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (RequestProcessor processor : list) {
            registry.addAdapter(processor);
        }
    }
}
