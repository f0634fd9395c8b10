package com.wa.sdk.wa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind WASdkAdIdProvider: one table of SDK ad ids and when they were set.
 */
public class SdkAdDatabaseHelper extends SQLiteOpenHelper {

    public SdkAdDatabaseHelper(Context context) {
        super(context, "wa_sdk_ad.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when wa_sdk_ad.db does not exist yet, so an existing file keeps its version 1
        // schema.
        db.execSQL("CREATE TABLE TableAd (id INTEGER PRIMARY KEY, ad_id TEXT, set_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
