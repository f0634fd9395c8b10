package com.wa.sdk.csc;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * Static entry points of customer service, forwarded to the "CSC" module.
 */
public final class WACscProxy {

    private WACscProxy() {
    }

    /**
     * True when a customer-service module is registered and the online config switches it on
     * (isOpenKefuV2 != 0); false before the online config has loaded.
     */
    public static boolean isOpenAiHelp() {
        // This also creates the module instance if it has not been made yet.
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (null == csc) {
            return false;
        }
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // Both are needed: a registered module and a loaded config with isOpenKefuV2 set.
        return null != parameter && parameter.getIsOpenKefuV2() != 0;
    }

    /**
     * Opens customer service on the chat entrance of the online config (kefuEntranceId).
     */
    public static void openAiHelpV2() {
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // Without an online config the module is opened with an empty entrance id.
        openAiHelpV2(null == parameter ? "" : parameter.getKefuEntranceId());
    }

    public static void openAiHelpV2(String entranceId) {
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (null == csc) {
            // This call has no callback, so a missing module is only logged.
            LogUtil.e(WAConstants.TAG, "WACscProxy--Open AI help failed: Platform \"CSC\" not found");
            return;
        }
        csc.openAiHelpV2(entranceId);
    }

    public static void getUnreadMessageCount(WACallback<Integer> callback) {
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (null == csc) {
            LogUtil.e(WAConstants.TAG, "WACscProxy--Get unread message count failed: Platform \"CSC\" not found");
            if (callback != null) {
                // The callback is optional here, but it is passed unchecked to the module below.
                callback.onError(400, "Platform \"CSC\" not found module named \"CSC\"", null, null);
            }
            return;
        }
        csc.getUnreadMessageCount(callback);
    }
}
