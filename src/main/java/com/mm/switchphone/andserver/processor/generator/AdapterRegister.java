package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mm.switchphone.utils.webServer.GetThumbControllerAdapter;
import com.mm.switchphone.utils.webServer.ServerControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

/**
 * 注册路由适配器
 */
public final class AdapterRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has processors, so any other name registers nothing.
     */
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> defaultList = new ArrayList<>();
        // List order is the registration order.
        defaultList.add(new GetThumbControllerAdapter());
        defaultList.add(new ServerControllerAdapter());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String server, Register registry) {
        List<HandlerAdapter> list = mMap.get(server);
        // A missing or empty list leaves the registry untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (HandlerAdapter processor : list) {
            registry.addAdapter(processor);
        }
    }
}
