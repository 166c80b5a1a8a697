package com.welmenia.sclive.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database named by DataBaseCacheFactory; DataBaseDao creates each table on its
 * first insert, so there is nothing to create here.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
		super(context, DataBaseCacheFactory.DB_NAME, null, DataBaseCacheFactory.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
