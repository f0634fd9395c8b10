/*
 * Input checks for phone and password forms built on BaseFragment. isValidMobile shows a short
 * toast for the first rule that fails and returns false. checkPasswordStrength shows nothing and
 * returns a numeric code, so the caller has to turn that code into a message.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理密码和手机号校验
 *
 */
public class PhoneAndPasswordValidator extends BaseFragment {


    /**
     * 检查手机号码是否合法
     *
     * @param mobile 手机号码
     * @return true 合法 false 不合法
     */
    protected boolean isValidMobile(String mobile) {
        // -----1.手机号是否为空
        if (StringUtil.isEmpty(mobile)) {
            showShortToast(R.string.wa_sdk_mobile_is_empty);
            return false;
        }
        // -----2.正则验证
        if (mobile.length() < 11
                || !mobile.matches("1\\d{10}")) {
            // matches() must cover the whole string, so the input has to be exactly "1" plus ten
            // digits: "12345678901" passes, while "123456789012" (12 chars) and "1234567890" (10
            // chars) fail.
            showShortToast(R.string.wa_sdk_please_enter_right_phone);
            return false;
        }
        return true;
    }

    /**
     * 验证密码强度
     *
     * @param password 待检测的密码
     * @return 0 通过，1 为空，2 过短，3 过长，4 不含数字，5 不含字母
     */
    protected int checkPasswordStrength(String password) {
        if (StringUtil.isEmpty(password)) {
            return 1;
        }
        // Length is checked before content, so "abc" returns 2 even though it also has no digit;
        // the order decides which single code is reported.
        if (password.length() < 6) {
            return 2;
        }
        if (password.length() > 16) {
            return 3;
        }
        // find() looks for one digit anywhere in the string, so "abcdef1" passes this step.
        Pattern p = Pattern.compile("\\d");
        Matcher m = p.matcher(password);
        boolean exist_num = m.find();
        if (!exist_num) {
            return 4;
        }
        // Only ASCII letters count here, so a password with digits and only non-Latin letters
        // returns 5.
        p = Pattern.compile("[a-zA-Z]");
        m = p.matcher(password);
        boolean exist_alpha = m.find();
        if (!exist_alpha) {
            return 5;
        }
        return 0;
    }


}
