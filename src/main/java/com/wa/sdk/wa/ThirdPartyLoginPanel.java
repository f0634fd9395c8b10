/*
 * Shows a two-column grid of third-party login platforms inside the login dialog and runs the
 * chosen platform's login. The constructor loads the USR components, builds the grid and fills it
 * through populateLoginTypes, which also updates the host's WINGA flag. A tap logs in only once
 * the host's policy is agreed. loginWithPlatform creates the platform's user component and wraps
 * its callback to hide loading. Its success reaches the listener and its errors go to
 * handleLoginError.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录显示面板，管理各平台登录logo的显示，并执行相应的登录
 *
 */
public class ThirdPartyLoginPanel extends BaseUiHelper {
    private View thirdLoginLayout;
    private String extraInfo;
    /**
     * Platform-to-component map, filled once in the constructor. It decides which login types may
     * appear in the grid.
     */
    private final Map usrComponents = new HashMap();
    private Collection loginTypes;
    private ThirdLoginAdapter loginTypeAdapter;
    private ThirdLoginCallback loginListener;
    /**
     * Success is forwarded only when a listener is set. Errors reach handleLoginError with the
     * result data dropped, and cancel is ignored.
     */
    private final WACallback<WALoginResult> loginCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult loginResult) {
            if (loginListener != null) {
                loginListener.onLoginResult(code, msg, loginResult);
            }
        }

        @Override
        public void onError(int code, String msg, WALoginResult data, Throwable ex) {
            handleLoginError(code, msg, null, ex);
        }

        @Override
        public void onCancel() {
        }
    };

    public ThirdPartyLoginPanel(Dialog loginDialog, LoginPanelHost callback) {
        super(loginDialog, callback);
        usrComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        setupViews();
    }

    private void setupViews() {
        thirdLoginLayout = findView(R.id.layout_third_login_ways);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2,
                GridLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.wa_recv_third_login);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converts dp spacing to pixels with rounding: at density 2.0, 20dp becomes (int)40.5 =
        // 40px and 4dp becomes 8px.
        float density = getContext().getResources().getDisplayMetrics().density;
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(2, (int) (20 * density + 0.5f),
                        (int) (4 * density + 0.5f), false)
        );

        loginTypeAdapter = new ThirdLoginAdapter();
        // Null items are ignored. Without policy agreement only a toast is shown and no login
        // starts.
        loginTypeAdapter.setItemClickListener(info -> {
            if (info == null) {
                return;
            }
            if (getHost().policyAgreed) {
                loginWithPlatform(info.getPlatform(), loginCallback);
            } else {
                showShortToast(R.string.please_agree_to_the_policy_first);
            }
        });
        recyclerView.setAdapter(loginTypeAdapter);

        populateLoginTypes(WASdkLogin.getInstance().getLoginTypeData());
    }

    /**
     * Scans the stored collection, not the adapter, because WINGA entries are never added to the
     * adapter.
     */
    public boolean hasWingaLogin() {
        if (loginTypes != null) {
            for (Iterator iterator = loginTypes.iterator(); iterator.hasNext(); ) {
                WASdkLoginType type = (WASdkLoginType) iterator.next();
                if ("WINGA".equals(type.getPlatform())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setInputText(String text) {
        this.extraInfo = text;
    }

    public void startLogin(String type) {
        loginWithPlatform(type, loginCallback);
    }

    /**
     * Returns "NOWGG" only when the adapter holds exactly one item, that item is NOWGG, and no
     * WINGA type exists. Otherwise it returns an empty string.
     */
    public String getSingleNowggPlatform() {
        List<WASdkLoginType> items = loginTypeAdapter.getItems();
        if (items != null && items.size() == 1 && !hasWingaLogin()) {
            WASdkLoginType sdkLogin = items.get(0);
            if (sdkLogin != null && "NOWGG".equals(sdkLogin.getPlatform())) {
                return sdkLogin.getPlatform();
            }
        }
        return "";
    }

    /**
     * Clears the dialog reference. loginWithPlatform casts that dialog to reach its activity, so
     * logins must not start after this.
     */
    public void releaseResources() {
        hideLoading();
        dialog = null;
    }

    public boolean hasNoLoginOptions() {
        return isAdapterEmpty() && !hasWingaLogin();
    }

    public boolean isAdapterEmpty() {
        return loginTypeAdapter.isEmpty();
    }

    /**
     * The collection and the host flag are stored before the null check, so a null collection sets
     * the flag to false and adds nothing. The lookup key is renamed for the check while the
     * original type object is added. An official GHGL-group platform is looked up as "GHGL", and
     * GUEST is looked up as "WINGA". Logos that are empty or the literal "null" are excluded.
     */
    public void populateLoginTypes(Collection loginTypes) {
        this.loginTypes = loginTypes;
        getHost().wingaLoginAvailable = hasWingaLogin();

        if (loginTypes == null) {
            return;
        }

        for (Iterator iterator = loginTypes.iterator(); iterator.hasNext(); ) {
            WASdkLoginType type = (WASdkLoginType) iterator.next();
            String platform = type.getPlatform();
            String logoUrl = type.getLogoUrl();
            if ("WINGA".equals(platform)) {
                continue;
            }
            if (WASdkProperties.getInstance().isGhglPlatform(platform)) {
                if (!type.isOfficial()) {
                    LogUtil.d(SdkConstants.sdkTag, "平台：" + type.getPlatform() + ", 非官网包，不展示在登录界面");
                    continue;
                } else {
                    platform = "GHGL";
                }
            } else if ("GUEST".equals(platform)) {
                platform = "WINGA";
            }
            boolean withLogo = !TextUtils.isEmpty(logoUrl) && !"null".equals(logoUrl);
            if (usrComponents.containsKey(platform) && withLogo) {
                loginTypeAdapter.addItem(type);
            }
        }
        // The grid is refreshed once, after all additions.
        loginTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Needs, in order, USR support, a component entry and a created user instance. Failing any of
     * these falls through to error -102. NOWGG logins show no loading. Multi-platform modules get
     * the platform wrapped into the extra info.
     */
    public void loginWithPlatform(final String platform, final WACallback callback) {
        if (WASdkProperties.getInstance().isComponentSupported(platform, "USR")) {
            WAComponent component = WASdkProperties.getInstance().getComponent(platform, "USR");
            if (component != null) {
                WAIUser user = (WAIUser) WAComponentFactory.createComponent(
                        component.getPlaf(), component.getModule());
                if (user != null) {
                    if (!"NOWGG".equals(platform)) {
                        showLoading();
                    }
                    String extraInfo = this.extraInfo;
                    if (WASdkProperties.getInstance().isMultiPlatformModule(platform)) {
                        // 多平台登录时，需要扩展参数中加入平台
                        extraInfo = WAUtil.extraWrapper(platform, this.extraInfo);
                    }
                    // Each outcome hides the loading before forwarding, so the panel never keeps a
                    // spinner after the platform answers.
                    user.login(((LoginDialog2) dialog).getActivity(), false, new WACallback<WALoginResult>() {
                        @Override
                        public void onSuccess(int code, String msg, WALoginResult loginResult) {
                            hideLoading();
                            callback.onSuccess(code, msg, loginResult);
                        }

                        @Override
                        public void onCancel() {
                            hideLoading();
                            callback.onCancel();
                        }

                        @Override
                        public void onError(int code, String msg, WALoginResult data, Throwable ex) {
                            hideLoading();
                            callback.onError(code, msg, data, ex);
                        }
                    }, extraInfo);
                    return;
                }
            }
        }

        callback.onError(-102,
                "Login are not supported by platform: \"" + platform + "\"", null, null);
    }

    public void setLoginListener(ThirdLoginCallback loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Shows or hides the whole third-party section; GONE also frees its layout space.
     */
    public void setThirdLoginVisible(boolean visible) {
        this.thirdLoginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface ThirdLoginCallback {
        void onLoginResult(int code, String msg, WALoginResult loginResult);
    }
}
