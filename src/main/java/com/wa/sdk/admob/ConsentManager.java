/*
 * Runs the User Messaging Platform consent flow behind one shared instance. gatherConsent reads a
 * manifest switch and optional test settings, then asks UMP for a consent info update, and then
 * loads and shows a consent form if UMP requires one. A failed update is retried on the main
 * thread through ConsentRetryTask, one second apart, up to maxRetries times. The outcome goes to
 * the callback passed to that call and also to the callback stored by setCallback, which is then
 * cleared. isPrivacyOptionsRequired can only answer after gatherConsent has stored
 * consentInformation; before that it returns false.
 */
package com.wa.sdk.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;

public class ConsentManager {
    /**
     * Null until the first gatherConsent call that gets past the manifest switch; each such call
     * replaces it.
     */
    private ConsentInformation consentInformation;
    /**
     * Failed updates retried so far in the current gatherConsent call; set back to 0 before each
     * new request.
     */
    private int retryCount;
    /**
     * gatherConsent overwrites this with 3 or 4 before every request, so the failure listener
     * never reads the initial value.
     */
    private int maxRetries = 3;
    /**
     * Created on the first failed update and bound to the main looper, so retried requests are
     * issued from the main thread.
     */
    private Handler mainHandler;
    /**
     * One task per gatherConsent call, posted again for each retry; a new call removes any pending
     * post and drops the task.
     */
    private ConsentRetryTask retryTask;
    /**
     * Notified alongside the per-call callback and set to null after its first outcome, so each
     * setCallback yields at most one notification.
     */
    private WACallback externalCallback;

    /**
     * Filled by loadTestConfig only when the stored debug flag is on and a test device id is
     * present; nothing sets these back, so once set they apply to every later call.
     */
    private boolean debugEnabled;
    private boolean debugInEea;
    private boolean resetConsent;
    private String testDeviceId;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private volatile static ConsentManager instance;

    private ConsentManager() {
    }

    /**
     * 判断隐私协议是否需要展示
     *
     * @return true需要，false不需要
     */
    public boolean isPrivacyOptionsRequired() {
        if (consentInformation == null) {
            LogUtil.e(AdMobConstants.TAG, "UMP", "ConsentInformation is null.");
            return false;
        }
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    instance = new ConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * 展示隐私协议设置界面。
     *
     * @param activity The activity used to load and present the consent form.
     */
    public void showPrivacyOptionsForm(final Activity activity, WACallback callback) {
        // Works whether or not gatherConsent ran first; a form error passes UMP's own code and
        // message, and success reports code 200.
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                formError -> {
                    if (formError != null) {
                        LogUtil.e(AdMobConstants.TAG, "UMP", "showPrivacyOptionsForm Error:" + formError.getErrorCode() + " - " + formError.getMessage());
                        if (callback != null) {
                            callback.onError(formError.getErrorCode(), formError.getMessage(), null, null);
                        }
                    } else {
                        LogUtil.d(AdMobConstants.TAG, "UMP", "showPrivacyOptionsForm Success.");
                        if (callback != null) {
                            callback.onSuccess(200, "Success", null);
                        }
                    }
                });
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show
     * a consent form if necessary.
     *
     * @param activity The activity used to load and present the consent form.
     */
    public void gatherConsent(final Activity activity, final WACallback callback) {
        // 判断开关是否打开
        Bundle metaData = WAUtil.getMataDatasFromManifest(activity.getApplicationContext());
        // If the meta-data or the key is missing, UMP stays off and the call reports success
        // without contacting UMP. Example: UMP_ENABLE true gives umpNotEnable false and the flow
        // continues; false gives true and returns at once.
        boolean umpNotEnable = true; // 如果没有配置，默认关闭UMP
        if (metaData != null && !metaData.isEmpty() && metaData.containsKey("com.wa.sdk.UMP_ENABLE")) {
            umpNotEnable = !metaData.getBoolean("com.wa.sdk.UMP_ENABLE", false); // meta值为true，则 umpNotEnable=false
        }
        if (umpNotEnable) {
            LogUtil.d(AdMobConstants.TAG, "UMP", "not enable and return success");
            if (callback != null) {
                callback.onSuccess(200, "not enable and return success", null);
            }
            // The stored callback also hears success here and is cleared, just as on the UMP
            // paths.
            if (externalCallback != null) {
                externalCallback.onSuccess(200, "Success", null);
                externalCallback = null;
            }
            return;
        }

        // load test config.
        loadTestConfig(activity);

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        // loadTestConfig only sets debugEnabled together with a non-empty testDeviceId, so the
        // inner check restates that condition.
        if (debugEnabled) {
            // For testing purposes, you can force a DebugGeography of EEA or NOT_EEA.
            if (!TextUtils.isEmpty(testDeviceId)) {
                ConsentDebugSettings.Builder debugSettingBuilder = new ConsentDebugSettings.Builder(activity);
                if (debugInEea) {
                    debugSettingBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
                } else {
                    debugSettingBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
                }
                // The forced geography applies only to the device whose hashed id was stored in
                // the test config.
                debugSettingBuilder.addTestDeviceHashedId(testDeviceId);
                builder.setConsentDebugSettings(debugSettingBuilder.build());
            }
        }

        ConsentRequestParameters params = builder.build();

        // Kept in the field so the listeners below and isPrivacyOptionsRequired read the same
        // object.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // For testing purposes, you can reset the SDK to force it to request consent again.
        if (debugEnabled && resetConsent) {
            // Runs before the update request so that request starts from cleared consent; because
            // resetConsent stays set, every later call resets again.
            consentInformation.reset();
        }

        // Set once the callbacks of this call have been told the outcome.
        final boolean[] delivered = new boolean[1];

        // The outcome depends only on canRequestAds after the form step. A form error is only
        // logged. Example: the form fails to load, but consent stored earlier allows ads, so the
        // callbacks get success.
        ConsentInformation.OnConsentInfoUpdateSuccessListener infoUpdateSuccessListener = new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                // Consent gathering failed.
                                LogUtil.e(AdMobConstants.TAG, "UMP", String.format("同意采集失败, 错误码: %s, 内容: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }

                            // The early canRequestAds check at the end of gatherConsent may
                            // already have answered; this keeps each callback from being told
                            // twice.
                            if (delivered[0]) {
                                return;
                            }
                            delivered[0] = true;

                            if (consentInformation.canRequestAds()) {
                                LogUtil.d(AdMobConstants.TAG, "UMP", "同意采集完成, canRequestAds 为 true.");
                                callback.onSuccess(200, "Success", null);
                                if (externalCallback != null) {
                                    externalCallback.onSuccess(200, "Success", null);
                                    externalCallback = null;
                                }
                            } else {
                                LogUtil.e(AdMobConstants.TAG, "UMP", "同意采集完成, 但是 canRequestAds 为 false.");
                                callback.onError(400, "Consent gathering success, but canRequestAds is false.", null, null);
                                if (externalCallback != null) {
                                    externalCallback.onError(400, "Consent gathering success, but canRequestAds is false.", null, null);
                                    externalCallback = null;
                                }
                            }
                        });
            }
        };

        // Example with maxRetries 4: the first request and four retries give five attempts, and
        // the fifth failure reports error 400 with UMP's code and message.
        ConsentInformation.OnConsentInfoUpdateFailureListener infoUpdateFailureListener = new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                // Handle the error.
                LogUtil.e(AdMobConstants.TAG, "UMP", String.format("同意更新失败, 重试：" + retryCount + ", Max:" + maxRetries + ", 错误码: %s, 内容: %s",
                        formError.getErrorCode(),
                        formError.getMessage()));

                if (retryCount < maxRetries) {
                    retryCount++;

                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                    // Built once per call and reposted for each retry. It is given this failure
                    // listener, so failed retries come back here and keep counting retryCount.
                    if (retryTask == null) {
                        retryTask = new ConsentRetryTask(consentInformation, activity,
                                params, infoUpdateSuccessListener, this);
                    }
                    // Each retry waits 1000 ms. The request is repeated with the params and
                    // listeners captured when the task was built.
                    mainHandler.postDelayed(retryTask, 1000);
                } else {
                    // A success delivered by the early canRequestAds check is not followed by a
                    // failure report.
                    if (delivered[0]) {
                        return;
                    }
                    delivered[0] = true;
                    String errorMsg = "Consent update failed: " + formError.getErrorCode() + " - " + formError.getMessage();
                    callback.onError(400, errorMsg, null, null);
                    if (externalCallback != null) {
                        externalCallback.onError(400, errorMsg, null, null);
                        externalCallback = null;
                    }
                }
            }
        };

        // Drops a retry still queued from an earlier call, so that call's task, which holds that
        // call's own listeners, does not run. This call's first failure then builds a fresh task.
        if (mainHandler != null && retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
            LogUtil.w(AdMobConstants.TAG, "UMP", "Reset RetryTask.");
        }

        // 初始化重试参数
        retryCount = 0;
        // Reads externalCallback at this point, so setCallback must come before gatherConsent for
        // the limit of 3 to apply.
        maxRetries = externalCallback != null ? 3 : 4; // 如果设置回调，则重试3次

        // Request an update to the consent information.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                infoUpdateSuccessListener,
                infoUpdateFailureListener);

        // Checked right after the request is issued, using state stored from an earlier session;
        // if ads are already allowed the callbacks succeed now, and the update listener does not
        // call them again.
        if (!delivered[0] && consentInformation.canRequestAds()) {
            delivered[0] = true;
            // 如果上次初始化已经完成，这次初始化则直接返回成功。
            LogUtil.d(AdMobConstants.TAG, "UMP", "canRequestAds already true and return success.");
            callback.onSuccess(200, "Success", null);
            if (externalCallback != null) {
                externalCallback.onSuccess(200, "Success", null);
                externalCallback = null;
            }
        }
    }

    /**
     * Reads four values from the "wa_sdk_ump_test_config" preferences. It copies them into the
     * fields only when the debug flag is true and the device id is non-empty; otherwise the fields
     * keep their previous values. Example: debug on with an empty id changes nothing.
     */
    public void loadTestConfig(Context context) {
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_ump_test_config");
        boolean isDebugOn = sharedPrefHelper.getBoolean("wa_sdk_ump_test_debug", false);
        boolean isEea = sharedPrefHelper.getBoolean("wa_sdk_ump_test_eea", false);
        boolean isReset = sharedPrefHelper.getBoolean("wa_sdk_ump_test_reset", false);
        String deviceId = sharedPrefHelper.getString("wa_sdk_ump_test_device_id", "");

        if (isDebugOn && !TextUtils.isEmpty(deviceId)) {
            this.debugEnabled = true;
            this.debugInEea = isEea;
            this.resetConsent = isReset;
            this.testDeviceId = deviceId;
            LogUtil.w(AdMobConstants.TAG, "UMP", "启用测试，isEEA：" + debugInEea + "，Reset：" + resetConsent + "，TestDeviceId：" + testDeviceId);
        }
    }

    /**
     * Cleared after the first outcome it receives, so it must be set again before each later
     * gatherConsent call that should notify it.
     */
    public void setCallback(WACallback callback) {
        this.externalCallback = callback;
    }

    /**
     * Holds everything needed to repeat one update request unchanged; run issues it again with the
     * same success and failure listeners, and does nothing if consentInformation is null.
     */
    private class ConsentRetryTask implements Runnable {
        private ConsentInformation.OnConsentInfoUpdateFailureListener failureListener;
        private ConsentInformation.OnConsentInfoUpdateSuccessListener successListener;
        private ConsentInformation consentInformation;
        private ConsentRequestParameters requestParameters;
        private Activity activity;

        public ConsentRetryTask(ConsentInformation consentInformation,
                                Activity activity,
                                ConsentRequestParameters requestParameters,
                                ConsentInformation.OnConsentInfoUpdateSuccessListener successListener,
                                ConsentInformation.OnConsentInfoUpdateFailureListener failureListener) {
            this.consentInformation = consentInformation;
            this.activity = activity;
            this.requestParameters = requestParameters;
            this.successListener = successListener;
            this.failureListener = failureListener;
        }

        @Override
        public void run() {
            if (consentInformation != null) {
                consentInformation.requestConsentInfoUpdate(activity,
                        requestParameters,
                        successListener,
                        failureListener);
            }
        }
    }
}
