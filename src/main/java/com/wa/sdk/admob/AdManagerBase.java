package com.wa.sdk.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

/**
 * What every ad manager loads with: the context, the ad unit id and the request, plus how long a
 * loaded ad stays usable.
 */
public abstract class AdManagerBase {
    /**
     * A loaded AdMob ad is used for at most one hour.
     */
    private static final long EXPIRE_TIME = 60 * 60 * 1000L;

    private Context context;
    private String adUnitId;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * An ad is enabled once it has an ad unit id.
     */
    public boolean isEnabled() {
        // A null or empty id means disabled. An id of only spaces still counts as enabled.
        return !TextUtils.isEmpty(adUnitId);
    }

    /**
     * Milliseconds a loaded ad stays usable.
     */
    protected long getExpireTime() {
        // 60 * 60 * 1000 = 3,600,000 ms. Subclasses may override this for a different lifetime.
        return EXPIRE_TIME;
    }

    protected AdRequest getAdRequest() {
        // A new request is built for every load, with no extras or targeting.
        return new AdRequest.Builder().build();
    }
}
