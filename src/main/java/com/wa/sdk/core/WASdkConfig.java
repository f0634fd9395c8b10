/*
 * Holds a parsed config as platform, then module, then component. Both levels are TreeMaps, so
 * iteration follows sorted key order.
 */
package com.wa.sdk.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Content of an SDK config file of assets/wingsdk: its version and its components by platform and
 * module.
 */
public class WASdkConfig {
    private String version = "";
    private final Map<String, SortedMap<String, WAComponent>> supportedComponents = new TreeMap<>();

    public String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    public Map<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        return supportedComponents;
    }

    void addComponent(WAComponent component) {
        SortedMap<String, WAComponent> modules = supportedComponents.get(component.getPlaf());
        // The first component of a platform creates that platform's inner map.
        if (modules == null) {
            modules = new TreeMap<>();
            supportedComponents.put(component.getPlaf(), modules);
        }
        // A repeated platform and module pair replaces the earlier component.
        modules.put(component.getModule(), component);
    }
}
