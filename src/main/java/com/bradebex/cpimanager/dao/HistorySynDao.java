/*
 * Records pending synchronization changes as HistorySyn rows, keyed by table name and mobile code,
 * and reads or clears them through the ORMLite query builder on the objectDao inherited from
 * BaseDao. One shared instance comes from getInstance. writeToHistoryTable is the writing path. It
 * asks isExistHistories whether a status 0 or 1 entry may be added, and it calls
 * deleteHistoriesByMobileCode before adding a status 2 entry, so while its queries succeed, a pair
 * keeps at most one entry with status 0, 1 or 2. Every query catches its exceptions and logs them
 * under the "CPI" tag, then returns an empty list, false or nothing instead of throwing.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.bradebex.cpimanager.entity.HistorySyn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistorySynDao extends BaseDao {

	/**
	 * Built on first use. getInstance is synchronized, so concurrent first calls create only one
	 * instance, and the Context from that first call is the one handed to BaseDao.
	 */
	private static HistorySynDao instance;

	public static synchronized HistorySynDao getInstance(Context context) {

		if (instance != null) {

			return instance;

		}

		else {

			instance = new HistorySynDao(context);

			return instance;

		}

	}

	// Contructor
	private HistorySynDao(Context context) {

		super(context, HistorySyn.class);

	}

	/**
	 * Returns the entries for one table in ascending id order. If the query fails, the empty list
	 * created first is returned, so a caller cannot tell a failure from a table with no entries.
	 */
	public List<HistorySyn> getHistoryChange(String tableName) {

		List<HistorySyn> lstHistorySyn = new ArrayList<HistorySyn>();

		try {

			QueryBuilder<HistorySyn, Long> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("tableName", tableName);

			queryBuilder.orderBy("id", true);

			lstHistorySyn = queryBuilder.query();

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

		return lstHistorySyn;

	}

	/**
	 * Same as the one-argument form but across every table, with the same empty-list result on
	 * failure.
	 */
	public List<HistorySyn> getHistoryChange() {

		List<HistorySyn> lstHistorySyn = new ArrayList<HistorySyn>();

		try {

			QueryBuilder<HistorySyn, Long> queryBuilder = objectDao.queryBuilder();

			queryBuilder.orderBy("id", true);

			lstHistorySyn = queryBuilder.query();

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

		return lstHistorySyn;

	}

	/**
	 * True when at least one entry for the table and mobile code has sync status 0, 1 or 2.
	 * Entries with any other status are ignored, and a failed query also gives false.
	 */
	public boolean isExistHistories(String tableName, String mobileCode) {

		boolean isExistsHistories = false;

		try {

			List<Integer> lstStatus = new ArrayList<>();

			lstStatus.add(0);

			lstStatus.add(1);

			lstStatus.add(2);

			QueryBuilder<HistorySyn, Long> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("tableName", tableName).and()
					.eq("mobileCode", mobileCode).and()
					.in("syncStatus", lstStatus);

			List<HistorySyn> lstHistorySyn = queryBuilder.query();

			if (lstHistorySyn.size() > 0) {

				isExistsHistories = true;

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

		return isExistsHistories;

	}

	/**
	 * Deletes every entry for the pair whatever its status, one row at a time through the
	 * inherited delete, so an exception partway leaves the remaining rows in place.
	 */
	public void deleteHistoriesByMobileCode(String tableName, String mobileCode) {

		try {

			QueryBuilder<HistorySyn, Long> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("tableName", tableName).and()
					.eq("mobileCode", mobileCode);

			List<HistorySyn> lstHistorySyn = queryBuilder.query();

			if (lstHistorySyn.size() > 0) {

				for (HistorySyn historySyn : lstHistorySyn) {

					delete(historySyn);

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

	}

	/**
	 * Same row-by-row deletion, but for all mobile codes of one table.
	 */
	public void deleteByTableName(String tableName) {

		try {

			QueryBuilder<HistorySyn, Long> queryBuilder = objectDao.queryBuilder();

			queryBuilder.where().eq("tableName", tableName);

			List<HistorySyn> lstHistorySyn = queryBuilder.query();

			if (lstHistorySyn.size() > 0) {

				for (HistorySyn historySyn : lstHistorySyn) {

					delete(historySyn);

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

	}

	/**
	 * @param resultCode
	 * @param syncStatus : 0 or 1 adds an entry if none exists yet; 2 replaces existing entries
	 * @param tableName
	 * @param mobileCode
	 * @param serverId
	 */

	@Override
	public void writeToHistoryTable(long resultCode, int syncStatus, String tableName, String mobileCode,
			Long serverId) {

		// A resultCode of 0 skips the whole switch, so nothing is written or deleted.
		if (resultCode != 0)

			switch (syncStatus) {

			// Status 0 falls through to the status 1 branch. Example: writing status 1 when a
			// status 2 entry already exists for the pair adds nothing, because isExistHistories
			// counts status 2 as well.
			case 0:

			case 1:

				if (!isExistHistories(tableName, mobileCode)) {

					HistorySyn log = new HistorySyn();

					log.setMobileCode(mobileCode);
					log.setServerId(serverId);
					log.setSyncStatus(syncStatus);
					log.setTableName(tableName);

					create(log);

				}

				break;

			case 2:

				// Old entries of every status are removed first. With a null serverId the pair
				// ends up with no entries at all.
				deleteHistoriesByMobileCode(tableName, mobileCode);

				if (serverId != null) {

					HistorySyn log = new HistorySyn();

					log.setMobileCode(mobileCode);
					log.setServerId(serverId);
					log.setSyncStatus(syncStatus);
					log.setTableName(tableName);

					create(log);

				}

				break;

			// Any status other than 0, 1 or 2 writes nothing.
			default:

				break;

			}

	}

}
