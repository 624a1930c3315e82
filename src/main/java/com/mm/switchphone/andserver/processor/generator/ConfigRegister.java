package com.mm.switchphone.andserver.processor.generator;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mm.switchphone.utils.webServer.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;
import com.yanzhenjie.andserver.util.CollectionUtils;

/**
 * 注册Andserver的配置
 */
public final class ConfigRegister implements OnRegister {

    /**
     * Keyed by server name. Only "default" has a config delegate.
     */
    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String server, Register registry) {
        WebConfig delegate = mMap.get(server);
        // For an unknown server nothing is registered and options are never set.
        if (delegate != null) {
            Delegate wrapper = Delegate.newInstance();
            // The delegate fills the builder, and handlers and options are read only after it
            // returns.
            delegate.onConfig(context, wrapper);

            List<Website> websites = wrapper.getWebsites();
            if (!CollectionUtils.isEmpty(websites)) {
                for (Website handler : websites) {
                    registry.addAdapter(handler);
                }
            }

            // Options are applied after the websites, whether or not any were added.
            registry.setMultipart(wrapper.getMultipart());
        }
    }
}
