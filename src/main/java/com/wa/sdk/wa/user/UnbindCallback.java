/*
 * Checks the bound-account list before an unbind and decides whether the unbind may go ahead. An
 * empty list gives -209. It then groups the accounts and refuses with -210 when too few would
 * remain. Otherwise, unless the unbind was cancelled, it starts the request through startUnbind
 * with an UnbindResultCallback. Query errors and cancels are passed to the caller unchanged.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class UnbindCallback implements WACallback<WAAccountResult> {
    final AccountManager outer;
    final WACallback<WAResult> callback;
    final String platform;
    final String platformUserId;
    UnbindCallback(AccountManager outer, WACallback<WAResult> callback, String platform, String puserId){
        this.outer = outer;
        this.callback = callback;
        this.platform = platform;
        this.platformUserId = puserId;
    }

    @Override
    public void onSuccess(int code, String message, WAAccountResult data) {
        // 1. 查询已绑定的账号列表
        List<WAAccount> accounts = data.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            if (callback != null) {
                callback.onError(-209, "No account bound!", null, null);
            }
            return;
        }
        // 2. 验证账号列表中的guest列表是否合法
        Map<String, WAAccount> accountsByPlatform = new TreeMap<>();
        Set<String> deviceGuestIds = new TreeSet<>();
        for (WAAccount account : accounts) {
            if ("GUEST".equals(account.getPlatform()) &&
                    account.getPlatformUserId().equals(WACoreProxy.getClientId(WASdkProperties.getInstance().getApplicationContext()))) {
                deviceGuestIds.add(account.getPlatformUserId());
            } else {
                accountsByPlatform.put(account.getPlatform(), account);
            }
        }
        // The unbind is allowed with two or more non-guest platforms, or with exactly one plus
        // this device's guest account. For example, FACEBOOK alone is refused, FACEBOOK with the
        // device guest is allowed, FACEBOOK with GOOGLE is allowed, and guest accounts alone are
        // refused.
        if (accountsByPlatform.size() <= 1 && !(accountsByPlatform.size() == 1 && deviceGuestIds.contains(
                WASdkProperties.getInstance().getClientId()))) {
            //不可解绑
            if (callback != null) {
                callback.onError(-210, "Account not allow to unbind", null, null);
            }
            return;
        }
        // The query finishes asynchronously, so the unbind flag is read here, after the list has
        // arrived and just before the request.
        if (outer.unbindCancelled) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            outer.startUnbind(platform, platformUserId, new UnbindResultCallback(this));
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WAAccountResult data, Throwable e) {
        if (callback != null) {
            callback.onError(code, message, data, e);
        }
    }
}
