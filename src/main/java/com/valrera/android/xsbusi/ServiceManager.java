package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.BaseService;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * One instance per class, made on first call. A BaseService whose config has expired starts
     * loading it again.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                // Class.newInstance needs a public no-argument constructor; any failure is
                // rethrown as IllegalStateException.
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        if (service instanceof BaseService) {
            ((BaseService<?>) service).checkUpdate();
        }
        return clazz.cast(service);
    }
}
