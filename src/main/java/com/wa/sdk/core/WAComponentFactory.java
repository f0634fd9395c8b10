package com.wa.sdk.core;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the implementation of a registered component. Each class is created once and the same
 * instance is returned afterwards.
 */
public final class WAComponentFactory {
    /**
     * Keyed by class name, so registrations that name the same class share one instance. Guarded
     * by its own lock.
     */
    private static final Map<String, Object> mInstances = new HashMap<>();

    private WAComponentFactory() {
    }

    /**
     * @return the component, or null when no implementation is registered for plaf and module
     */
    public static Object createComponent(String plaf, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(plaf, module);
        if (component == null) {
            return null;
        }
        synchronized (mInstances) {
            Object instance = mInstances.get(component.getClassName());
            // A failed creation is not cached: each later call retries, logs again and returns
            // null.
            if (instance == null) {
                try {
                    // The class needs an accessible no-argument constructor.
                    instance = Class.forName(component.getClassName()).newInstance();
                    mInstances.put(component.getClassName(), instance);
                } catch (Exception e) {
                    LogUtil.e(WAConstants.TAG, "Create component " + plaf + "/" + module + " failed: "
                            + LogUtil.getStackTrace(e));
                }
            }
            // Null on failure, the same answer as for an unregistered component.
            return instance;
        }
    }
}
