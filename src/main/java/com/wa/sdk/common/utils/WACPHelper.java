package com.wa.sdk.common.utils;

import com.wa.sdk.WAConstants;
import com.wa.sdk.core.WASdkProperties;

/**
 * Messages to the game developer ("CP") about how the SDK is integrated.
 */
public final class WACPHelper {

    private WACPHelper() {
    }

    /**
     * Integration mistakes the SDK cannot work around.
     */
    public enum IntegrationError {
        /**
         * The message is what crash logs and puts into the thrown exception.
         */
        ConsentActivityError("The consent notice needs a FragmentActivity: pass a FragmentActivity (or AppCompatActivity) to the SDK.");

        private final String message;

        IntegrationError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A hint about a questionable call, logged only in debug mode.
     */
    public static void tipsDebug(String msg) {
        // LogUtil.w logs in every mode, so this check is what limits the hint to debug mode.
        if (WASdkProperties.getInstance().isDebugMode()) {
            LogUtil.w(WAConstants.TAG, "[CP tips] " + msg);
        }
    }

    /**
     * Stops the app so the mistake is found during integration.
     */
    public static void crash(IntegrationError error) {
        // Logged before throwing so the reason reaches the log viewer even if a caller catches the
        // exception.
        LogUtil.e(WAConstants.TAG, "Integration error " + error.name() + ": " + error.getMessage());
        // Unchecked, so callers need not declare it; nothing after a crash call runs.
        throw new IllegalStateException(error.name() + ": " + error.getMessage());
    }
}
