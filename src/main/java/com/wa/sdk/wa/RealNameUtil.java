/*
 * Static helpers for real-name verification, built on the stored login session. startRealNameAuth
 * opens the verification activity and registers a result handler under a fixed request code. The
 * activity result code is mapped to success (with the session's age and status), cancel, or error.
 * The validators check name and ID-card input formats, and needRealNameAuth reports whether a
 * logged-in user still lacks verification.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;

import java.util.regex.Pattern;

public abstract class RealNameUtil {

    public static void startRealNameAuth(final Activity activity, final WACallback callback) {
        WALoginSession loginSession = new WALoginSession(activity);
        Intent intent = new Intent(activity, CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", 2);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        intent.putExtra("extra_login_result_data", loginSession.getLoginData());

        final int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        // The handler is registered before startActivityForResult, so it is in place when the
        // result comes back under the same request code.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (callback != null) {
                        // Success reads age and status from a new WALoginSession, so it reflects
                        // whatever the verification activity stored.
                        callback.onSuccess(200, "Real Name success", getCertificationInfo(activity));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    if (callback != null) {
                        callback.onCancel();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(400, activity.getString(R.string.wa_sdk_real_name_auth_error), null, null);
                    }
                    break;
            }
            return false;
        });
        activity.startActivityForResult(intent, requestCode);
    }

    public static WACertificationInfo getCertificationInfo(Activity activity) {
        WALoginSession loginSession = new WALoginSession(activity);
        WACertificationInfo info = new WACertificationInfo();

        info.setAge(loginSession.getAge());
        info.setUserRealNameStatus(loginSession.getUserRealNameStatus());
        return info;
    }

    /**
     * Both alternatives are character classes, so the whole name must be 2 to 30 characters from
     * one set: Latin letters with '.', '·', '+' and '?', or U+4E00 to U+9FA5 with '·', '+' and
     * '?'. A name with a space, such as "Li Lei", fails.
     */
    public static boolean isValidName(String name) {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        String regex = "^(([a-zA-Z+\\.?\\·?a-zA-Z+]{2,30}$)|([\\u4e00-\\u9fa5+\\·?\\u4e00-\\u9fa5+]{2,30}$))";
        return Pattern.matches(regex, name);
    }

    public static boolean isValidIdCard(String idCard) {
        if (StringUtil.isEmpty(idCard)) {
            return false;
        }
        // Accepts 15 digits, 18 digits, or 17 digits followed by X or x. Only the format is
        // checked, not any check digit.
        String regex = "^(([\\d]{15})|([\\d]{18})|([\\d]{17}(X|x)))$";
        return Pattern.matches(regex, idCard);
    }

    /**
     * A user who is not logged in is reported as not needing verification. Otherwise the stored
     * real-name status decides.
     */
    public static boolean needRealNameAuth(Activity activity) {
        if (!WASdkProperties.getInstance().isLogin()) {
            return false;
        } else {
            int realNameStatus = new WALoginSession(activity).getLoginData().getUserRealNameStatus();
            return !CNProtectChecker.isRealName(realNameStatus);
        }
    }

}
