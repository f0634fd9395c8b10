/*
 * Singleton that wires the Didomi consent SDK into the SDK's CMP vendor components. init reads a
 * notice ID from manifest meta-data. If there is no ID, the activity is not a FragmentActivity, or
 * setup throws, every vendor is switched to its disabled mode; otherwise init registers event
 * listeners and starts Didomi. Once Didomi is ready the vendors are enabled, and stored or changed
 * consent is pushed to each of them through updateVendorConsent. The noticeShowing flag is shared
 * by the ready, hide and error handlers, and it decides whether addAfterInitCallback runs work now
 * or queues it until the notice is hidden or Didomi fails.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WAICmpVendor;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ConsentManager implements LogUtil.LoggerInterface {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ConsentManager sInstance;
    /**
     * Set only after Didomi initialize returns without throwing. The early returns for a missing
     * notice ID or a wrong Activity type leave it false, so a later init call tries again.
     */
    private boolean initialized;
    private boolean hasNoticeId;
    private String noticeId;
    // 接口是否正在显示
    private boolean noticeShowing;
    // 可能在初始化完成回调前有一些等待逻辑, 需要等该接口消失之后再继续
    private final ArrayList afterInitCallbacks = new ArrayList();

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        if(sInstance == null) {
            synchronized (ConsentManager.class) {
                if(sInstance == null) {
                    sInstance = new ConsentManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        if (initialized) {
            LogUtil.d(this, "already initialize.");
            return;
        }
        Bundle mataDataFromManifest = WAUtil.getMataDatasFromManifest(activity);
        // The notice ID is optional manifest meta-data. An empty value counts as missing through
        // the isEmpty check below.
        if(mataDataFromManifest != null && !mataDataFromManifest.isEmpty() && mataDataFromManifest.containsKey("com.wa.sdk.CONSENT_NOTICE_ID")) {
            noticeId = mataDataFromManifest.getString("com.wa.sdk.CONSENT_NOTICE_ID", "");
        }
        hasNoticeId = !TextUtils.isEmpty(noticeId);
        if (!hasNoticeId) {
            LogUtil.i(this, "Not initialize Didomi, no config Notice ID.");
            // Without Didomi, every CMP vendor component is told to run in its disabled mode.
            disableCmpVendors();
            return;
        }
        // FragmentActivity才能调这个方法
        // 如果出现这个问题,表示开发者没处理好这么做,或者不符合SDK的要求,需要崩溃
        if(!(activity instanceof FragmentActivity)) {
            LogUtil.e(this, "Didomi initialize error, Activity object is not FragmentActivity");
            disableCmpVendors();
            WACPHelper.crash(WACPHelper.IntegrationError.ConsentActivityError);
            return;
        }

        setupUi((FragmentActivity) activity);
        try {
            DidomiInitializeParameters parameters = new DidomiInitializeParameters("YOUR_DIDOMI_API_KEY", null, null, null, false, null, noticeId);
            // The listeners are registered ahead of initialize, so events raised during
            // initialization reach them.
            Didomi.getInstance().addEventListener(new EventListener() {
                @Override
                public void consentChanged(ConsentChangedEvent event) {
                    super.consentChanged(event);
                    LogUtil.d(ConsentManager.this, "consentChanged");
                    updateVendorConsent();
                }

                @Override
                public void hideNotice(HideNoticeEvent event) {
                    super.hideNotice(event);
                    LogUtil.d(ConsentManager.this, "hideNotice");
                    // Hiding the notice releases every callback queued by addAfterInitCallback.
                    noticeShowing = false;
                    notifyAfterInitCallbacks();
                }

                @Override
                public void showNotice(ShowNoticeEvent event) {
                    super.showNotice(event);
                    LogUtil.d(ConsentManager.this, "showNotice");
                }

            });
            Didomi.getInstance().onReady(() -> {
                boolean shouldUserStatusBeCollected = Didomi.getInstance().shouldUserStatusBeCollected();
                // The notice is treated as showing whenever the user's status must be collected,
                // so addAfterInitCallback queues work until hideNotice. Otherwise the stored
                // consent is applied right away.
                noticeShowing = shouldUserStatusBeCollected;
                LogUtil.d(this, "shouldUserStatusBeCollected: " + shouldUserStatusBeCollected);
                // Vendors are enabled on every ready call, before consent values are known. The
                // consent values come later from updateVendorConsent.
                enableCmpVendors();
                if (!shouldUserStatusBeCollected) {
                    updateVendorConsent();
                }
            });
            Didomi.getInstance().onError(() -> {
                // On error the vendors are disabled and the queued callbacks are released, so
                // callers waiting on the notice are not left waiting.
                LogUtil.e(this, "onError: first init without network.");
                disableCmpVendors();
                noticeShowing = false;
                notifyAfterInitCallbacks();
            });

            LogUtil.i(this, "initialize Notice ID: " + noticeId);
            Didomi.getInstance().initialize(activity.getApplication(), parameters);
            initialized = true;
        } catch (Exception e) {
            // Any exception from building the parameters, adding listeners or calling initialize
            // leaves initialized false and the vendors disabled.
            LogUtil.e(this, "CMP initialize error:" + e);
            disableCmpVendors();
        }
    }

    public void setupUi(FragmentActivity activity) {
        Didomi.getInstance().setupUI(activity);
    }

    public void showPreferences2(FragmentActivity activity) {
        callWhenReady(() -> Didomi.getInstance().showPreferences(activity));
    }

    /**
     * Defers the callable until Didomi is ready. If registering throws, the exception is logged
     * and the callable is dropped.
     */
    private void callWhenReady(DidomiCallable callable) {
        try {
            Didomi.getInstance().onReady(callable);
        } catch (Exception e) {
            LogUtil.e(this, "callAfterReady  Error:" + e);
        }
    }

    /**
     * Looks up every component registered under the CMP_VENDOR module and calls onDisableCmp on
     * each one the factory can create. Null results are skipped.
     */
    private void disableCmpVendors() {
        // 关闭 CMP 的各个联盟服务
        LogUtil.v(this, "call onDisableCmp");
        Map cmpVendorComponents = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
        Iterator<String> iterator = cmpVendorComponents.keySet().iterator();
        while (iterator.hasNext()) {
            WAICmpVendor component = (WAICmpVendor) WAComponentFactory.createComponent(iterator.next(), "CMP_VENDOR");
            if (component != null) {
                component.onDisableCmp();
            }
        }
    }

    private void enableCmpVendors() {
        // 启用 CMP 的各个联盟服务
        LogUtil.v(this, "call onEnableCmp");
        Map cmpVendorComponents = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
        Iterator<String> iterator = cmpVendorComponents.keySet().iterator();
        while (iterator.hasNext()) {
            WAICmpVendor component = (WAICmpVendor) WAComponentFactory.createComponent(iterator.next(), "CMP_VENDOR");
            if (component != null) {
                component.onEnableCmp();
            }
        }
    }

    /**
     * Reads the current user status and derives two flags; a vendor missing from the map counts as
     * not consented. Example: googleConsent true with the analytics entry absent gives
     * updateConsent(false) and updateFirebaseConsent(true, false), because the combined flag needs
     * both.
     */
    private void updateVendorConsent() {
        callWhenReady(() -> {
            CurrentUserStatus currentUserStatus = Didomi.getInstance().getCurrentUserStatus();
            CurrentUserStatus.VendorStatus googleAnaStatus = currentUserStatus.getVendors().get("googleana-4TXnJigR");
            CurrentUserStatus.VendorStatus googleStatus = currentUserStatus.getVendors().get("google");
            boolean googleAnalyticsConsent = googleAnaStatus != null && googleAnaStatus.getEnabled();
            boolean googleConsent = googleStatus != null && googleStatus.getEnabled();
            LogUtil.i(this, "setting consent state, Google:" + googleConsent + ", GoogleAnalytics:" + googleAnalyticsConsent);
            Map cmpVendorComponents = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
            Iterator<String> iterator = cmpVendorComponents.keySet().iterator();

            while (iterator.hasNext()) {
                WAICmpVendor component = (WAICmpVendor) WAComponentFactory.createComponent(iterator.next(), "CMP_VENDOR");
                if (component != null) {
                    component.updateConsent(googleConsent && googleAnalyticsConsent);
                    component.updateFirebaseConsent(googleConsent, googleAnalyticsConsent);
                }
            }
        });
    }

    // 在Didomi初始化后需要等待的逻辑回调
    public void addAfterInitCallback(AfterInitCallback runnable) {
        // While no notice is showing, which includes the time before Didomi is ready, the callback
        // runs synchronously on the caller's thread. A null callback is ignored here.
        if (!noticeShowing) {
            LogUtil.v(this, "init notice not showing, call immediately.");
            if(runnable != null) {
                runnable.run();
            }
            return;
        }
        LogUtil.d(this, "init notice is showing, add to AfterInitShowingCallback: " + runnable);
        // Queued callbacks wait for hideNotice or onError. A null queued here is later skipped by
        // notifyAfterInitCallbacks and stays in the list.
        afterInitCallbacks.add(runnable);
    }

    private void notifyAfterInitCallbacks() {
        // Callbacks are run first and removed afterwards, so the list does not change while the
        // index loop walks it.
        ArrayList<AfterInitCallback> runnables = new ArrayList<>();
        if (!afterInitCallbacks.isEmpty()) {
            LogUtil.d(this, "AfterInitShowingCallback not empty, size:" + afterInitCallbacks.size() + ", list:" + afterInitCallbacks);

            for (int i = 0; i < afterInitCallbacks.size(); i++) {
                AfterInitCallback runnable = (AfterInitCallback)afterInitCallbacks.get(i);
                if(runnable != null) {
                    runnable.run();
                    runnables.add(runnable);
                }
            }

            Iterator<AfterInitCallback> iterator = runnables.iterator();

            while (iterator.hasNext()) {
                AfterInitCallback runnable = iterator.next();
                String callableString = runnable.toString();
                // remove(Object) deletes the first equal entry. A callback queued twice is also
                // collected twice, so both copies are removed.
                boolean removed = afterInitCallbacks.remove(runnable);
                LogUtil.d(this, "Remove mAfterInitShowingCallbacks called index:" + removed + " , callbackString:" + callableString);
            }

        }
    }

    @Override
    public String getLogSource() {
        return "DidomiCmp";
    }

    @Override
    public String getLogTag() {
        return SdkConstants.sdkTag;
    }

    /**
     * Work that must wait until the consent notice is gone.
     */
    public interface AfterInitCallback {
        void run();
    }
}
