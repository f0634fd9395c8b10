package com.wa.sdk.cmp;

/**
 * A service that follows the user's consent (module "CMP_VENDOR"), switched by ConsentManager.
 */
public abstract class WAICmpVendor {

    public abstract void onEnableCmp();

    public abstract void onDisableCmp();

    /**
     * This carries one overall answer. Firebase gets its two flags separately.
     */
    public abstract void updateConsent(boolean consent);

    public abstract void updateFirebaseConsent(boolean googleConsent, boolean analyticsConsent);
}
