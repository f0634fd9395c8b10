package com.wa.sdk.core;

/**
 * One implementation registered in the SDK config: a platform, a module and the class that
 * implements it.
 */
public class WAComponent {
    /**
     * All three fields are final. The parser can pass null for plaf or for a missing attribute.
     */
    private final String plaf;
    private final String module;
    private final String className;

    public WAComponent(String plaf, String module, String className) {
        this.plaf = plaf;
        this.module = module;
        this.className = className;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    public String getClassName() {
        return className;
    }
}
