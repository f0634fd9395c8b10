/*
 * Keeps the login session's list of bound accounts in step with the server or with data that
 * callers hand in. refreshBoundAccounts first checks an online client switch, then queries bound
 * accounts asynchronously and stores the returned list in the session. On error it re-issues the
 * query under a shared retry counter. The saveBoundAccounts overloads write straight to the
 * session, or reset it when their input is null or empty.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountBindCacheManager {

    /**
     * Counts retries triggered by errors; it lives on the instance, so every refresh made through
     * this manager draws on the same count.
     */
    private int bindRetryCount = 0;

    public void refreshBoundAccounts() {
        int enableBindAccount = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount();
        // A value of 0 disables the feature, so nothing is queried and the cached list is left as
        // it is.
        if (enableBindAccount == 0) {
            return;
        }

        WAUserProxy.queryBoundAccount(new WACallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                onBoundAccountsLoaded(code, msg, (WAAccountResult) data);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String msg, Object data, Throwable throwable) {
                onBindError(code, msg, (WAAccountResult) data, throwable);
            }

            public void onBoundAccountsLoaded(int code, String msg, WAAccountResult accountResult) {
                LogUtil.d(SdkConstants.sdkTag, "WAAccountBindCacheManager-queryBoundAccount-onSuccess");
                List<WAAccount> waAccounts = accountResult.getAccounts();
                WASdkLogin.getInstance().getLoginSession().saveBoundAccount(waAccounts);
            }

            public void onBindError(int code, String msg, WAAccountResult accountResult, Throwable throwable) {
                // Retries go on while the count is 0 to 3, so there are at most four re-queries;
                // the count rises after the new query is started, because that query only
                // completes later through this callback.
                if (bindRetryCount > 3) {
                    return;
                }
                refreshBoundAccounts();
                bindRetryCount++;
            }
        });
    }

    /**
     * Copies the map's values in the map's iteration order and ignores its keys.
     */
    public void saveBoundAccounts(Map<?, WAAccount> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            List<WAAccount> waAccounts = new ArrayList<>();
            for (WAAccount account : accounts.values()) {
                waAccounts.add(account);
            }
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(waAccounts);
        }

    }

    public void saveBoundAccounts(List<WAAccount> waAccounts) {
        if (waAccounts == null || waAccounts.isEmpty()) {
            WASdkLogin.getInstance().getLoginSession().resetBoundAccount();
        } else {
            WASdkLogin.getInstance().getLoginSession().saveBoundAccount(waAccounts);
        }
    }
}
