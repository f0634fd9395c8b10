package io.didomi.sdk.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Didomi's user status (not served by any registry): the consent of each vendor by id.
 */
public class CurrentUserStatus {
    private final Map<String, VendorStatus> vendors = new HashMap<>();

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public static class VendorStatus {
        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
