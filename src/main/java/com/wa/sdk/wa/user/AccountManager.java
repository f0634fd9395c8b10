/*
 * Links platform accounts to the logged-in SDK user. It opens the account screens, asks the server
 * for the list of bound accounts, and binds a platform account by first logging in to that
 * platform. It also unbinds accounts, creates guest accounts and looks up platform user ids in
 * batches. Each server call runs in an AsyncTask that builds an MD5 signature over concatenated
 * properties, posts the parameters, turns the JSON code into a result and hands it to a callback
 * in onPostExecute. Binding and unbinding pass through helper callback classes that call back into
 * executeBind and startUnbind. Those steps share the single instance's cancellation flags, task
 * references and account callback.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.BindWaDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.user.cn.activity.CNAccountActivity;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends UserLoginManager {

    /**
     * Lazily created by getInstance under the class lock and kept for the life of the process, so
     * the constructor's result handler is registered once.
     */
    private static AccountManager instance = null;

    /**
     * Listener for results from the account screens. Each startAccountActivity or
     * startCnAccountActivity call replaces it, so only the latest caller hears
     * onLoginAccountChanged or notifyBoundAccountChanged.
     */
    private WAAccountCallback accountCallback = null;

    /**
     * Both account activities are started with this code, and the constructor registers the result
     * handler under the same code, so the two must stay equal for results to be routed here.
     */
    private final static int accountRequestCode
            = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();
    /**
     * The bind request now running, kept so cancelPending can stop it. executeBind replaces it,
     * and onBindResult or cancelBind clears it.
     */
    private BindTask bindTask;
    private UnbindTask unbindTask;

    /**
     * Set by cancelPending and reset at the start of each bind. The flow checks it after the
     * bound-list query, after the platform login and before the bind request, so a cancel between
     * steps ends in onCancel instead of going on. It is package-private because BindLoginCallback
     * reads it.
     */
    boolean cancelled = false;
    /**
     * Reset by unbindAccount and read by UnbindCallback just before it starts the unbind request.
     */
    boolean unbindCancelled = false;

    private AccountManager() {
        registerCallback(accountRequestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Only result code 2 with an Intent counts as a changed login. Anything else
                // returns false, which reports the result as not handled here.
                if (2 == resultCode && data != null) {
                    WALoginResult result = data.getParcelableExtra("wa_sdk_extra_data");
                    if (accountCallback != null) {
                        accountCallback.onLoginAccountChanged(result);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
    }

    public static AccountManager getInstance() {
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }
            return instance;
        }
    }

    /**
     * Returns false only when binding is enabled, the user is logged in with a session, the login
     * platform is GUEST and the session has no bound accounts. Every other case returns true. For
     * example, a GUEST login with an empty bound list gives false, and a GOOGLE login gives true
     * whatever it has bound.
     */
    public boolean isBoundPlatformAccount() {
        if (WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 0) {
            return true;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            return true;
        }
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        if (session == null) {
            return true;
        }
        if (!session.getLoginPlatform().equals("GUEST")) {
            return true;
        }
        List<WAAccount> boundAccounts = session.getBoundAccount();
        return boundAccounts != null && !boundAccounts.isEmpty();
    }

    public void startAccountActivity(Activity activity, WAAccountCallback callback) {
        if (activity == null) {
            return;
        }
        resetContextIfNeeded(activity);
        // The callback is stored before the activity starts, so the handler registered in the
        // constructor can reach it when the screen returns.
        this.accountCallback = callback;
        Intent intent = new Intent(activity, WAAccountActivity.class);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    public void startCnAccountActivity(Activity activity, WAAccountCallback callback) {
        if (activity == null) {
            return;
        }
        resetContextIfNeeded(activity);
        this.accountCallback = callback;
        Intent intent = new Intent(activity, CNAccountActivity.class);
        intent.putExtra("extra_page_type", 2);
        activity.startActivityForResult(intent, accountRequestCode);
    }

    public void notifyBoundAccountChanged(boolean isBind, WABindResult result) {
        if (accountCallback != null) {
            accountCallback.onBoundAccountChanged(isBind, result);
        }
    }

    /**
     * Stops a bind in progress. When a request is running, cancelBind reports onCancel and cancels
     * the task. Otherwise the flag alone ends the flow at its next check, which then reports
     * onCancel.
     */
    public void cancelPending(){
        this.cancelled = true;
        if(bindTask != null && !bindTask.isCancelled()){
            bindTask.cancelBind();
        }
        bindTask = null;
    }

    /**
     * 绑定账号
     *
     * @param activity {@link Activity}
     * @param platform 绑定的平台
     * @param userInfo 绑定的账号信息
     * @param callback 绑定结果回调：
     *                 onLoginAccount 登录类型账号；
     *                 onBindingAccount 正在绑定；
     *                 onSuccess 绑定成功，请查看 WABindResult(puserId等)；
     *                 onError 绑定失败，请查看Throwable e
     * @see WABindResult
     */
    public void bindAccount(final Activity activity, final String platform,
                            final String userInfo, final WABindCallback callback) {
        if (!mInitialized) {
            LogUtil.e(SdkConstants.sdkTag, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }
        resetContextIfNeeded(activity);
        // WINGA skips the login-then-bind flow and opens the bind dialog, so none of the session
        // checks below apply to it.
        if ("WINGA".equals(platform)) {
            showBindDialog(activity, platform, userInfo, callback);
            return;
        }
        final String userId = WASdkProperties.getInstance().getUserId();
        final String loginPlatform = mLoginSession.getLoginPlatform();
        // Without a user id no request is made, and the caller gets -202.
        if (StringUtil.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(-202, "Not loginAccount yet", null, null);
            }
        } else {
            // Clears any earlier cancel so this bind starts fresh.
            cancelled = false;
            if ("WINGA".equals(loginPlatform)) {
                //直接loginAccount with loginPlatform and bind
                bindAfterLogin(activity, platform, userId, userId, loginPlatform, userInfo, callback);
            } else {
                //查询账号绑定列表
                queryBoundAccounts(false, new WACallback<WAAccountResult>() {
                    @Override
                    public void onSuccess(int code, String message, WAAccountResult waAccountResult) {
                        //缺省loginPlatform和userId
                        String preUserId, prePlatform;
                        prePlatform = loginPlatform;
                        preUserId = userId;

                        // Splits the server list: GUEST entries whose platform user id matches
                        // this device's client id go to one set, and everything else, including
                        // other devices' guest accounts, goes to the list.
                        List<WAAccount> accountsExcludeGuest = new ArrayList<>();
                        Set<String> guestPuserIdSet = new TreeSet<>();
                        for (WAAccount a : waAccountResult.getAccounts()) {
                            if ("GUEST".equals(a.getPlatform())
                                    && a.getPlatformUserId().equals(WACoreProxy.getClientId(activity))) {
                                guestPuserIdSet.add(a.getPlatformUserId());
                            } else {
                                accountsExcludeGuest.add(a);
                            }
                        }

                        // Worked case: the device guest is present and the login platform FACEBOOK
                        // is among the non-guest platforms, so the previous account stays FACEBOOK
                        // with userId. If FACEBOOK is not among them, prePlatform becomes GUEST
                        // and preUserId stays userId. With no device guest, the first non-guest
                        // account supplies both values, and an empty list keeps the defaults.
                        if (guestPuserIdSet.contains(WASdkProperties.getInstance().getClientId())) {
                            List<String> accoutPlatfroms = new ArrayList<>();
                            for (WAAccount a : accountsExcludeGuest) {
                                accoutPlatfroms.add(a.getPlatform());
                            }
                            if (!accoutPlatfroms.contains(prePlatform)) {
                                prePlatform = "GUEST";
                            }
                        } else {
                            if (accountsExcludeGuest.size() > 0) {
                                WAAccount boundAccount = accountsExcludeGuest.get(0);
                                prePlatform = boundAccount.getPlatform();
                                preUserId = boundAccount.getPlatformUserId();
                            }
                        }

                        // The query finishes asynchronously, so a cancelPending made while it ran
                        // is honoured here before the platform login starts.
                        if (cancelled) {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        } else {
                            bindAfterLogin(activity, platform, userId, preUserId,
                                    prePlatform, userInfo, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String message, WAAccountResult waAccountResult, Throwable e) {
                        if (callback != null) {
                            callback.onError(code, message, null, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询账号绑定列表
     *
     * @param callback 查询结果回调：
     *                 onSuccess 查询成功；
     *                 onError 查询失败，请查看Throwable e
     * @see WAAccountResult
     * @see WAAccount
     */
    public void queryBoundAccounts(boolean excludeGuest, final WACallback<WAAccountResult> callback) {
        // Before initialisation the caller gets 400 and no task starts.
        if (!mInitialized) {
            LogUtil.e(SdkConstants.sdkTag, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Login sdk uninitialized", null, null);
            }
            return;
        }
        // QueryCallback retries once after refreshing the token when the server returns 4014.
        // excludeGuest goes to the task as its parameter, and the task drops GUEST entries from
        // the result.
        new QueryBoundAccountsTask(new QueryCallback(this, callback, excludeGuest)).execute(excludeGuest);
    }

    /**
     * Called by UnbindCallback once its checks pass, and by RefreshRetryCallback after a token
     * refresh. Each call replaces unbindTask.
     */
    final void startUnbind(String platform, String platformUserId, WACallback callback){
        unbindTask = new UnbindTask(callback);
        unbindTask.execute(platform, platformUserId);
    }

    /**
     * 解绑账号
     *
     * @param callback 解绑结果回调：
     *                 onSuccess 解绑成功；
     *                 onError 解绑失败，请查看Throwable e
     */
    public void unbindAccount(final String platform, final String platformUserId, final WACallback callback) {
        if (!mInitialized) {
            LogUtil.e(SdkConstants.sdkTag, "Sdk uninitialized!");
            if (callback != null) {
                callback.onError(400, "Sdk uninitialized", null, null);
            }
            return;
        }
        // GUEST and WINGA accounts are turned away with 400 before any request.
        if ("WINGA".equals(platform) || "GUEST".equals(platform)) {
            if (callback != null) {
                callback.onError(400, "The account platform WINGA is not allowed", null, null);
            }
            return;
        }
        //查询绑定账号列表
        unbindCancelled = false;
        // The bound list is fetched first so UnbindCallback can decide whether enough accounts
        // would remain after the unbind.
        queryBoundAccounts(false, new UnbindCallback(this, callback, platform, platformUserId));
    }

    /**
     * 创建游客账号
     *
     * @param callback 游客账号创建结果回调
     */
    public void createGuestAccount(final WACallback<WALoginResult> callback) {
        // Unlike the other requests there is no initialisation check. On success onCreateResult
        // saves the session and user id.
        new CreateAccountTask(callback).execute();
    }

    /**
     * Splits the users into chunks of at most 100 by recursing on the tail before fetching the
     * head, so later chunks come first. For 250 users the result holds users 200-249, then
     * 100-199, then 0-99. A chunk whose request throws is added back unchanged.
     */
    public List<WAUser> queryUsersInBatches(String platform, List<WAUser> users) {
        List<WAUser> result = new ArrayList<>();
        if (users == null || users.isEmpty()) {
            return result;
        }
        List<WAUser> temp = users;
        if (users.size() > 100) {
            temp = users.subList(0, 100);
            result.addAll(queryUsersInBatches(platform, users.subList(100, users.size())));
        }
        try {
            result.addAll(fetchGhwUsers(platform, temp));
        } catch (Exception e) {
            result.addAll(temp);
        }
        return result;
    }

    /**
     * Posts the comma-joined user ids and sets the returned user id on each matching input user.
     * It returns the inputs whether or not they matched, one per distinct id, in HashMap order.
     * When the HTTP or JSON code is not 200, the users come back without ids.
     */
    private List<WAUser> fetchGhwUsers(String platform, List<WAUser> users) throws IOException, JSONException {
        if (users == null || users.isEmpty()) {
            return null;
        }
        List<WAUser> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        Map<String, WAUser> userMap = new HashMap<>();
        for (WAUser u : users) {
            userMap.put(u.getId(), u);
            builder.append(u.getId()).append(",");
        }
        // Drops the trailing comma, so ids a and b become "a,b".
        builder.deleteCharAt(builder.lastIndexOf(","));
        String puserIds = builder.toString();
        // 拼签名  md5(sdkAppId + sdkAppKey + ghwID + clientId + sdkVer+platform+puserIds)
        String sign = null;
        // The builder is emptied and reused for the signature string.
        builder.delete(0, builder.length());
        builder.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getUserId())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkVersion.SDK_VER)
                .append(platform)
                .append(puserIds);
        try {
            // If MD5 is unavailable the trace is printed, sign stays null, and the request is
            // still sent with that osign.
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Query WA user id/sign:" + sign);
        // 拼参数
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("userId", WASdkProperties.getInstance().getUserId());
        params.put("platform", platform);
        params.put("puserIds", puserIds);
        params.put("osign", sign);

        HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/user_list.do", params);
        String returnData = httpResult.getResponseData();
        LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Query WA user id/response data:" + returnData);
        if (200 == httpResult.getResponseCode()) {
            JSONObject json = new JSONObject(returnData);
            if (200 == json.optInt("code")) {
                JSONArray array = json.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            String puid = obj.optString("puserId");
                            String userId = obj.optString("userId");
                            WAUser ghwUser = userMap.get(puid);
                            ghwUser.setGhwUserId(userId);
                        }
                    }
                }
            }
        }
        result.addAll(userMap.values());
        return result;
    }

    /**
     * Loads the platform's USR component and logs in through it. If the component can't be created
     * the caller gets -102. Multi-platform modules also get the wrapped platform as the extra
     * argument.
     */
    private void loginWithPlatform(Activity activity, String platform, WACallback callback) {
        WAIUser component = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (component == null) {
            if (callback != null) {
                callback.onError(
                        -102,
                        "Login api not supported for " + platform + " platform : load api failed",
                        null,
                        null);
            }
            return;
        }
        String extra = null;
        if (WASdkProperties.getInstance().isMultiPlatformModule(platform)) {
            extra = WAUtil.extraWrapper(platform);
        }
        component.login(activity, true, callback, extra);
    }

    /**
     * Both dialog outcomes are mapped onto the bind callback. Whatever code the dialog reports is
     * passed to onSuccess unchanged.
     */
    public void showBindDialog(final Activity activity, final String platform, final String userInfo, final WABindCallback callback) {
        BindWaDialog dialog = new BindWaDialog(activity);
        dialog.setListener(new BindWaDialog.BindDialogListener() {
            @Override
            public void onBindResult(int code, String message, WABindResult result) {
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reports onLoginAccount before the platform login starts. BindLoginCallback carries every
     * bind argument through the login, then calls executeBind.
     */
    private void bindAfterLogin(Activity activity, String platform,
                                String userId, String preUserId, String prePlatform,
                                String userInfo, WABindCallback callback) {
        cancelled = false;
        if (callback != null) {
            callback.onLoginAccount(platform);
        }
        resetContextIfNeeded(activity);
        loginWithPlatform(activity, platform, new BindLoginCallback(this, callback, platform, userId, preUserId, prePlatform, userInfo));
    }

    /**
     * Runs after the platform login, and again after a token refresh. It checks the cancel flag
     * once more and starts the bind task. Null token, platform user id or extra info become empty
     * strings, because StringBuilder would otherwise write "null" into the signature.
     */
    final void executeBind(String userId, String preUserId, String prePlatform,
                           String platform, String accessToken, String platformUserId,
                           String extInfo, WABindCallback callback){
        if (!cancelled) {
            if (callback != null) {
                callback.onBindingAccount(accessToken, platform);
            }
            String googleInfo = "";
            // Only GOOGLE binds send {"googleNewAuth":"Y"} as the eighth task argument. It ends up
            // in the signature and the extra parameter, and other platforms send an empty string
            // there.
            if("GOOGLE".equals(platform)) {
                try {
                    JSONObject object = new JSONObject();
                    object.putOpt("googleNewAuth", "Y");
                    googleInfo = object.toString();
                }catch (JSONException e){
                    LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
                }
            }
            // Replaces the reference so cancelPending always reaches the latest bind.
            bindTask = new BindTask(callback);
            bindTask.execute(
                    userId, preUserId, prePlatform,
                    platform, accessToken == null ? "" : accessToken,
                    platformUserId == null ? "" : platformUserId,
                    extInfo == null ? "" : extInfo, googleInfo == null ? "" : googleInfo);
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void registerCallback(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    /**
     * Package-private and non-static so RefreshCallback can start a fresh query through outer.new
     * after a token refresh.
     */
    class QueryBoundAccountsTask extends AsyncTask<Boolean, Void, WAAccountResult> {

        private WACallback<WAAccountResult> callback;

        public QueryBoundAccountsTask(WACallback<WAAccountResult> callback) {
            this.callback = callback;
        }

        @Override
        protected WAAccountResult doInBackground(Boolean... params) {
            WAAccountResult result = new WAAccountResult();
            final String userId = WASdkProperties.getInstance().getUserId();
            final String ghwToken = mLoginSession.getToken();
            // With no user id or token the task returns -202 without contacting the server.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                result.setCode(-202);
                result.setMessage("Not loginAccount yet");
            } else {
                boolean excludeGuest = false;
                if(params != null && params.length > 0){
                    excludeGuest = params[0];
                }
                // 拼签名,查询用户绑定账号串--md5( sdkAppId + sdkAppKey + ghwToken + clientId + sdkVer + userId)
                String sign = null;
                StringBuilder builder = new StringBuilder();
                // The concatenation order is what gets hashed, so moving or dropping a part
                // changes the signature.
                builder.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(ghwToken)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(WASdkVersion.SDK_VER)
                        .append(userId);
                try {
                    sign = WAUtil.getMD5Hex(builder.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Query bound accounts/sign:" + sign);
                // 拼参数
                TreeMap<String, Object> requestParam = new TreeMap<>();
                requestParam.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParam.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParam.put("os", WASdkProperties.getInstance().getOS());
                requestParam.put("sdkVer", WASdkVersion.SDK_VER);
                requestParam.put("userId", userId);
                requestParam.put("ghwToken", ghwToken);
                requestParam.put("osign", sign);

                try {
                    HttpResult<String> res = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v4/bind_list.do", requestParam);
                    String returnData = res.getResponseData();
                    LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Query bound accounts/response data:" + returnData);
                    if (200 == res.getResponseCode()) {
                        JSONObject json = new JSONObject(returnData);
                        int resCode = json.optInt("code");
                        String resMsg = json.optString("msg");
                        result.setCode(resCode);
                        if (200 == resCode) {
                            if (StringUtil.isEmpty(resMsg)) {
                                resMsg = "Get data success";
                            }
                            result.setMessage(resMsg);

                            JSONArray array = json.optJSONArray("data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    WAAccount account = new WAAccount();
                                    JSONObject obj = array.getJSONObject(i);
                                    String platform = obj.optString("platform");
                                    // With excludeGuest set, GUEST entries are skipped and never
                                    // reach the result.
                                    if(excludeGuest && !StringUtil.isEmpty(platform) && "GUEST".equals(platform)){
                                        continue;
                                    }
                                    account.setPlatform(platform);
                                    account.setPlatformUserId(obj.optString("puserId"));
                                    account.setMobile(obj.optString("mobile"));
                                    account.setEmail(obj.optString("email"));
                                    result.add(account);
                                }
                            }
                        } else {
                            if (StringUtil.isEmpty(resMsg)) {
                                resMsg = "Get data failed";
                            }
                            result.setMessage(resMsg);
                        }
                    } else {
                        // On an HTTP error the body is still parsed as JSON and only the message
                        // is set, with the server code inside it.
                        JSONObject json = new JSONObject(returnData);
                        int resCode = json.optInt("code");
                        String resMsg = json.optString("msg");
                        result.setMessage("Query bound account error: " + resCode + (StringUtil.isEmpty(resMsg) ? "" : "---" + resMsg));
                    }
                } catch (IOException | JSONException e) {
                    // Network and JSON parse failures both become code 400, with the exception
                    // text as the message.
                    result.setCode(400);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAAccountResult result) {
            super.onPostExecute(result);
            onQueryResult(result);
        }

        /**
         * A cancelled task reports nothing. Any code other than 200 goes to onError with no data
         * attached.
         */
        protected void onQueryResult(WAAccountResult result) {
            if (isCancelled()) {
                return;
            }
            int code = result.getCode();
            if (code != 200) {
                if (callback != null) {
                    callback.onError(code, result.getMessage(), null, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(200, result.getMessage(), result);
                }
            }
        }
    }

    /**
     * Its arguments are, in order: userId, preUserId, prePlatform, platform, accessToken, puserId,
     * userInfo and googleNew. executeBind always passes all eight.
     */
    private class BindTask extends AsyncTask<String, Void, WABindResult> {

        private WABindCallback callback;

        public BindTask(WABindCallback callback) {
            this.callback = callback;
        }

        @Override
        protected WABindResult doInBackground(String... params) {
            WABindResult result = new WABindResult();
            if (params == null || params.length < 5) {
                result.setCode(400);
                result.setMessage("Parameters error");
            } else {
                final String userId = params[0];
                String preUserId = params[1];
                String prePlatform = params[2];
                String platform = params[3];
                int flowType = mLoginSession.getLoginFlowType();
                // When the previous platform is the same as the one being bound and the session's
                // flow type is 2, the previous user id becomes the current user id. For example,
                // FACEBOOK binding FACEBOOK under flow 2 sends userId as preUserId.
                if(!StringUtil.isEmpty(prePlatform) && prePlatform.equals(platform)
                        && flowType == 2){
                    preUserId = userId;
                }
                String accessToken = params[4];
                String puserId = params[5];
                String userInfo = "";
                if (params.length > 6) {
                    userInfo = params[6];
                }
                // google账号升级处理
                String googleNew = "";
                if (params.length > 7) {
                    googleNew = params[7];
                }

                result.setAccessToken(accessToken);
                result.setPlatform(platform);
                // 拼签名 md5(sdkAppId + sdkAppKey + accessToken + clientId + userInfo + ots + platform + prePlatform + preUserId + sdkVer + userId + googleNew)
                String sign = null;
                StringBuilder builder = new StringBuilder();
                // The same timestamp goes into the signature and into the ots parameter, so both
                // describe one moment.
                long ots = WAUtil.getCurrentTimestamp();
                // The concatenation order is what gets hashed, so moving or dropping a part
                // changes the signature.
                builder.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(accessToken)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(userInfo)
                        .append(ots)
                        .append(platform)
                        .append(prePlatform)
                        .append(preUserId)
                        .append(WASdkVersion.SDK_VER)
                        .append(userId)
                        .append(googleNew);
                try {
                    sign = WAUtil.getMD5Hex(builder.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Bind account/sign:" + sign);
                // 拼参数
                TreeMap<String, Object> requestParam = new TreeMap<>();
                requestParam.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParam.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParam.put("os", WASdkProperties.getInstance().getOS());
                requestParam.put("sdkVer", WASdkVersion.SDK_VER);
                requestParam.put("ots", ots);
                requestParam.put("userId", userId);
                requestParam.put("preUserId", preUserId);
                requestParam.put("prePlatform", prePlatform);
                requestParam.put("platform", platform);
                requestParam.put("accessToken", accessToken);
                requestParam.put("puserId", puserId);
                requestParam.put("extInfo", userInfo);
                requestParam.put("extra", googleNew);
                requestParam.put("osign", sign);

                try {
                    HttpResult<String> res = HttpRequest.httpPostRequest(
                            SdkConstants.sdkTag,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + SdkConstants.bindingPath,
                            requestParam);
                    String returnData = res.getResponseData();
                    LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Bind account/response data:" + returnData);
                    if (200 == res.getResponseCode()) {
                        JSONObject json = new JSONObject(returnData);
                        int resCode = json.optInt("code");
                        String resMsg = json.optString("msg");
                        result.setCode(resCode);
                        if (200 == resCode) {
                            if (StringUtil.isEmpty(resMsg)) {
                                resMsg = "Binding account success";
                            }
                            result.setMessage(resMsg);
                            // On success the platform user id comes from the server reply, not
                            // from the task argument.
                            result.setPlatformUserId(json.optString("puserId"));
                        } else {
                            if (StringUtil.isEmpty(resMsg)) {
                                resMsg = "Binding account failed";
                            }
                            result.setMessage(resMsg);
                        }
                    } else {
                        JSONObject json = new JSONObject(returnData);
                        int resCode = json.optInt("code");
                        String resMsg = json.optString("msg");
                        // An HTTP error always becomes 400. The message is the server's msg when
                        // there is one, otherwise a text built around the server code.
                        result.setCode(400);
                        result.setMessage(
                                StringUtil.isEmpty(resMsg) ?
                                        ("Bidding account error: " + resCode + "--" + resMsg) : resMsg);
                    }
                } catch (IOException | JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(WABindResult result) {
            onBindResult(result);
        }

        /**
         * Every path clears bindTask, so a later cancelPending finds nothing to cancel.
         */
        protected void onBindResult(WABindResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                bindTask = null;
                return;
            }

            int code = result.getCode();
            switch (code) {
                case 200:
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                // These server codes are passed through; any other non-200 code becomes 400.
                // 4014 reaches BindCallbackWrapper, which refreshes the token and binds again.
                case 400:
                case 4014:
                case 4015:
                case 4048:
                case 4017:
                case 4018:
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), null, null);
                    }
                    break;
            }
            bindTask = null;
        }

        /**
         * Reports onCancel at once, before the task stops. Because a cancelled AsyncTask skips
         * onPostExecute, the callback sees onCancel and no bind result.
         */
        public boolean cancelBind(){
            if(callback != null){
                callback.onCancel();
            }
            bindTask = null;
            return cancel(true);
        }
    }

    private class UnbindTask extends AsyncTask<String, Void, WAResult> {
        private WACallback callback;

        public UnbindTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            WAResult result = new WAResult<>();
            if (params == null || params.length < 2) {
                result.setCode(400);
                result.setMessage("Parameters error");
            } else {
                String platform = params[0];
                String platformUserId = params[1];
                final String userId = WASdkProperties.getInstance().getUserId();
                final String ghwToken = mLoginSession.getToken();
                if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ghwToken)) {
                    result.setCode(-202);
                    result.setMessage("Not loginAccount yet");
                } else {
                    // 拼签名 md5(sdkAppId + sdkAppKey + clientId + ghwToken + platform + platformUserId + sdkVer + userId)
                    String sign = null;
                    StringBuilder builder = new StringBuilder();
                    builder.append(WASdkProperties.getInstance().getSdkAppId())
                            .append(WASdkProperties.getInstance().getSdkAppKey())
                            .append(WASdkProperties.getInstance().getClientId())
                            .append(ghwToken)
                            .append(platform)
                            .append(platformUserId)
                            .append(WASdkVersion.SDK_VER)
                            .append(userId);
                    try {
                        sign = WAUtil.getMD5Hex(builder.toString());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Unbind account/sign:" + sign);
                    // 拼参数
                    TreeMap<String, Object> requestParam = new TreeMap<>();
                    requestParam.put("appId", WASdkProperties.getInstance().getSdkAppId());
                    requestParam.put("clientId", WASdkProperties.getInstance().getClientId());
                    requestParam.put("os", WASdkProperties.getInstance().getOS());
                    requestParam.put("sdkVer", WASdkVersion.SDK_VER);
                    requestParam.put("userId", userId);
                    requestParam.put("ghwToken", ghwToken);
                    requestParam.put("platform", platform);
                    requestParam.put("pUserId", platformUserId);
                    requestParam.put("osign", sign);

                    try {
                        HttpResult<String> res = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                                WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/disbind.do", requestParam);
                        String returnData = res.getResponseData();
                        LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Unbind account/response data:" + returnData);
                        if (200 == res.getResponseCode()) {
                            JSONObject json = new JSONObject(returnData);
                            int resCode = json.optInt("code");
                            String resMsg = json.optString("msg");
                            result.setCode(resCode);
                            if (200 == resCode) {
                                if (StringUtil.isEmpty(resMsg)) {
                                    resMsg = "Unbind account success";
                                }
                                result.setMessage(resMsg);
                            } else {
                                if (StringUtil.isEmpty(resMsg)) {
                                    resMsg = "Unbind account failed";
                                }
                                result.setMessage(resMsg);
                            }
                        } else {
                            JSONObject json = new JSONObject(returnData);
                            int resCode = json.optInt("code");
                            String resMsg = json.optString("msg");
                            result.setMessage("Unbind account error: " + resCode + (StringUtil.isEmpty(resMsg) ? "" : "---" + resMsg));
                        }
                    } catch (IOException | JSONException e) {
                        result.setCode(400);
                        result.setMessage(e.toString());
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            onUnbindResult(result);
        }

        protected void onUnbindResult(WAResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            int resCode = result.getCode();
            // Server codes are passed through unchanged, so 4014 reaches UnbindResultCallback for
            // its token retry. Only 4049 carries the result object as data.
            switch (resCode) {
                case 4049:
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                    }
                    break;
                case 200:
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }
            unbindTask = null;
        }
    }

    /**
     * Creates a guest account. The token and user id are added to the signature and to the
     * parameters only when both are present. The two checks must stay in step or the signature
     * won't match the parameters.
     */
    private class CreateAccountTask extends AsyncTask<String, Void, WALoginResult> {
        private WACallback callback;

        public CreateAccountTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected WALoginResult doInBackground(String... params) {
            WALoginResult result = new WALoginResult();
            StringBuilder builder = new StringBuilder();
            final String userId = WASdkProperties.getInstance().getUserId();
            final String ghwToken = mLoginSession.getToken();
            builder.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId());
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                builder.append(ghwToken)
                        .append(userId);
            }

            // md5(sdkAppId + sdkAppKey + sdkVer + clientId)
            // md5(sdkAppId + sdkAppKey + sdkVer + clientId + ghwToken + userId)
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(builder.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "WAAccountManager--Create account/Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(SdkConstants.sdkTag, "WAAccountManager--Create account/sign:" + sign);
            // 拼参数
            TreeMap<String, Object> requestParam = new TreeMap<>();
            requestParam.put("appId", WASdkProperties.getInstance().getSdkAppId());
            requestParam.put("clientId", WASdkProperties.getInstance().getClientId());
            requestParam.put("os", WASdkProperties.getInstance().getOS());
            requestParam.put("sdkVer", WASdkVersion.SDK_VER);
            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
                requestParam.put("userId", userId);
                requestParam.put("ghwToken", ghwToken);
            }
            requestParam.put("osign", sign);

            try {
                HttpResult<String> res = HttpRequest.httpPostRequest(SdkConstants.sdkTag,
                        WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/new_account.do",
                        requestParam);
                String returnData = res.getResponseData();
                if (200 == res.getResponseCode()) {
                    JSONObject json = new JSONObject(returnData);
                    int resCode = json.optInt("code");
                    // The server code is kept on success and replaced by 400 on any failure.
                    result.setCode(resCode);
                    String resMsg = json.optString("msg");
                    if (200 == resCode) {
                        if (resMsg == null) {
                            resMsg = "Get data success";
                        }
                        result.setMessage(resMsg);

                        String newUserId = json.optString("userId");
                        String newToken = json.optString("token");
                        // The new id and token fill both the user and the platform fields, with
                        // GUEST as the platform, because the guest account is its own platform
                        // account.
                        result.setUserId(newUserId);
                        result.setToken(newToken);
                        result.setPlatformUserId(newUserId);
                        result.setPlatformToken(newToken);
                        result.setPlatform("GUEST");
                    } else {
                        result.setCode(400);
                        if (resMsg == null) {
                            resMsg = "Http request error";
                        }
                        result.setMessage(resMsg);
                    }
                } else {
                    JSONObject json = new JSONObject(returnData);
                    int resCode = json.optInt("code");
                    String resMsg = json.optString("msg");
                    result.setCode(400);
                    if (resMsg == null) {
                        resMsg = "http request error: " + resCode + "--" + resMsg;
                    }
                    result.setMessage(resMsg);
                }
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(SdkConstants.sdkTag, "WAAccountManager--Create account/error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WALoginResult result) {
            onCreateResult(result);
        }

        /**
         * On 200 the session is saved and the user id set before the caller is told, so the
         * callback already sees the new login. Every other code reaches onError as 400.
         */
        protected void onCreateResult(WALoginResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            int resCode = result.getCode();
            switch (resCode) {
                case 200:
                    mLoginSession.saveLoginData(result);
                    WASdkProperties.getInstance().setUserId(result.getUserId());
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                case 400:
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), null, null);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), null, null);
                    }
                    break;
            }
        }
    }
}
