/*
 * Keeps one advertising id in a content provider table and reuses the value that other installed
 * apps already hold. This app's own provider is found by scanning installed packages for its own
 * package and taking a provider whose authority contains the ad-provider marker. The same marker
 * picks other apps' providers in readOtherApp. writeSdkAdId compares the other apps' value with
 * this app's stored one and rewrites row 1 only when they differ or nothing is stored. When no
 * other app has a value, it writes the MD5 of a random UUID. Each read and write acquires its own
 * ContentProviderClient for the call.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.DisplayState;
import com.wa.sdk.wa.SdkConstants;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Sdk广告身份ID帮助类
 */
public class WASdkAdIdHelper{

	private static final String TAG = "WA_INTERFACE_4.6.0";

	/**
	 * 清除ContentProvider数据
	 */
	public static boolean clear(Context context){
		// Stays false when no client is found for the authority; otherwise it is the value
		// returned by release().
		boolean result = false;
		try{
			String authority = getAppProviderAuthority(context);
			ContentResolver resolver = context.getContentResolver();
			ContentProviderClient client = resolver.acquireContentProviderClient(authority);
			if(client != null){
				Uri uri = getContentUri(authority);
				// The directory URI with a null selection reaches the provider's whole-table
				// branch, so every row is deleted, not only row 1.
				int size = client.delete(uri, null, null);
				LogUtil.i(SdkConstants.sdkTag, "SdkAdId", "delete size: " + size);
				result = client.release();
			}
		}catch(RemoteException e){
			LogUtil.e(TAG, "清空异常："+e);
		}
		return result;
	}

	/**
	 * 创建Sdk广告身份ID
	 */
	private static String createSdkAdId(){
		// An empty string is returned when MD5 is unavailable, so callers can receive an empty id.
		String adId = "";
		// Removing the four dashes leaves the 32 hex characters of the UUID as the hash input.
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		try{
			adId = WAUtil.getMD5Hex(id);
		}catch(NoSuchAlgorithmException e){
			LogUtil.e(TAG, "SdkAdId", "create SdkAdId error:"+e);
		}
		return adId;
	}

	/**
	 * 获取数据表Uri
	 */
	private static Uri getContentUri(String authority){
		// Matches the provider's "sdkAdId" pattern, so it addresses the whole table.
		return Uri.parse("content://" + authority + "/sdkAdId");
	}

	/**
	 * 获取id为1的数据的Uri
	 */
	private static Uri getContentUriAppendId(String authority){
		// Matches the provider's "sdkAdId/#" pattern; the provider reads path segment 1, here "1",
		// as the id column value.
		return Uri.parse("content://" + authority + "/sdkAdId/1");
	}

	/**
	 * 读取其他应用的SdkAdId，如果不止一个以最后读取到的为准
	 */
	public static String readOtherApp(Context context){
		String sdkAdId = "";
		// When isEnabled is false, no other app is queried and the empty string is returned.
		if(!DisplayState.getInstance().isEnabled()){
			return sdkAdId;
		}

		String pkgName = context.getPackageName();
		// GET_PROVIDERS is needed to fill info.providers; without it the field is null and every
		// package is skipped.
		for(PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)){
			ProviderInfo[] providers = info.providers;
			String packageName = info.packageName;
			// Skipping this app's own package keeps its stored id from counting as another app's
			// value.
			if(packageName.equals(pkgName)){
				continue;
			}

			if(providers == null){
				continue;
			}

			for(ProviderInfo provider : providers){
				String authority = provider.authority;
				if(!TextUtils.isEmpty(authority)){
					// This is a substring match, so any authority that contains the marker is
					// read.
					if(authority.contains("com.wa.provider.ad")){
						LogUtil.i(TAG, "读取 wa provider: " + authority);
						String adId = readSdkAdId(context, authority);
						// An empty read never overwrites an earlier hit, but a later non-empty one
						// does, so the last matching package in iteration order wins.
						if(!TextUtils.isEmpty(adId)){
							sdkAdId = adId;
						}
					}
				}
			}
		}

		return sdkAdId;
	}

	/**
	 * 从provider读取SDK广告ID
	 */
	public static String readSdkAdId(Context context){
		// Uses this app's own authority, which is "" when no matching provider is declared.
		return readSdkAdId(context, getAppProviderAuthority(context));
	}

	/**
	 * 写入SdkAdId，优先使用其他应用已写入的值
	 */
	public static boolean writeSdkAdId(Context context){
		String authority = getAppProviderAuthority(context);
		try{
			String other = readOtherApp(context); //其它游戏的sdkAdId

			String oldAdId = readSdkAdId(context, authority); //旧sdkAdId
			// Example: stored "a" with other "" or "a" returns early; stored "a" with other "b"
			// rewrites to "b"; nothing stored writes other, or a new id when other is empty.
			if(!TextUtils.isEmpty(oldAdId)){
				if(oldAdId.equals(other) || TextUtils.isEmpty(other)){
					LogUtil.d(TAG, "old SdkAdId:"+oldAdId+", other:"+other+" , not need write new one.");
					return true;
				}
			}

			// Prefers the other apps' value so the apps converge on one id.
			String newAdId = !TextUtils.isEmpty(other) ? other : createSdkAdId();

			ContentResolver resolver = context.getContentResolver();
			ContentProviderClient client = resolver.acquireContentProviderClient(authority);
			if(client != null){
				Uri uri = getContentUri(authority);
				// Clearing the table first means the insert leaves the single row with id 1, which
				// is the row readSdkAdId queries.
				int size = client.delete(uri, null, null);
				LogUtil.i(SdkConstants.sdkTag, "SdkAdId", "delete size: " + size);
				ContentValues values = new ContentValues();
				values.put("id", 1);
				values.put("ad_id", newAdId);
				// Stored as a string of epoch milliseconds.
				values.put("set_time", System.currentTimeMillis() + "");

				Uri insertUri = client.insert(uri, values);
				LogUtil.i(TAG, "write new SdkAdId:"+newAdId+", other:"+other+", result:"+insertUri);

				client.close();
				// True is returned once the insert call completes, whatever URI it returned.
				return true;
			}else{
				LogUtil.w(TAG, "SdkAdId", "not found provider authority："+authority);
			}
		}catch(Exception e){
			LogUtil.e(TAG, "SdkAdId", "read SdkAdId exception! authority："+authority+" ，error："+e);
		}
		// Reached when the provider is missing or any exception was thrown.
		return false;
	}

	/**
	 * Returns this app's provider authority, or "" if none is found. It finds this package among
	 * the installed ones and takes its first provider whose authority contains the marker. The
	 * outer break ends the scan after this package, whether or not a provider matched.
	 */
	public static String getAppProviderAuthority(Context context){
		String authority = "";
		for(PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)){
			ProviderInfo[] providers = info.providers;
			String packageName = info.packageName;
			String pkgName = context.getPackageName();
			if(pkgName.equals(packageName)){
				if(providers != null){
					for(ProviderInfo provider : providers){
						String auth = provider.authority;
						LogUtil.d(SdkConstants.sdkTag, "SdkAdId", packageName + ", provider:" + auth);
						if(!TextUtils.isEmpty(auth)){
							if(auth.contains("com.wa.provider.ad")){
								authority = auth;
								break;
							}
						}
					}
				}
				break;
			}
		}
		return authority;
	}

	/**
	 * 从provider读取SDK广告ID
	 */
	public static String readSdkAdId(Context context, String authority){
		// Stays "" when the provider is missing, the query returns null or no rows, or any
		// exception is thrown.
		String result = "";
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentProviderClient client = resolver.acquireContentProviderClient(authority);
			if(client != null){
				Uri uri = getContentUriAppendId(authority);
				Cursor cursor = client.query(uri, null, null, null, null);
				if(cursor != null){
					// If several rows come back, the ad_id of the last row is kept.
					while(cursor.moveToNext()){
						int index_id = cursor.getColumnIndex("id");
						int index_ad_id = cursor.getColumnIndex("ad_id");
						int index_set_time = cursor.getColumnIndex("set_time");

						String id = cursor.getString(index_id);
						String ad_id = cursor.getString(index_ad_id);
						String set_time = cursor.getString(index_set_time);

						LogUtil.i(TAG, authority+" 读取结果 - id:"+id+" , ad_id:"+ad_id+" , set_time:"+set_time);
						result = ad_id;
					}
					if(TextUtils.isEmpty(result)){
						LogUtil.i(TAG, authority+" 读取结果 - 无");
					}
					cursor.close();
				}else{
					LogUtil.w(TAG, "SdkAdId", "query error, authority："+authority+" , uri ："+uri);
				}
				// The client is released only after the cursor is closed, because the cursor reads
				// through it.
				client.release();
			}else{
				LogUtil.w(TAG, "SdkAdId", "not found provider authority："+authority);
			}
		}catch(Exception e){
			LogUtil.e(TAG, "SdkAdId", "read SdkAdId exception! authority："+authority+" ，error："+e);
		}
		return result;
	}

}
