/*
 * Persists the logged-in user's session in one shared-preferences store named
 * "wa_sdk_login_config". It holds SDK and third-party platform ids and tokens, real-name and age
 * data, bound accounts, login-day counts and the last used email, mobile, dialing-code flag and
 * platform. saveLoginData spreads a WALoginResult across several keys, and getLoginData rebuilds
 * one from them. reset clears the current session but keeps the remembered last-used values. The
 * bound-account key ends with the stored user id, so reading or writing it depends on that id
 * being present.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.IntlDialingCode;

import java.util.List;

public class WALoginSession {
	/**
	 * Every accessor goes through this helper and passes its own default, which is returned when
	 * the key was never written.
	 */
	private WASharedPrefHelper mSharedPrefHelper;

	public WALoginSession(Context context) {
		mSharedPrefHelper = WASharedPrefHelper.newInstance(context,
				"wa_sdk_login_config");
	}

	private void saveLoginDate(long time) {
		mSharedPrefHelper.saveLong("wa_sdk_last_login_date", time);
	}

	private void saveLoginDays(int days) {
		mSharedPrefHelper.saveInt("wa_sdk_login_days", days);
	}

	/**
	 * Counts distinct days with a login. The counter grows by one only when the stored last-login
	 * time is not today (it reads as 0 when never stored). The time is then always refreshed, so
	 * further calls on the same day leave the count alone. Example: last login yesterday with a
	 * count of 4 gives 5, and a second call today keeps 5.
	 */
	public void countLoginDays() {
		long lastLoginDate = mSharedPrefHelper.getLong(
				"wa_sdk_last_login_date", 0);
		if (!TimeUtils.isToday(lastLoginDate)) {
			// 如果今天没登录过，累加一次
			saveLoginDays(getLoginDays() + 1);
		}
		saveLoginDate(System.currentTimeMillis());
	}

	/**
	 * -1 means no age has been saved.
	 */
	public int getAge() {
		return mSharedPrefHelper.getInt(
				"sp_key_real_name_age", -1);
	}

	/**
	 * Reads the JSON list saved under the current user id; an empty stored string yields null
	 * rather than an empty list.
	 */
	public List<WAAccount> getBoundAccount() {
		String gsonStr = mSharedPrefHelper.getString(
				"wa_sdk_account_bind_list-" + getUserId(), "");
		if (!StringUtil.isEmpty(gsonStr)) {
			return JsonUtil.createGson().fromJson(gsonStr,
					new TypeToken<List<WAAccount>>() {
					}.getType());
		} else {
			return null;
		}
	}

	public int getGameAddiction() {
		return mSharedPrefHelper.getInt(
				"sp_key_game_addiction", -1);
	}

	public boolean getIsBindMobile() {
		return mSharedPrefHelper.getBoolean(
				"wa_sdk_is_bind_mobile", false);
	}

	public String getLastEmail() {
		return mSharedPrefHelper.getString(
				"wa_sdk_last_email", "");
	}

	/**
	 * Parses the "name,iso2,dialCode" string written by saveLastFlag. A stored value with fewer
	 * than three parts throws inside the try, and the method then returns null, as it does when
	 * nothing is stored.
	 */
	public IntlDialingCode getLastFlagBean() {
		String s = mSharedPrefHelper.getString(
				"wa_sdk_last_flag", "");
		try {
			if (!TextUtils.isEmpty(s)) {
				String[] split = s.split(",");
				return new IntlDialingCode(split[0], split[1], split[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLastLoginPlatform() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_cached_type", "");
	}

	public String getLastMobile() {
		return mSharedPrefHelper.getString(
				"wa_sdk_last_mobile", "");
	}

	/**
	 * Returns null when either the login platform or the SDK token is empty, so a session counts
	 * as logged in only with both. Otherwise every field is copied from its own key, and missing
	 * int values come back as -1.
	 */
	public WALoginResult getLoginData() {
		WALoginResult loginData = new WALoginResult();
		String platform = getLoginPlatform();
		String wASdkToken = getToken();
		if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(wASdkToken)) {
			return null;
		}
		loginData.setPlatform(platform);
		loginData.setUserId(getUserId());
		loginData.setToken(wASdkToken);
		loginData.setPlatformUserId(getPlatformUserId());
		loginData.setPlatformToken(getPlatformToken());
		loginData.setBindMobile(getIsBindMobile());
		loginData.setUserRealNameStatus(getUserRealNameStatus());
		loginData.setAge(getAge());
		loginData.setGameAddiction(getGameAddiction());

		return loginData;
	}

	/**
	 * 0 until countLoginDays has run at least once.
	 */
	public int getLoginDays() {
		return mSharedPrefHelper.getInt("wa_sdk_login_days", 0);
	}

	/**
	 * Defaults to 1 when no flow type was saved.
	 */
	public int getLoginFlowType() {
		return mSharedPrefHelper.getInt("wa_sdk_login_flow",
				1);
	}

	public String getLoginPlatform() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_platform", "");
	}

	/**
	 * Each platform type has its own key suffix, matching the name argument of
	 * savePlatformLoginUrl.
	 */
	public String getPlatformLoginUrl(String type) {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_url_" + type, "");
	}

	public String getPlatformToken() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_platform_token", "");
	}

	public String getPlatformUserId() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_platform_user_id", "");
	}

	public String getToken() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_wa_token", "");
	}

	public String getUserId() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_wa_sdk_user_id", "");
	}

	public int getUserRealNameStatus() {
		return mSharedPrefHelper.getInt(
				"wa_sdk_real_name_status", -1);
	}

	public String getWAUserName() {
		return mSharedPrefHelper.getString(
				"wa_sdk_login_wa_sdk_user_name", "");
	}

	/**
	 * resetBoundAccount must run before resetWALoginData, because its key is built from the stored
	 * user id; once that id is removed the key would end with an empty id and miss the saved list.
	 * The last-login platform cache, user name, email, mobile, flag, login-day count and
	 * game-addiction value survive this call.
	 */
	public void reset() {
		resetBoundAccount();
		resetLoginPlatform();
		resetWALoginData();
		resetPlatformLoginData();
		resetLoginFlowType();
		resetIsBindMobiel();
		resetRealNameStatus();
		resetAge();
	}

	public void resetAge() {
		mSharedPrefHelper.remove("sp_key_real_name_age");
	}

	/**
	 * Uses the current user id, so it clears only the list of whichever user is stored at call
	 * time.
	 */
	public void resetBoundAccount() {
		mSharedPrefHelper.remove("wa_sdk_account_bind_list-"
				+ getUserId());
	}

	public void resetIsBindMobiel() {
		mSharedPrefHelper.remove("wa_sdk_is_bind_mobile");
	}

	public void resetLastLoginPlatform() {
		mSharedPrefHelper
				.remove("wa_sdk_login_cached_type");
	}

	public void resetLoginFlowType() {
		mSharedPrefHelper.remove("wa_sdk_login_flow");
	}

	/**
	 * Clears only the session key; the copy under "wa_sdk_login_cached_type" written by
	 * saveLoginPlatform remains until resetLastLoginPlatform.
	 */
	public void resetLoginPlatform() {
		mSharedPrefHelper.remove("wa_sdk_login_platform");
	}

	@Deprecated
	public void resetLoginRealName() {
		mSharedPrefHelper.remove("wa_sdk_login_need_real_name");
	}

	@Deprecated
	public void resetPaymentRealName() {
		mSharedPrefHelper.remove("wa_sdk_payment_need_real_name");
	}

	public void resetPlatformLoginData() {
		mSharedPrefHelper
				.remove("wa_sdk_login_platform_user_id");
		mSharedPrefHelper.remove("wa_sdk_login_platform_token");
		mSharedPrefHelper
				.remove("wa_sdk_login_platform_refresh_token");
	}

	public void resetRealNameStatus() {
		mSharedPrefHelper.remove("wa_sdk_real_name_status");
	}

	public void resetWALoginData() {
		mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
		mSharedPrefHelper.remove("wa_sdk_login_wa_token");
	}

	public void resetWAUserName() {
		mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_name");
	}

	public void saveAge(int age) {
		mSharedPrefHelper.saveInt("sp_key_real_name_age", age);
	}

	/**
	 * A null or empty list is written as a null value instead of "[]". A non-empty list is stored
	 * as Gson JSON under the key of whatever user id is stored at that moment.
	 */
	public void saveBoundAccount(List<WAAccount> accounts) {
		if (accounts == null || accounts.isEmpty()) {
			mSharedPrefHelper.saveString(
					"wa_sdk_account_bind_list-"
							+ getUserId(), null);
		} else {
			Gson gson = JsonUtil.createGson();
			String json = gson.toJson(accounts, new TypeToken<List<WAAccount>>() {
			}.getType());
			mSharedPrefHelper.saveString("wa_sdk_account_bind_list-"
					+ getUserId(), json);
		}
	}

	public void saveGameAddiction(int addiction) {
		mSharedPrefHelper
				.saveInt("sp_key_game_addiction", addiction);
	}

	public void saveIsBindMobile(boolean isBindMobile) {
		mSharedPrefHelper.saveBoolean("wa_sdk_is_bind_mobile",
				isBindMobile);
	}

	public void saveLastEmail(String email) {
		mSharedPrefHelper.saveString("wa_sdk_last_email",
				email);
	}

	/**
	 * Joins the three parts with commas in the order getLastFlagBean reads them back; a null bean
	 * throws NullPointerException.
	 */
	public void saveLastFlag(IntlDialingCode bean) {
		String s = bean.getName() + "," + bean.getIso2() + ","
				+ bean.getDialCode();
		mSharedPrefHelper.saveString(
				"wa_sdk_last_flag", s);
	}

	public void saveLastLoginPlatform(String platform) {
		mSharedPrefHelper.saveString(
				"wa_sdk_login_cached_type", platform);
	}

	public void saveLastMobile(String mobile) {
		mSharedPrefHelper.saveString(
				"wa_sdk_last_mobile", mobile);
	}

	/**
	 * The SDK user id and token are written for every platform. For any platform other than
	 * "WINGA" the third-party user id and token are saved as well, so a WINGA login leaves the
	 * platform keys holding whatever was stored before.
	 */
	public void saveLoginData(WALoginResult loginData) {
		saveLoginPlatform(loginData.getPlatform());
		saveWALoginData(loginData.getUserId(), loginData.getToken());
		if ("WINGA".equals(loginData
				.getPlatform())) {
			saveWALoginData(loginData.getUserId(), loginData.getToken());
		} else {
			savePlatformLoginData(loginData.getPlatformUserId(),
					loginData.getPlatformToken());
		}
		saveIsBindMobile(loginData.isBindMobile());
		saveRealNameStatus(loginData.getUserRealNameStatus());
		saveAge(loginData.getAge());
		saveGameAddiction(loginData.getGameAddiction());
	}

	public void saveLoginFlowType(int type) {
		mSharedPrefHelper.saveInt("wa_sdk_login_flow", type);
	}

	/**
	 * Writes the value under two keys: the session key that reset clears and the last-login cache
	 * that survives it.
	 */
	public void saveLoginPlatform(String platform) {
		mSharedPrefHelper.saveString("wa_sdk_login_platform",
				platform);
		saveLastLoginPlatform(platform);
	}

	public void savePlatformLoginData(String userId, String token) {
		mSharedPrefHelper.saveString(
				"wa_sdk_login_platform_user_id", userId);
		mSharedPrefHelper.saveString(
				"wa_sdk_login_platform_token", token);
	}

	public void savePlatformLoginUrl(String name, String url) {
		mSharedPrefHelper.saveString("wa_sdk_login_url_" + name,
				url);
	}

	public void saveRealNameStatus(int status) {
		mSharedPrefHelper
				.saveInt("wa_sdk_real_name_status", status);
	}

	/**
	 * getLoginData and getUserId read these two keys, and the bound-account key depends on the
	 * user id written here.
	 */
	public void saveWALoginData(String userId, String token) {
		mSharedPrefHelper
				.saveString("wa_sdk_login_wa_sdk_user_id", userId);
		mSharedPrefHelper.saveString("wa_sdk_login_wa_token",
				token);
	}

	public void saveWAUserName(String waUserName) {
		mSharedPrefHelper.saveString(
				"wa_sdk_login_wa_sdk_user_name", waUserName);
	}
}
