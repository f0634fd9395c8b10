/*
 * Runs a web-based game inside an activity driven by the WA SDK. onCreate wires the login button
 * and calls initSDK; when core initialization succeeds, payment is initialized (followed by an
 * inventory query) and a login is scheduled three seconds later. A successful login copies
 * platform, token and user id into the shared UserData instance, and login() then builds the page
 * URL from that token. Logout and account deletion blank those fields, reload through login() and
 * reopen the login UI. The other public sdk* methods each wrap one SDK screen or query, and
 * several report back by passing a name and a string to callJs.
 */
package com.quaririo.loap;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.hb.dialog.myDialog.MyAlertDialog;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;

import java.util.List;

public class MainActivity extends BaseMainActivity {

    /**
     * Written only by the initPaySdk callbacks: true after a successful pay initialization, false
     * after an error or cancel. sdkPay decides availability with WAPayProxy.isPayServiceAvailable,
     * not with this field.
     */
    private boolean mPayInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.log("执行 MainActive的 initX5WebView");
        // The button starts the same sdkLogin flow that initSDK schedules automatically, so a user
        // can log in before the delay runs out or again after cancelling the login UI.
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdkLogin();
            }
        });

        //初始化WA SDK
        initSDK();
    }


    // 通知权限
    public void sdkRequireNotifyPermission() {

        // Passes the permission name, false and two string resources as the prompt texts; both
        // callback methods are empty, so a grant, denial or cancel has no effect in this class.
        WACommonProxy.checkSelfPermission(this,
                "android.permission.POST_NOTIFICATIONS",
                false,
                getString(R.string.app_permission_notify),
                getString(R.string.app_permission_notify1),
                new WAPermissionCallback() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, boolean[] results) {}

                    @Override
                    public void onCancel() {}
                }
        );
    }


    // 是否有隐私协议页面
    public boolean sdkHasPrivacy() {
        String url = WACoreProxy.getPrivacyUrl(this);
        // A null URL and an empty URL both count as having no privacy page.
        return url != null && !url.isEmpty();
    }

    // 打开隐私协议页面
    public void sdkShowPrivacy() {
        // With no privacy URL the method returns without opening anything or logging, so callers
        // get no callback for that case.
        if (!sdkHasPrivacy()) {
            return;
        }

        WACoreProxy.showPrivacyUI(this, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String result, WAResult obj) {
                LogUtils.log("隐私协议显示成功");
            }

            @Override
            public void onError(int errorCode, String error, WAResult obj, Throwable ex) {
                LogUtils.log("隐私协议显示错误"+error);
            }

            @Override
            public void onCancel() {
                LogUtils.log("隐私协议显示 关闭");

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to WACommonProxy after the framework's own handling, so permission
        // requests made through it, such as the one in sdkRequireNotifyPermission, reach their
        // callbacks.
        WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void initSDK() {
        LogUtils.log("执行 MainActive的initSDK");
        //执行WA SDK的初始化
        WACoreProxy.initialize(this, new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String msg, Void data) {
                // Payment initialization and the delayed login start only after core
                // initialization succeeds; on error neither runs and the user only sees the
                // restart/exit dialog.
                initPaySdk();
                sdkDelayLogin();//3秒后登录
            }

            @Override
            public void onError(int code, String msg, Void data, Throwable t) {
                // SDK 初始化失败
                MyAlertDialog myAlertDialog = new MyAlertDialog(MainActivity.this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle(getString(R.string.app_tip))
                        .setMsg(getString(R.string.app_sdk_init_error))
                        .setPositiveButton(getString(R.string.app_restart), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restart();
                            }
                        })
                        .setNegativeButton(getString(R.string.app_exit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exit();
                            }
                        });
                // setCanceledOnTouchOutside(false) keeps the dialog open on outside touches, so
                // the user must pick restart or exit.
                myAlertDialog.show();
            }

            @Override
            public void onCancel() {
            }
        });
        // Called right after initialize is invoked, not from its callbacks, so the web view is set
        // up whatever the initialization outcome.
        initWebView();
    }

    private void sdkDelayLogin() {
        // new Handler() binds to the looper of the thread running this code (here the initialize
        // success callback), so sdkLogin runs on that thread 3000 ms later; the constructor throws
        // if that thread has no Looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sdkLogin();
            }
        }, 3000);
    }

    private void initPaySdk() {
        // Runs at startup and again from sdkPay whenever the pay service is unavailable, so
        // initialization can repeat; each success starts a new inventory query.
        WAPayProxy.initialize(this, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                LogUtils.log("WAPayProxy.initialize success");
                mPayInitialized = true;
                sdkQueryShop();
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable t) {
                LogUtils.log("WAPayProxy.initialize error");
                // An error shows a toast to the user, while a cancel is only logged; both leave
                // mPayInitialized false.
                LogUtils.toast(MainActivity.this, getString(R.string.app_pay_init_error));
                mPayInitialized = false;
            }

            @Override
            public void onCancel() {
                LogUtils.log("PayUIActitivy:WAPayProxy.initialize has been cancelled.");
                mPayInitialized = false;
            }
        });
    }

    //查询商品信息
    private void sdkQueryShop() {
        // Each outcome is only logged (success with the SDK message appended); the returned
        // inventory isn't kept by this class.
        WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
            @Override
            public void onSuccess(int code, String msg, WASkuResult data) {
                LogUtils.log("商品信息查询完毕"+msg);
            }

            @Override
            public void onError(int code, String msg, WASkuResult data, Throwable t) {
                LogUtils.log("商品信息查询错误");
            }

            @Override
            public void onCancel() {
                LogUtils.log("商品信息查询取消");
            }
        });
    }

    //执行支付逻辑
    public void sdkPay(final String waProductId, final String extInfo) {
        // The availability check and the purchase UI both run on the UI thread, so this method may
        // be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the pay service is unavailable the purchase is dropped, not queued: the
                // user gets a toast, initialization restarts, and the purchase has to be started
                // again.
                if (!WAPayProxy.isPayServiceAvailable(MainActivity.this)) {
                    //支付服务未初始化成功，请重新尝试初始化
                    LogUtils.toast(MainActivity.this, getString(R.string.app_pay_init_error));
                    initPaySdk();
                    return;
                }
                WAPayProxy.payUI(MainActivity.this, waProductId, extInfo, new WACallback<WAPurchaseResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAPurchaseResult data) {
                        LogUtils.log("支付成功");
                    }

                    @Override
                    public void onError(int code, String msg, WAPurchaseResult data, Throwable t) {
                        LogUtils.log("pay error");
                        // Code -202 reopens the login UI and then still shows the failure toast
                        // with the SDK message appended; any other code only logs and toasts.
                        if (-202 == code) {
                            sdkLogin();
                        }
                        LogUtils.log("支付失败"+msg);
                        LogUtils.toast(MainActivity.this, getString(R.string.app_pay_fail)+msg);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.log("支付取消");
                    }
                });
            }
        });
    }

    //执行喵帮客邮件未读数量查询
    public void sdkUpdateAiHelpRed() {
        WACscProxy.getUnreadMessageCount(new WACallback<Integer>() {
            @Override
            public void onSuccess(int code, String msg, Integer unreadCount) {
                LogUtils.log("未读消息数：" + unreadCount);
                // The count goes to callJs as a decimal string, e.g. 3 becomes "3"; an error sends
                // "0", and a cancel sends nothing.
                callJs("aiRedNum",unreadCount.toString());
            }

            @Override
            public void onError(int code, String msg, Integer data, Throwable t) {
                LogUtils.log("获取失败：" + code + " - " + msg);
                callJs("aiRedNum", "0");
            }
            @Override
            public void onCancel() { }
        });
    }


    /**
     * Called from the login button, the delayed startup login, a -202 payment error, logout and
     * account deletion; each call opens the login UI again.
     */
    public void sdkLogin() {
        WAUserProxy.loginUI(this, true, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                LogUtils.log("登录成功");
                // All three fields are written before login(), so it finds a non-empty token and
                // loads the game URL; an error or cancel leaves UserData unchanged and only logs.
                UserData ud = UserData.getInstance();
                ud.sdkPlatform = data.getPlatform();
                ud.sdkToken = data.getToken();
                ud.sdkUserId = data.getUserId();
                login();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable t) {
                LogUtils.log("登录失败 "+msg);

            }

            @Override
            public void onCancel() {
                LogUtils.log("取消登录");
            }
        });
    }

    public void sdkLoginOut() {
        LogUtils.log("登出游戏");
        // The dialog is built and shown inside runOnUiThread, so sdkLoginOut may be called from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlertDialog loginoutDialog = new MyAlertDialog(MainActivity.this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle(getString(R.string.app_tip))
                        .setMsg(getString(R.string.app_loginout_sure))
                        .setPositiveButton(getString(R.string.app_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 退出登录
                                WAUserProxy.logout();
                                // 改其他相关状态
                                UserData ud = UserData.getInstance();
                                // The fields are blanked before login(), so login() sees an empty
                                // token and loads the logged-out URL; the nickname and login cache
                                // are then cleared and the login UI reopens for the next account.
                                ud.sdkPlatform = "";
                                ud.sdkToken = "";
                                ud.sdkUserId = "";
                                login();
                                WACoreProxy.setNickname("");
                                WAUserProxy.clearLoginCache();
                                sdkLogin();
                                LogUtils.toast(MainActivity.this,getString(R.string.app_loginout_success));
                            }
                        }).setNegativeButton(getString(R.string.app_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.toast(MainActivity.this,getString(R.string.app_loginout_cancle));
                            }
                        });
                // Reads the resource id of the theme's selectableItemBackground (0 if the theme
                // has none) and applies it to both buttons so they show the standard touch
                // feedback.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray styledAttrs = obtainStyledAttributes(attrs);
                int buttonBackground = styledAttrs.getResourceId(0, 0);
                loginoutDialog.getPositiveButton().setBackgroundResource(buttonBackground);
                loginoutDialog.getNegativeButton().setBackgroundResource(buttonBackground);
                loginoutDialog.show();
            }
        });
    }

    public void sdkDownloadGHGApk() {
        // Every outcome of the URL screen is only logged, with code and message on error.
        WACoreProxy.showOpenUrl(this, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                LogUtils.log("用户打开了 WACoreProxy.showOpenUrl");
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable t) {
                LogUtils.log("用户 WACoreProxy.showOpenUrl 错误"+code + ":"+msg);
            }

            @Override
            public void onCancel() {
                LogUtils.log("用户取消了 WACoreProxy.showOpenUrl");
            }
        });
    }

    public void sdkDeleteAccount() {
        WAUserProxy.requestDeleteAccountUI(this, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult data) {
                // On success this runs the same reset sequence as the logout confirmation in
                // sdkLoginOut, without asking first, and ends with the deletion toast; an error is
                // shown as a toast with code and message.
                LogUtils.log("申请账号删除成功!\\nCP需要退出sdk，然后再退出游戏到登录页");
                // 退出登录
                WAUserProxy.logout();
                // 改其他相关状态
                UserData ud = UserData.getInstance();
                ud.sdkPlatform = "";
                ud.sdkToken = "";
                ud.sdkUserId = "";
                login();
                WACoreProxy.setNickname("");
                WAUserProxy.clearLoginCache();
                sdkLogin();
                LogUtils.toast(MainActivity.this,getString(R.string.app_delete_success));
            }

            @Override
            public void onError(int code, String msg, WAResult data, Throwable t) {
                LogUtils.toast(MainActivity.this, "error：" + code + " , " + msg);
            }

            @Override
            public void onCancel() {
                LogUtils.log("用户取消了删除");
            }
        });
    }


    public void sdkShowUserCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success does nothing; only an error reaches the user, as a toast of the SDK
                // message, and closing the window is logged.
                WAUserProxy.showUserCenterNoticeUI(MainActivity.this, new WACallback<WAShortUrlResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAShortUrlResult data) {

                    }

                    @Override
                    public void onError(int code, String msg, WAShortUrlResult data, Throwable t) {
                        LogUtils.toast(MainActivity.this, msg);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.log("窗口关闭");
                    }
                });
            }
        });
    }

    //好评
    public void sdkopenComment() {
        // Only onReviewComplete reaches the page, through callJs with showShopComment and an empty
        // string; the feedback choice, a rejection and an error are only logged.
        WAUserProxy.openGameReview(this, new WAGameReviewCallback() {
            @Override
            public void onOpenAiHelp() {
                LogUtils.log("游戏评价结果：我要提意见");
            }
            @Override
            public void onReviewComplete() {
                LogUtils.log("游戏评价结果：提交好评");
                callJs("showShopComment", "");
            }
            @Override
            public void onReject() {
                LogUtils.log("游戏评价结果：不，谢谢！");
            }
            @Override
            public void onError(int code, String msg) {
                LogUtils.log("打开游戏评价失败："+code+","+msg);
            }
        });
    }

    public void sdkOpenAccountManager() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three account-change callbacks only log, so a login switched inside the
                // manager doesn't update UserData or reload the page.
                WAUserProxy.openAccountManager(MainActivity.this, new  WAAccountCallback() {
                    @Override
                    public void onLoginAccountChanged(WALoginResult result) {
                        LogUtils.log("onLoginAccountChanged");
                    }
                    @Override
                    public void onBoundAccountChanged(boolean isBind, WABindResult bindResult) {
                        LogUtils.log("onBoundAccountChanged");
                    }
                    @Override
                    public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
                        LogUtils.log("onRealNameAuthChanged");
                    }
                });
            }
        });
    }

    //Wa 绑定官方ghg平台
    public void sdkBindAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The platform string here must match the one that sdkQueryBoundAccount looks for
                // in the bound accounts.
                WAUserProxy.bindingAccount(MainActivity.this, "GHG_INTEGRATION", "", new WABindCallback() {
                    @Override
                    public void onSuccess(int code, String message, WABindResult result) {
                        LogUtils.log( "绑定成功:\n" +
                                "code:" + result.getCode() + "\n" +
                                "message:" + result.getMessage() + "\n" +
                                "platform:" + result.getPlatform() + "\n" +
                                "access_token:***\n" +
                                "platform_uid:" + result.getPlatformUserId());
                        // Sends the bound platform name to the page; the log above masks the
                        // access token.
                        callJs("bindBack", result.getPlatform());
                    }

                    @Override
                    public void onError(int code, String message, WABindResult result, Throwable t) {
                        // A failed bind shows the SDK message in a toast; a cancel is only logged,
                        // and neither one calls back into the page.
                        LogUtils.toast(MainActivity.this, "Bind Error "+message);
                        LogUtils.log("绑定失败 GHG账号");
                    }
                    @Override
                    public void onCancel() {
                        LogUtils.log("取消绑定 GHG账号");
                    }

                    // Both of these binding hooks are empty.
                    @Override
                    public void onBindingAccount(String platform, String userName) {
                    }

                    @Override
                    public void onLoginAccount(String platform) {

                    }
                });
            }
        });
    }

    //Wa 检查用户是否绑定官方ghg平台
    public void sdkQueryBoundAccount() {
        WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String msg, WAAccountResult result) {
                // The answer is "true" only when some bound account's platform equals
                // GHG_INTEGRATION exactly; a null result or null account list gives "false". On
                // error or cancel nothing is sent, so the page gets no answer.
                boolean hasBoundGHG = false;
                if (result != null && result.getAccounts() != null) {
                    List<WAAccount> accounts = result.getAccounts();
                    for (int i = 0; i < accounts.size(); i++) {
                        WAAccount account = accounts.get(i);
                        String platform = account.getPlatform();
                        LogUtils.log("已绑定平台：" + platform + "," + "platformUserId:" + account.getPlatformUserId());
                        if ("GHG_INTEGRATION".equals(platform)) {
                            LogUtils.log("GHG平台已绑定");
                            hasBoundGHG = true;
                        }
                    }
                }
                callJs("queryBindGHG", (hasBoundGHG?"true":"false"));
            }

            @Override
            public void onError(int code, String msg, WAAccountResult result, Throwable t) {
                LogUtils.log("查询是否绑定GHG平台错误 "+code+"  messgae"+msg);
            }

            @Override
            public void onCancel() {
                LogUtils.log("查询是否绑定GHG平台取消");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WA SDK 里某些使用 Intent 跳转的界面返回的处理流程
        if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) return;
        // The framework handler runs only when WACommonProxy didn't consume the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login() {
        LogUtils.log("执行 MainActive的 login");
        UserData ud = UserData.getInstance();
        String url;

        String token = ud.sdkToken;
        // Example: token abc with user id 42 gives gameUrl followed by
        // ?gameToken=abc&uname=42&version=<version name>&gameChannel=GHG; a null or empty token
        // gives loginOutUrl followed by ?version=<version name>.
        if (token != null && !token.isEmpty()) {
            // session logined
            url = gameUrl + "?gameToken=" + token
                    + "&uname=" + ud.sdkUserId
                    +"&version="+getVersionName()
                    +"&gameChannel="+"GHG";


        } else {
            // session not logined
            url = loginOutUrl+"?version="+getVersionName();      //未登录调用登出url

        }
        showURL(url);
    }

    @Override
    public void onBackPressed() {
        UserData ud = UserData.getInstance();
        String token = ud.sdkToken;
        // Uses the same test as login(): logged in means a non-null, non-empty token.
        if (token != null && !token.isEmpty()) {
            // 已登录时交给网页处理返回键
            callJs("onBackPressed", "");
        } else {
            //登录失败页面或未登录页面点击返回键提示是否退出游戏
            alertExit();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.log("执行 MainActive的 onDestroy");
        // Detaches both clients and disables scripting before removing the view from its parent
        // and destroying it; mWebView must still have a parent here for the cast and removeView,
        // and the field is then set to null.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        ((ViewGroup)mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();

        // WAPayProxy is told about the destroy after super.onDestroy has run.
        WAPayProxy.onDestroy();
    }
}
