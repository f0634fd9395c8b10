package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * The callback type and request codes of {@link WACallbackManager}.
 */
public final class WACallbackManagerImpl {

    private WACallbackManagerImpl() {
    }

    /**
     * Receives the result of an activity started for result under the code it was registered
     * with. Returns true when the result is fully handled.
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * Request codes of the SDK screens. They start at 0xA000 and stay within 16 bits, as
     * FragmentActivity requires, and away from the small codes used elsewhere (101-105, 256,
     * 1001).
     */
    public enum RequestCodeOffset {
        /**
         * Add new entries at the end. Inserting or reordering shifts the codes of every later
         * entry.
         */
        AccountDeletion,
        AccountManager,
        ApplicationSettings,
        CNAgreement,
        CNRealName,
        CNUILogin,
        GameReview,
        GhgpPay;

        /**
         * For example, AccountDeletion gets 0xA000 (40960) and GhgpPay gets 0xA007 (40967).
         */
        private static final int BASE_REQUEST_CODE = 0xA000;

        public int toRequestCode() {
            return BASE_REQUEST_CODE + ordinal();
        }
    }
}
