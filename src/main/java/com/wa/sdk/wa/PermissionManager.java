/*
 * Singleton that asks for one runtime permission at a time and reports the outcome through a
 * WAPermissionCallback. requestPermission stores the permission's mandatory flag and dialog
 * messages, saves the callback under a request code chosen by permission, and starts the system
 * prompt. The host activity must pass its results to onRequestPermissionsResult. A denied optional
 * permission reports false. A denied mandatory one shows a rationale dialog, or a settings dialog
 * when the system will not prompt again. A callback is removed as it is delivered, so it fires at
 * most once. The per-permission maps are overwritten on each request and never cleared.
 */
package com.wa.sdk.wa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    /**
     * Keyed by permission name; the latest request's flag wins.
     */
    private final Map<String, Boolean> mandatoryMap = new HashMap<>();
    /**
     * Missing messages are stored as "", and an empty message later means the dialog is skipped
     * and false is reported.
     */
    private final Map<String, String> rationaleMessages = new HashMap<>();
    private final Map<String, String> settingsMessages = new HashMap<>();

    private static PermissionManager instance;

    private PermissionManager(){

    }

    public static PermissionManager getInstance() {

        // The whole check runs under the class lock, so concurrent first calls still create one
        // instance.
        synchronized (PermissionManager.class) {
            if(instance == null) {
                instance = new PermissionManager();
            }
            return instance;
        }
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity,
                                  String permission,
                                  boolean isMandatory,
                                  String rationaleMessage,
                                  String settingsMessage,
                                  WAPermissionCallback callback) {

        // Already granted: the callback gets a single true at once, nothing is stored and no
        // prompt is shown.
        if (hasPermission(activity, permission)) {
            if (null != callback) {
                String[] permissionArray = new String[1];
                permissionArray[0] = permission;
                boolean[] isGrantedArray = new boolean[1];
                isGrantedArray[0] = true;
                callback.onRequestPermissionResult(permissionArray, isGrantedArray);
            }
            return;
        }
        mandatoryMap.put(permission, isMandatory);
        rationaleMessages.put(permission, StringUtil.isEmpty(rationaleMessage) ? "" : rationaleMessage);
        settingsMessages.put(permission, StringUtil.isEmpty(settingsMessage) ? "" : settingsMessage);
        // putCallback replaces any callback still waiting under the same code; for example, two
        // unlisted permissions both use code 105.
        final int requestCode = getRequestCode(permission);
        putCallback(requestCode, callback);
        String[] permissionArray = new String[1];
        permissionArray[0] = permission;
        ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
    }

    /**
     * Returns true when a final result was delivered or the settings dialog was shown. Returns
     * false for empty arrays, a shown rationale dialog, or multi-permission results.
     */
    public boolean onRequestPermissionsResult(final Activity activity,
                                              final int requestCode,
                                              final String[] permissions,
                                              final int[] grantResults) {

        // The callback stays registered here, because nothing is removed.
        if (null == permissions || permissions.length <= 0 || null == grantResults || grantResults.length <= 0) {
            // User cancel
            return false;
        }
        if (1 == permissions.length && 1 == grantResults.length) {
            // Execute a single request
            if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
                // User agrees to the request
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    boolean[] isGrantedArray = new boolean[1];
                    // Only GRANTED is reported as true, though any value other than DENIED enters
                    // this branch.
                    isGrantedArray[0] = PackageManager.PERMISSION_GRANTED == grantResults[0];
                    callback.onRequestPermissionResult(permissions, isGrantedArray);
                }
                return true;
            } else {
                String permission = permissions[0];
                // User refuses this request
                if (!isMandatory(permission)) {
                    // Non-mandatory items are returned directly
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (null != callback) {
                        boolean[] isGrantedArray = new boolean[1];
                        isGrantedArray[0] = false;
                        callback.onRequestPermissionResult(permissions, isGrantedArray);
                    }
                    return true;
                }
                // A false answer right after a denial means the system will not show the prompt
                // again, so only the settings page can grant it.
                boolean isShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (!isShowRationale) {
                    // Forbid asking again, user needs to go to system settings to open permissions
                    String tip = getSettingsMessage(permission);
                    // Without a settings message, the denial is reported at once as false.
                    if (StringUtil.isEmpty(tip)) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            boolean[] isGrantedArray = new boolean[1];
                            isGrantedArray[0] = false;
                            callback.onRequestPermissionResult(permissions, isGrantedArray);
                        }
                        return true;
                    }
                    showSettingsDialog(activity, requestCode, tip, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Settings dialog dismissed without opening the settings page
                            WAPermissionCallback callback = removeCallback(requestCode);
                            if (null != callback) {
                                boolean[] isGrantedArray = new boolean[1];
                                // grantResults[0] is DENIED on this path, so the cancel reports
                                // false.
                                isGrantedArray[0] = PackageManager.PERMISSION_GRANTED == grantResults[0];
                                callback.onRequestPermissionResult(permissions, isGrantedArray);
                            }
                        }
                    });
                    return true;
                }
            }
            // Reached only for a denied mandatory permission when the system may still prompt
            // again.
            String tip = getRationaleMessage(permissions[0]);
            if (StringUtil.isEmpty(tip)) {
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    boolean[] isGrantedArray = new boolean[1];
                    isGrantedArray[0] = false;
                    callback.onRequestPermissionResult(permissions, isGrantedArray);
                }
                return true;
            }

            // The callback stays registered: the dialog either asks again with the same code,
            // whose result returns here, or reports false.
            showRationaleDialog(activity, permissions[0], requestCode, tip );
        } else {
            // Cancel when several permissions are requested at once
            WAPermissionCallback callback = removeCallback(requestCode);
            if (null != callback) {
                callback.onCancel();
            }
        }
        return false;
    }

    /**
     * Puts and removes lock on the map object, so an entry is swapped atomically.
     */
    private void putCallback(final int requestCode, WAPermissionCallback callback) {

        synchronized (callbacksByRequestCode) {
            callbacksByRequestCode.put(requestCode, callback);
        }
    }

    /**
     * Removes and returns the callback in one locked step, so a callback is delivered once; an
     * unknown code gives null.
     */
    private WAPermissionCallback removeCallback(final int requestCode) {

        synchronized (callbacksByRequestCode) {
            WAPermissionCallback result = null;
            if (callbacksByRequestCode.containsKey(requestCode)) {
                result = callbacksByRequestCode.get(requestCode);
                callbacksByRequestCode.remove(requestCode);
            }
            return result;
        }
    }

    private boolean isMandatory(String permission) {
        // An unknown permission counts as optional, and containsKey keeps a missing entry from
        // being unboxed.
        return mandatoryMap.containsKey(permission) && mandatoryMap.get(permission);
    }

    private String getRationaleMessage(String permission) {
        String message = rationaleMessages.get(permission);
        return StringUtil.isEmpty(message) ? "" : message;
    }

    private String getSettingsMessage(String permission) {
        String message = settingsMessages.get(permission);
        return StringUtil.isEmpty(message) ? "" : message;
    }

    /**
     * Permissions not listed here share the PermissionDefault code.
     */
    private int getRequestCode(String permission) {

        if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return PermissionRequestCode.PermissionGetAccounts.getRequestCode();
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return PermissionRequestCode.PermissionReadPhoneState.getRequestCode();
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return PermissionRequestCode.PermissionWriteExternalStorage.getRequestCode();
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return PermissionRequestCode.PermissionReadExternalStorage.getRequestCode();
        } else {
            return PermissionRequestCode.PermissionDefault.getRequestCode();
        }
    }

    /**
     * Request codes are index plus 100, e.g. PermissionGetAccounts gives 101 and PermissionDefault
     * gives 105.
     */
    enum PermissionRequestCode {
        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4),
        PermissionDefault(5),
        ;

        private final int index;

        PermissionRequestCode(final int index) {
            this.index = index;
        }

        public int getRequestCode(){
            return this.index + 100;
        }
    }

    /**
     * The return button and the back-key cancel both ask again with the same code. Confirm gives
     * up and reports false.
     */
    private void showRationaleDialog(final Activity activity,
                                     final String permission,
                                     final int requestCode,
                                     final String message) {
        PackageItemInfo pii = activity.getApplicationInfo();
        String appName = null == pii ? "App" : pii.loadLabel(activity.getPackageManager()).toString();
        // One %s is replaced with the app label, e.g. "%s needs storage" becomes "Demo needs
        // storage"; the label is "App" when application info is null.
        String msg = message.contains("%s") ? String.format(message, appName) : message;
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission }, requestCode);
                    }
                })
                .setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            boolean[] isGrantedArray = new boolean[1];
                            isGrantedArray[0] = false;
                            callback.onRequestPermissionResult(new String[]{ permission }, isGrantedArray);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(activity, new String[]{ permission }, requestCode);
                    }
                })
                .create();
        // Touching outside does not close it, so the user must pick a button or press back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Bottom-anchored, full-width dialog. Its settings button sends onCancel to the callback
     * before opening the app's settings page. Closing it any other way runs the given listener.
     */
    private void showSettingsDialog(final Activity activity,
                                    final int requestCode,
                                    final String message,
                                    DialogInterface.OnCancelListener listener) {
        activity.getResources();
        activity.getPackageName();
        PackageItemInfo pii = activity.getApplicationInfo();
        String appName = null == pii ? "App" : pii.loadLabel(activity.getPackageManager()).toString();
        // The builder's show() returns a dialog already on screen, so the cancel behaviour and
        // window size below are applied after it appears.
        Dialog dialog = new AlertDialog.Builder(activity, R.style.BottomFillDialog)
                .setMessage(message.contains("%s") ? String.format(message, appName) : message)
                .setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            callback.onCancel();
                        }
                        openAppSettings(activity);
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(listener);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The result of the settings page goes to the activity's onActivityResult under the
        // ApplicationSettings request code, not through this class.
        activity.startActivityForResult(intent,
                WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }

    /**
     * Shared by all requests; it maps request code to waiting callback and is guarded by
     * synchronizing on itself.
     */
    private final Map<Integer, WAPermissionCallback> callbacksByRequestCode = new HashMap<>();
}
