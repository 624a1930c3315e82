package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AbstractRequestHandler;
import unnamed.CollectionUtils;
import unnamed.ConfigBuilder;
import unnamed.ConfigDelegate;
import unnamed.OnRegister;
import unnamed.ServerConfig;
import unnamed.ServerRegister;

/**
 * 注册Andserver的配置
 */
public final class ConfigRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has a config delegate.
     */
    private Map<String, ConfigDelegate> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new ServerConfig());
    }

    @Override
    public void onRegister(Context context, String server, ServerRegister registry) {
        ConfigDelegate delegate = mMap.get(server);
        // For an unknown server nothing is registered and options are never set.
        if (delegate != null) {
            ConfigBuilder wrapper = ConfigBuilder.newBuilder();
            // The delegate fills the builder, and handlers and options are read only after it
            // returns.
            delegate.onConfig(context, wrapper);

            List<AbstractRequestHandler> errorPages = wrapper.getHandlers();
            if (!CollectionUtils.isEmpty(errorPages)) {
                for (AbstractRequestHandler handler : errorPages) {
                    registry.addAdapter(handler);
                }
            }

            // Options are applied after the error-page handlers, whether or not any were added.
            registry.setOptions(wrapper.getOptions());
        }
    }
}
