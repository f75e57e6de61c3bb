/*
 * Process-wide singleton that caches one DbHelper. getHelper fetches it lazily through
 * DbHelper.getInstance on first use. releaseHelper calls ORMLite's OpenHelperManager.releaseHelper
 * and drops the cache, so the next getHelper fetches again.
 */
package com.bradebex.cpimanager.ormsqlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {
	private DbHelper dbHelper = null;
	private static DatabaseManager instance;

	public static synchronized DatabaseManager getInstance() {
		if(instance != null){
			return instance;
		}
		instance = new DatabaseManager();
		return instance;
	}

	public DbHelper getHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
		return dbHelper;
	}

	public void releaseHelper() {
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}
}
