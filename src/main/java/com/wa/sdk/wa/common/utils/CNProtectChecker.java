package com.wa.sdk.wa.common.utils;

/**
 * Real-name protection switches of the online parameters (loginRna, paymentRna: 0 off, 1 prompt
 * that may be put off, 2 forced) and the user's real-name status (-1 unknown, 0 not verified,
 * 1 verified).
 */
public class CNProtectChecker {

    public static boolean isEnableRealNameLoginTip(int loginRna) {
        return loginRna == 1;
    }

    public static boolean isEnableRealNameLoginForce(int loginRna) {
        return loginRna == 2;
    }

    public static boolean isEnableRealNamePayment(int paymentRna) {
        // Both 1 and 2 turn the payment check on.
        return paymentRna != 0;
    }

    public static boolean isRealName(int realNameStatus) {
        return realNameStatus == 1;
    }

    public static boolean isUnknownRealName(int realNameStatus) {
        return realNameStatus == -1;
    }

    /**
     * @return whether the real-name page follows a login: the login switch is on and the user is
     * not verified
     */
    public static boolean isShowRealNameLogin(int loginRna, int realNameStatus) {
        // An unknown status (-1) is not verified here, so the page is shown for it too.
        return (isEnableRealNameLoginTip(loginRna) || isEnableRealNameLoginForce(loginRna))
                && !isRealName(realNameStatus);
    }
}
