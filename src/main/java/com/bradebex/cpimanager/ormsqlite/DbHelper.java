/*
 * Opens the app's SQLite database through ORMLite, builds its schema of 26 entity tables, and
 * hands out DAOs and a TransactionManager over the same connection source. getInstance returns one
 * shared helper and counts every call. close only closes the connection once as many close calls
 * have matched those getInstance calls. Opening the database in the constructor makes SQLite run
 * onCreate on a fresh file, or onUpgrade when the stored version is below DATABASE_VERSION, and
 * onUpgrade rebuilds every table from scratch.
 */
package com.bradebex.cpimanager.ormsqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bradebex.cpimanager.entity.CpiArea;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEmonthStt;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPeriodStt;
import com.bradebex.cpimanager.entity.CpiPeriodType;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiPlaceGroup;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiSurvey;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.CpiUserProvince;
import com.bradebex.cpimanager.entity.HistorySyn;
import com.bradebex.cpimanager.entity.LogSyn;
import com.bradebex.cpimanager.entity.User;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number makes every existing install run onUpgrade on its next open, which drops
     * and recreates all tables and discards local data.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String DATABASE_NAME = "cpi.db";

    /**
     * Built once in the constructor over the helper's connectionSource, the same source the DAOs
     * from getClassDao are created on.
     */
    private TransactionManager transactionManager;

    /**
     * Created by the first getInstance call and returned by every later one; close does not reset
     * it.
     */
    private static DbHelper sInstanceHelper = null;

    /**
     * Counts the getInstance calls not yet matched by close(); the connection is shut at 0.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Read only by clearDB, which needs it to resolve the database file path.
     */
    private Context mContext;

    /**
     * Switch for getPathDb; while false the database lives in the app's own database directory,
     * not under DB_CPI on external storage.
     */
    public static final boolean IS_FROM_SD_CARD = false;

    public DbHelper(Context context) {
        // The path from getPathDb is passed as the database name; a bare name such as cpi.db is
        // placed by SQLiteOpenHelper in the app's database directory.
        super(context, getPathDb(IS_FROM_SD_CARD), null, DATABASE_VERSION);

        // Opening the database here makes onCreate or onUpgrade run before the TransactionManager
        // is built, so a schema failure surfaces from the constructor.
        this.getWritableDatabase();
        this.transactionManager = new TransactionManager(connectionSource);
        this.mContext = context;
    }

    public boolean clearDB() {
        boolean result = false;
        try {
            // getDatabasePath turns the bare name cpi.db into the full file path inside the app's
            // database directory.
            File pathFile = mContext.getDatabasePath(getPathDb(IS_FROM_SD_CARD));
            // Returns true only when File.delete succeeded; a missing file gives false, and any
            // exception is logged and also yields false.
            result = pathFile.delete();
        } catch (Exception ex) {
            Log.w("CPI", ex);
        }
        return result;
    }

    // ============================================
    // === STATIC METHOD ===
    // ============================================
    /**
     * Get instance of DbHelper
     *
     * @param context the context from activity
     */
    public static synchronized DbHelper getInstance(Context context) {
        // Counted on every call, the first included, so each caller must call close exactly once;
        // e.g. two getInstance calls bring the counter to 2, and only the second close shuts the
        // connection.
        usageCounter.incrementAndGet();
        if (sInstanceHelper != null) {
            return sInstanceHelper;
        } else {
            sInstanceHelper = new DbHelper(context);
            sInstanceHelper.getWritableDatabase();
            return sInstanceHelper;
        }
    }

    /**
     * Check accessible data from SD card (flash) or application
     */
    private static String getPathDb(boolean isFromSDCard) {
        String path;
        // --- Check access external storage ---
        if (isFromSDCard) {
            // --- Get path database in SD card ---
            File filePath = Environment.getExternalStorageDirectory();
            // Reached only when IS_FROM_SD_CARD is true; yields an absolute path ending in
            // /DB_CPI/cpi.db under the external storage root.
            path = filePath.getAbsolutePath() + "/DB_CPI/" + DATABASE_NAME;
        } else {
            // --- Get path database in application ---
            path = DATABASE_NAME;
        }
        return path;
    }

    // ============================================
    // === OVERRIDE METHOD ===
    // ============================================
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A new entity class must be added both here and to the drop list in onUpgrade, because
        // onUpgrade calls this method and createTable fails on a table that still exists.
        try {
            TableUtils.createTable(connectionSource, CpiArea.class);
		    TableUtils.createTable(connectionSource, CpiEmonth.class);
            TableUtils.createTable(connectionSource, CpiEmonthStt.class);
            TableUtils.createTable(connectionSource, CpiEnquiry.class);
            TableUtils.createTable(connectionSource, CpiEnquiryStt.class);
            TableUtils.createTable(connectionSource, CpiItem.class);
            TableUtils.createTable(connectionSource, CpiItemEmonth.class);
            TableUtils.createTable(connectionSource, CpiItemProvince.class);
            TableUtils.createTable(connectionSource, CpiObservion.class);
            TableUtils.createTable(connectionSource, CpiPeriod.class);
            TableUtils.createTable(connectionSource, CpiPeriodStt.class);
            TableUtils.createTable(connectionSource, CpiPeriodType.class);
            TableUtils.createTable(connectionSource, CpiPlace.class);
            TableUtils.createTable(connectionSource, CpiPlaceGroup.class);
            TableUtils.createTable(connectionSource, CpiProvince.class);
            TableUtils.createTable(connectionSource, CpiRequest.class);
            TableUtils.createTable(connectionSource, CpiResult.class);
            TableUtils.createTable(connectionSource, CpiUnit.class);
            TableUtils.createTable(connectionSource, CpiUnitConvert.class);
            TableUtils.createTable(connectionSource, CpiUserPlace.class);
            TableUtils.createTable(connectionSource, CpiUserProvince.class);
            TableUtils.createTable(connectionSource, HistorySyn.class);
            TableUtils.createTable(connectionSource, LogSyn.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, CpiUnitObservation.class);
            TableUtils.createTable(connectionSource, CpiSurvey.class);

        } catch (SQLException e) {
            Log.w("CPI", e);
            // Rethrown unchecked, so the open of the database fails instead of continuing with a
            // partial schema.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Every version jump is handled the same way, with oldVersion and newVersion ignored: all
        // tables are dropped, so every stored row is lost, then onCreate builds the empty schema
        // again.
        try {
            // The true flag ignores a failed drop, so a table missing from an older schema is
            // simply created by onCreate below.
            TableUtils.dropTable(connectionSource, CpiArea.class, true);
            TableUtils.dropTable(connectionSource, CpiEmonth.class, true);
            TableUtils.dropTable(connectionSource, CpiEmonthStt.class, true);
            TableUtils.dropTable(connectionSource, CpiEnquiry.class, true);
            TableUtils.dropTable(connectionSource, CpiEnquiryStt.class, true);
            TableUtils.dropTable(connectionSource, CpiItem.class, true);
            TableUtils.dropTable(connectionSource, CpiItemEmonth.class, true);
            TableUtils.dropTable(connectionSource, CpiItemProvince.class, true);
            TableUtils.dropTable(connectionSource, CpiObservion.class, true);
            TableUtils.dropTable(connectionSource, CpiPeriod.class, true);
            TableUtils.dropTable(connectionSource, CpiPeriodStt.class, true);
            TableUtils.dropTable(connectionSource, CpiPeriodType.class, true);
            TableUtils.dropTable(connectionSource, CpiPlace.class, true);
            TableUtils.dropTable(connectionSource, CpiPlaceGroup.class, true);
            TableUtils.dropTable(connectionSource, CpiProvince.class, true);
            TableUtils.dropTable(connectionSource, CpiRequest.class, true);
            TableUtils.dropTable(connectionSource, CpiResult.class, true);
            TableUtils.dropTable(connectionSource, CpiUnit.class, true);
            TableUtils.dropTable(connectionSource, CpiUnitConvert.class, true);
            TableUtils.dropTable(connectionSource, CpiUserPlace.class, true);
            TableUtils.dropTable(connectionSource, CpiUserProvince.class, true);
            TableUtils.dropTable(connectionSource, HistorySyn.class, true);
            TableUtils.dropTable(connectionSource, LogSyn.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, CpiUnitObservation.class, true);
            TableUtils.dropTable(connectionSource, CpiSurvey.class, true);
            // on create
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.w("CPI", e);
            // Rethrown as an Error, which handlers that catch only Exception will not catch.
            throw new Error("Error open bismic.sql file.");
        }
    }

    @Override
    public void close() {
        // Closes the real connection only when the count reaches exactly 0; e.g. with a count of 3
        // the first two close calls return without closing.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
        }
    }

    // ============================================
    // === WORKING OBJECT MODEL ===
    // ============================================

    public Object getClassDao(Class<?> dto) throws SQLException {
        // Returns ORMLite's Dao for the entity class typed as Object, so callers must cast it to
        // the Dao type they need.
        return getDao(dto);
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

}
