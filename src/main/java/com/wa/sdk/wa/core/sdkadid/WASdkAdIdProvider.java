package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkAdDatabaseHelper;
import com.wa.sdk.wa.SdkConstants;

public class WASdkAdIdProvider extends ContentProvider{

	private static final int CODE_DIR = 0;
	private static final int CODE_ITEM = 1;
	/**
	 * Stays empty when onCreate finds no authority, so every URI then matches as NO_MATCH.
	 */
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase database;
	private String mAuthority = "";
	/**
	 * The id from the path is bound as an argument, not pasted into the SQL.
	 */
	public static final String QUERY_ID_SELECTION = "id = ?";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArg){
		int code = uriMatcher.match(uri);
		// Any code other than CODE_ITEM, including NO_MATCH, falls back to the caller's own
		// selection over the whole table.
		if(code != CODE_ITEM){
			return database.delete("TableAd", selection, selectionArg);
		}else{
			// Segment 0 is "sdkAdId" and segment 1 is the number matched by "#".
			String id = uri.getPathSegments().get(1);
			return database.delete("TableAd", QUERY_ID_SELECTION, new String[] {
					id
			});
		}
	}

	@Override
	public String getType(Uri uri){
		String type = "";
		int code = uriMatcher.match(uri);
		if(code != CODE_ITEM){
			// Example: with authority x.y this gives vnd.android.cursor.dir/vnd.x.y.sdkAdId.
			type = "vnd.android.cursor.dir/vnd." + mAuthority + ".sdkAdId";
		}else{
			type = "vnd.android.cursor.item/vnd." + mAuthority + ".sdkAdId";
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is appended
		// to the returned URI.
		long id = database.insert("TableAd", null, values);
		return ContentUris.withAppendedId(Uri.parse("content://" + mAuthority + "/sdkAdId"), id);
	}

	@Override
	public boolean onCreate(){
		// The authority is resolved by scanning installed packages for this app's own provider,
		// the same lookup the helper uses.
		mAuthority = WASdkAdIdHelper.getAppProviderAuthority(getContext());
		if(TextUtils.isEmpty(mAuthority)){
			LogUtil.e(SdkConstants.sdkTag, "SdkAdId", "WASdkAdIdProvider create false , authority:" + mAuthority);
			return false;
		}
		uriMatcher.addURI(mAuthority, "sdkAdId", CODE_DIR);
		uriMatcher.addURI(mAuthority, "sdkAdId/#", CODE_ITEM);
		database = new SdkAdDatabaseHelper(getContext()).getWritableDatabase();

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArg, String sortOrder){
		Cursor cursor = null;
		int code = uriMatcher.match(uri);
		// Same rule as delete: the item form filters on the id from the path, and everything else
		// uses the caller's selection.
		if(code != CODE_ITEM){
			cursor = database.query("TableAd", projection, selection, selectionArg, null, null, sortOrder);
		}else{
			String id = uri.getPathSegments().get(1);
			cursor = database.query("TableAd", projection, QUERY_ID_SELECTION, new String[] {
					id
			}, null, null, sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArg){
		int code = uriMatcher.match(uri);
		// Same rule as delete and query for choosing the selection.
		if(code != CODE_ITEM){
			return database.update("TableAd", values, selection, selectionArg);
		}else{
			String id = uri.getPathSegments().get(1);
			return database.update("TableAd", values, QUERY_ID_SELECTION, new String[] {
					id
			});
		}
	}
}
