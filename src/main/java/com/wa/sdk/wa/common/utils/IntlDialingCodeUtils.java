package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.IntlDialingCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * International dialing codes for the mobile number forms, read from the asset
 * wa_sdk_intl_dialing_code.txt (one "iso2,dialCode,name" line each), and their flag drawables.
 */
public class IntlDialingCodeUtils {

    private static final String DATA_FILE = "wa_sdk_intl_dialing_code.txt";

    public static List<IntlDialingCode> initDialingCodeData(Context context) {
        List<IntlDialingCode> codes = new ArrayList<>();
        String data = WAUtil.loadDataFromAsset(context, DATA_FILE);
        // A missing or empty asset gives an empty list, never null.
        if (TextUtils.isEmpty(data)) {
            return codes;
        }
        for (String line : data.split("\n")) {
            // The limit of 3 keeps commas inside the name; trim drops a trailing \r. Lines with
            // fewer fields, such as blank ones, are skipped.
            String[] fields = line.trim().split(",", 3);
            if (fields.length == 3) {
                // The constructor takes name, iso2, dialCode in this order.
                codes.add(new IntlDialingCode(fields[2], fields[0], fields[1]));
            }
        }
        return codes;
    }

    /**
     * @return the drawable wa_flag_&lt;iso2&gt;, 0 when there is none
     */
    public static int getFlagResId(Context context, String iso2) {
        // English locale, so the lower-casing does not depend on the device language; a null iso2
        // throws.
        return WAUtil.getIdentifier(context, "wa_flag_" + iso2.toLowerCase(Locale.ENGLISH), "drawable");
    }
}
