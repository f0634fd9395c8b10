/*
 * Lets script in the app's WebView trigger native actions: payment, login and logout, account and
 * privacy screens, customer-service help, rewarded ads, opening links, clearing the web cache and
 * reporting analytics events. Calls either forward to a method on the MainActivity held in
 * mMainActivity, build and track a WAEvent, or write player fields into WACoreProxy. Script calls
 * arrive on the WebView's bridge thread, not the UI thread. The methods that post through
 * runOnUiThread do their work on the main thread, and the others run directly on the calling
 * thread.
 */
package com.quaririo.loap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.wa.sdk.admob.core.WAAdMobProxy;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.track.model.WAEvent;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

class WebAppInterface {
    /**
     * The activity that every forwarding call targets; only the constructor sets it, and nothing
     * in this class reassigns it.
     */
    private MainActivity mMainActivity;

    //instantiate the interface and set the context
    public WebAppInterface(BaseMainActivity context) {
        // The argument must really be a MainActivity, because the cast throws ClassCastException
        // for any other BaseMainActivity, and the methods below need MainActivity's own methods.
        this.mMainActivity = (MainActivity)context;
    }

    //toPay
    @JavascriptInterface
    public void  toPay(String orderId,String amount){
        // Passes the order id and amount strings through as given, with no parsing or checks here,
        // on the bridge thread.
        mMainActivity.sdkPay(orderId,amount);
    }
    //toRefush
    @JavascriptInterface
    public void toRefush(){
        // Calls the activity's login(), not sdkLogin() as toLogin does, and runs on the bridge
        // thread rather than being posted.
        mMainActivity.login();
    }
    //toLoginOut
    @JavascriptInterface
    public void toLoginOut(){
        mMainActivity.sdkLoginOut();

    }
    //toDownloadGHGApk
    @JavascriptInterface
    public void toDownloadGHGApk(){
        // Posted to the UI thread because interface methods are called on a WebView background
        // thread, so the call may return to script before the download step starts.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkDownloadGHGApk();
            }
        });
    }

    //toReport
    @JavascriptInterface
    public void toReport(String event){
        // Tracks an event that carries only its name, with no values attached, using the activity
        // as context.
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toReport -- 等級 若event有(ghw_self_lv) 需要做 ghw_self_lv_level
    @JavascriptInterface
    public void toReportLevel(String event,int level){
        // Only the exact name ghw_self_lv gets the level appended: ghw_self_lv with level 5
        // becomes ghw_self_lv_5. Any other name, or null, is tracked unchanged and the level is
        // dropped.
        if ("ghw_self_lv".equals(event)){
            event = event+"_"+level;
        }
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toReportEnterGame
    @JavascriptInterface
    public void toReportEnterGame(String event , int isFirstEnter){
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        // Adds the flag under the key isFirstEnter as the int script passed, unchecked.
        builder.addDefaultEventValue("isFirstEnter", isFirstEnter);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toReportPayEnd
    @JavascriptInterface
    public void toReportPayEnd(String event , String itemName, int itemAmount, float  payMoneyAmount){
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        builder.addDefaultEventValue("itemName",itemName);
        builder.addDefaultEventValue("itemAmount" ,itemAmount);
        // The paid amount goes out under the key price, so the event's value keys are itemName,
        // itemAmount and price.
        builder.addDefaultEventValue("price",payMoneyAmount);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toReportCreateRole
    @JavascriptInterface
    public void toReportCreateRole(String event , String roleId, long sec){
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        // The roleId argument is stored under the key nickname, and sec under registerTime.
        builder.addDefaultEventValue("nickname",roleId);
        builder.addDefaultEventValue("registerTime",sec);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toReportRoleInfoUpdate
    @JavascriptInterface
    public void toReportRoleInfoUpdate(String event , String roleId){
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName(event);
        // As in toReportCreateRole, the role id is sent under the key nickname.
        builder.addDefaultEventValue("nickname",roleId);
        WAEvent waEvent = builder.build();
        waEvent.track(mMainActivity);
    }

    //toOpenUrl
    @JavascriptInterface
    public void toOpenUrl(String url){
        // Opens the URL through whichever activity accepts a browsable VIEW intent; if none can,
        // startActivity throws ActivityNotFoundException back into the bridge call.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        mMainActivity.startActivity(intent);
    }
    //toClearnCache
    @JavascriptInterface
    public void toClearnCache(){

        // Clears the cache kept by the process-wide WebViewCacheInterceptorInst instance.
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }

    //AlertDialog
    @JavascriptInterface
    public void toAlert(final String msg){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // Touches outside the dialog are turned off; title and button text come from string
        // resources, and the positive button's listener adds no action of its own.
        new MyAlertDialog(mMainActivity).builder()
                .setCanceledOnTouchOutside(false)
                .setTitle(mMainActivity.getString(R.string.app_tip))
                .setMsg(msg)
                .setPositiveButton(mMainActivity.getString(R.string.app_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });
    }

    /**
     * WINGA - Display content for AI customer service status
     */
    @JavascriptInterface
    public boolean hasOpenAiHelp() {
        // Lets script check the help flag before calling toShowOpenAiHelp, which tests the same
        // flag.
        return WACscProxy.isOpenAiHelp();
    }


    /**
     * WINGA - Display AI customer service
     */
    @JavascriptInterface
    public void toShowOpenAiHelp(){

        // Opens help only while the flag is on; otherwise the call does nothing and script gets no
        // signal back.
        if(WACscProxy.isOpenAiHelp()){
            WACscProxy.openAiHelpV2();
        }

    }

    /**
     * WINGA - Update the content shown in the red dot display area of AI customer service
     */
    @JavascriptInterface
    public void toUpdateOpenAiRed()  {
        // Posted to the UI thread because the activity method changes what the red dot area shows.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkUpdateAiHelpRed();
            }
        });

    }

    /**********************************
     *  WINGA  User Center.
     * */

    //unified_entry UserCenter
    @JavascriptInterface
    public void toShowUserCenter(){
        mMainActivity.sdkShowUserCenter();
    }

    @JavascriptInterface
    public void toOpenCustomServer() {
    }

    /**
     * Query eligible binding accounts
     */
    @JavascriptInterface
    public void toQueryBoundAccount(){
        mMainActivity.sdkQueryBoundAccount();
    }

    @JavascriptInterface
    public boolean hasPrivacy(){
        // Returns the activity's answer synchronously to script, so the page can decide whether to
        // call toShowPrivacy.
        return mMainActivity.sdkHasPrivacy();

    }

    @JavascriptInterface
    public void toShowPrivacy(){

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkShowPrivacy();
            }
        });

    }

    @JavascriptInterface
    public void toLogin(){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkLogin();
            }
        });

    }

    /**
     * Close the App
     */
    @JavascriptInterface
    public void toExit() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing goes through the activity's alertExit on the UI thread; nothing is
                // finished here.
                mMainActivity.alertExit();

            }
        });

    }


    /**
     * Open Play Store review page
     */
    @JavascriptInterface
    public void showShopComment() {

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkopenComment();
            }
        });

    }

    /**
     * Open the account management page
     */
    @JavascriptInterface
    public void toOpenAccountManager(){
        // Runs directly on the bridge thread, unlike toDeleteAccount, which posts to the UI
        // thread.
        mMainActivity.sdkOpenAccountManager();
    }

    /**
     * Delete the account
     */
    @JavascriptInterface
    public void toDeleteAccount(){
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.sdkDeleteAccount();
            }
        });
    }

    /**
     * Go to the account binding page
     */
    @JavascriptInterface
    public void toBindAccount(){
        mMainActivity.sdkBindAccount();
    }


    /*****************************************
     *  WINGA Login and User data settings
     * */
    @JavascriptInterface
    public void onEnterLogin(){
    }

    /**
     * Write player data (serverId / roleId / level / role name )
     * @param userData Login account information (JSON format)
     */
    @JavascriptInterface
    public void toSetSDKData(final String userData){

        // Null or empty input returns early, so no WACoreProxy field is touched.
        if (userData == null || userData.isEmpty()){
            return;
        }

        // Malformed JSON makes fastjson throw here, before any field is written.
        JSONObject jsonObject = JSONObject.parseObject(userData);

        // Writes four keys in this order: serverId, roleId as the game user id, roleName as the
        // nickname and roleLevel as the level. A missing string key reads as null. Example:
        // {"serverId":"s1","roleId":"r9","roleName":"Hero","roleLevel":3} sets server s1, user r9,
        // nickname Hero, level 3.
        WACoreProxy.setServerId(jsonObject.getString("serverId"));
        WACoreProxy.setGameUserId(jsonObject.getString("roleId"));
        WACoreProxy.setNickname(jsonObject.getString("roleName"));
        WACoreProxy.setLevel(jsonObject.getInteger("roleLevel"));

    }

    /**
     * set nickname.
     * @param roleName Player nickname.
     */
    @JavascriptInterface
    public void toSetNickName(final String roleName) {
        // This method, onLevelUp and onRename each write one field straight into WACoreProxy, the
        // same fields toSetSDKData fills together.
        WACoreProxy.setNickname(roleName);
    }


    /**
     * notify character upgrade.
     * @param level Character upgrade level.
     */
    @JavascriptInterface
    public void onLevelUp(int level) {
        WACoreProxy.setLevel(level);
    }

    /**
     * notify character name change.
     * @param roleName Player nickname.
     */
    @JavascriptInterface
    public void onRename(String roleName) {

        WACoreProxy.setNickname(roleName);
    }

    /**
     * When player role created.
     * @param userData User Data.
     */
    @JavascriptInterface
    public void onCreateRole(String userData) {

    }

    /**
     * When player enter game.
     * @param userData User Data.
     */
    @JavascriptInterface
    public void onEnterGame(String userData) {
    }


    /**
     * Request notification permissions
     */
    @JavascriptInterface
    public void toRequireNotifyPermission() {
        mMainActivity.sdkRequireNotifyPermission();
    }

    /**
     * Display reward ads
     */
    @JavascriptInterface
    public void toShowAdReward(final String adId, final String req) {

        // Posted to the UI thread before showing the ad; adId and req are forwarded as given.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAAdMobProxy.showRewardedAd(mMainActivity,adId, req, new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        LogUtils.toast(mMainActivity,mMainActivity.getString(R.string.app_ad_load_fail));
                    }
                });
            }
        });

    }

    @JavascriptInterface
    public String getPackageName(){
        // Returns the host app's package name from Context.getPackageName to script.
        return mMainActivity.getPackageName();
    }

}
