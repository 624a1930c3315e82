package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mm.switchphone.utils.webServer.RestrictUserInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

/**
 * 注册拦截器
 */
public final class InterceptorRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has an interceptor, a RestrictUserInterceptor.
     */
    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> defaultList = new ArrayList<>();
        defaultList.add(new RestrictUserInterceptor());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String server, Register registry) {
        List<HandlerInterceptor> list = mMap.get(server);
        // An unknown server or an empty list adds no interceptors.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Interceptors are added in list order.
        for (HandlerInterceptor interceptor : list) {
            registry.addInterceptor(interceptor);
        }
    }
}
