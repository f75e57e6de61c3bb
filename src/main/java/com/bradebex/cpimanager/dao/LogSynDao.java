/*
 * Keeps one LogSyn row per table name, holding a timestamp and a sync flag, and answers whether
 * one table or all tables are synced. updateTimeStampTable upserts: it looks the row up with
 * getByTableName, then calls update or create from BaseDao. That lookup ignores case, while
 * isTableSync matches the name exactly in SQL. Failures are logged under "CPI" and turned into a
 * default result.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.bradebex.cpimanager.entity.LogSyn;

import java.sql.SQLException;
import java.util.List;

public class LogSynDao extends BaseDao<LogSyn> {

	private static LogSynDao instance;

	public static synchronized LogSynDao getInstance(Context context) {

		if (instance != null) {

			return instance;

		}

		else {

			instance = new LogSynDao(context);

			return instance;

		}

	}

	// Contructor
	private LogSynDao(Context context) {

		super(context, LogSyn.class);

	}

	public void updateTimeStampTable(String tableName, long timeStamp, boolean isSync) {

		try {

			// getByTableName returns null on any failure, so a failed lookup leads to creating a
			// new row rather than updating.
			LogSyn dtoLog = getByTableName(tableName);
			
			if (dtoLog != null) {

				dtoLog.setTimestamp(timeStamp);
				dtoLog.setSync(isSync);

				update(dtoLog);

			}

			else {

				LogSyn newLog = new LogSyn();

				newLog.setTableName(tableName);
				newLog.setTimestamp(timeStamp);
				newLog.setSync(isSync);

				create(newLog);

			}

		}

		catch (RuntimeException e) {

			Log.w("CPI", e);

		}

	}

	public LogSyn getByTableName(String tableName) {

		LogSyn result = null;

		try {

			QueryBuilder<LogSyn, Object> queryBuilder = objectDao.queryBuilder();

			// Loads every row and compares names in Java; the first match wins. A row with a null
			// table name throws NullPointerException, which is caught below, so the method then
			// returns null even if a later row would match.
			List<LogSyn> results = queryBuilder.query();

			for (LogSyn dtoLog : results) {

				String strTable = dtoLog.getTableName();

				if (strTable.equalsIgnoreCase(tableName)) {

					result = dtoLog;

					break;

				}

			}

		}

		catch (NullPointerException e) {

			Log.w("CPI", e);

		}

		catch (RuntimeException e) {

			Log.w("CPI", e);

		}

		catch (SQLException e) {

			Log.w("CPI", e);

		}

		return result;

	}

	public boolean isTableSync(String table) {

		boolean isSync = false;

		try {

			QueryBuilder<LogSyn, Object> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("isSync", true).and().eq("tableName",
					table);

			List<LogSyn> results = queryBuilder.query();

			if (results.size() > 0) {

				isSync = true;

			}

		}

		catch (NullPointerException e) {

			Log.w("CPI", e);

		}

		catch (RuntimeException e) {

			Log.w("CPI", e);

		}

		catch (SQLException e) {

			Log.w("CPI", e);

		}

		return isSync;

	}

	/**
	 * Starts true, so an empty table or a failed query both report finished. Any row with isSync
	 * false makes the result false.
	 */
	public boolean isFinishSync() {

		boolean isFinished = true;

		try {

			QueryBuilder<LogSyn, Object> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("isSync", false);

			List<LogSyn> results = queryBuilder.query();

			if (results.size() > 0) {

				isFinished = false;

			}

		}

		catch (NullPointerException e) {

			Log.w("CPI", e);

		}

		catch (RuntimeException e) {

			Log.w("CPI", e);

		}

		catch (SQLException e) {

			Log.w("CPI", e);

		}

		return isFinished;

	}

}
