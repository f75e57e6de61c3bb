/*
 * Runs one two-way sync between the local ORMLite database and the business web service, and
 * reports progress and the outcome to a SyncListener or as a Toast. Each table first gets a
 * one-row request whose modify time is compared with the table's LogSyn timestamp. Its rows are
 * then downloaded in pages unless that time matches a completed earlier sync; some tables are
 * downloaded in full every run. runningTaskMap records which tasks are done. Finishing
 * CpiUserProvince, CpiUserPlace, CpiEnquiry or CpiEmonth starts the tables filtered by their ids,
 * and once every download is done the queued HistorySyn changes are posted one by one.
 */
package com.bradebex.cpimanager.syn;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEmonthDao;
import com.bradebex.cpimanager.dao.CpiEnquiryDao;
import com.bradebex.cpimanager.dao.CpiResultDao;
import com.bradebex.cpimanager.dao.CpiUserPlaceDao;
import com.bradebex.cpimanager.dao.CpiUserProvinceDao;
import com.bradebex.cpimanager.dao.HistorySynDao;
import com.bradebex.cpimanager.dao.LogSynDao;
import com.bradebex.cpimanager.entity.CpiArea;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEmonthStt;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiMessage;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPeriodStt;
import com.bradebex.cpimanager.entity.CpiPeriodType;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiPlaceGroup;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.CpiUserProvince;
import com.bradebex.cpimanager.entity.HistorySyn;
import com.bradebex.cpimanager.entity.IEntity;
import com.bradebex.cpimanager.entity.LogSyn;
import com.bradebex.cpimanager.listener.SyncListener;
import com.bradebex.cpimanager.model.BodyModel;
import com.bradebex.cpimanager.model.PostResponModel;
import com.bradebex.cpimanager.model.ResponModel;
import com.bradebex.cpimanager.ormsqlite.DatabaseManager;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.util.LogUtil;
import com.bradebex.cpimanager.webservice.BusinessService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each instance runs one sync, launched by its constructor through the private start method;
 * cursors, id lists and change flags are not reset afterwards, so a new run needs a new instance.
 */
public class SyncDataOffline {
    /**
     * Base64-encoded by getParam for every SYNC_GET_MAX_TIME request: an empty filter with Start 0
     * and Limit 1 asks for a single row, whose modify time doGetMaxTime takes as the server's
     * latest change for that table.
     */
    private static final String PARAM_GET_MAXTIME = "{'ApiData':{},'CommonParam':{'Start':0,'Limit':1}}";
    /**
     * Rows per page in every SYNC_DATA request; doSyncData treats a page of exactly this size as a
     * sign that more rows follow and asks for the next offset.
     */
    private static final int PAGE_SIZE_GET = 1000;

    private HistorySynDao historySynDao;
    private CpiEnquiryDao cpiEnquiryDao;
    private CpiResultDao cpiResultDao;

    private Context mContext;
    private LogSynDao logSynDao;
    /**
     * One entry per table plus "POST DATA"; false while open, true once finished or abandoned
     * after an error. doneSyncData counts the true values for progress and to start the upload,
     * and checkFinishSync ends the run when no entry is false.
     */
    private Map<String, Boolean> runningTaskMap = new ConcurrentHashMap<>();
    /**
     * Static, so it is shared by all instances: set true in start and set false in checkFinishSync
     * once every entry of runningTaskMap is true. A run that never reaches that point leaves it
     * true.
     */
    public static boolean isProcess;

    private BusinessService businessService;

    private SyncListener syncListener;
    /**
     * Once set by doError or a failed enquiry write it stays set for the whole run. It stops
     * progress updates and makes the final callback onSyncError instead of onSyncComplete.
     */
    private boolean isError;

    /**
     * Local changes waiting to be sent, read once in start; doSyncPost walks it with positionPost
     * as the cursor.
     */
    private List<HistorySyn> historySynList = new ArrayList<>();
    /**
     * Index of the next historySynList row to send. It advances after each reply or failure, and
     * when it reaches the list size the upload is flagged done.
     */
    private int positionPost = 0;

    /**
     * CpiPlace ids of the logged-in user, read from local CpiUserPlace rows after that table
     * finishes; used as the IDS filter for CpiPlace and the PLACE_IDS filter for CpiRequest.
     */
    private List<Long> placeIdList = new ArrayList<>();
    /**
     * CpiEnquiry ids read after CpiEnquiry finishes, with -1 added when there are none; used as
     * the ENQUIRY_IDS filter for CpiResult.
     */
    private List<Long> enquiryIdList = new ArrayList<>();
    /**
     * Province ids read after CpiUserProvince finishes; the filter for CpiEmonth and
     * CpiItemProvince, and the input from which emonthIdList is read.
     */
    private List<Long> provinceIdList = new ArrayList<>();
    /**
     * CpiEmonth ids for the provinces in provinceIdList, read after CpiEmonth finishes; the filter
     * for CpiPeriod and CpiItemEmonth.
     */
    private List<Long> emonthIdList = new ArrayList<>();

    /**
     * Set by updateSyncData when the server's CpiUserProvince rows differ from the local ones. It
     * makes CpiEmonth, CpiItemProvince and CpiPeriod skip the timestamp check, get cleared in
     * doneSyncData and be fetched again from modify time 0.
     */
    private boolean isChangeProvince = false;
    /**
     * The same rule for the place chain: set when the CpiUserPlace rows change, it clears CpiPlace
     * and fetches every place in placeIdList from modify time 0.
     */
    private boolean isChangePlace = false;

    /**
     * Starts the sync at once. The listener passed here gets onSyncUpdate progress and, at the
     * end, onSyncComplete or onSyncError, unless setSyncListener replaces it.
     */
    public SyncDataOffline(Context context, SyncListener syncListener) {
        this.mContext = context;
        this.syncListener = syncListener;
        start();
    }

    /**
     * Resets the run flags, builds the service with the session token, loads the pending uploads,
     * registers every task key and then sends the first request for each table that does not wait
     * for a parent table.
     */
    private void start() {
        isProcess = true;
        isError = false;

        //--- initial WEB SERVICE
        businessService = WebServiceFactory.createBusinessService(
                GlobalApplication.getSessionManager().getTokenCode(mContext), mContext);

        // Only these four DAOs are held in fields; other tables get a BaseDao or their own DAO
        // instance where they are needed.
        logSynDao = LogSynDao.getInstance(mContext);
        historySynDao = HistorySynDao.getInstance(mContext);
        cpiEnquiryDao = CpiEnquiryDao.getInstance(mContext);
        cpiResultDao = CpiResultDao.getInstance(mContext);

        // The upload queue is read here, before any download runs; doSyncPost sends from this list
        // and not from the table.
        historySynList = historySynDao.getHistoryChange();

        //============================== DATA GET =============================
        runningTaskMap.put(CpiArea.class.getSimpleName(), false);
        // Each key, CpiArea's above included, starts false and is registered before any request
        // goes out, so every count in doneSyncData runs over all 22 entries: 21 tables and the
        // upload.
        runningTaskMap.put(CpiEmonth.class.getSimpleName(), false);
        runningTaskMap.put(CpiEmonthStt.class.getSimpleName(), false);
        runningTaskMap.put(CpiEnquiryStt.class.getSimpleName(), false);
        runningTaskMap.put(CpiItem.class.getSimpleName(), false);
        runningTaskMap.put(CpiItemEmonth.class.getSimpleName(), false);
        runningTaskMap.put(CpiItemProvince.class.getSimpleName(), false);
        runningTaskMap.put(CpiObservion.class.getSimpleName(), false);
        runningTaskMap.put(CpiPeriod.class.getSimpleName(), false);
        runningTaskMap.put(CpiPeriodStt.class.getSimpleName(), false);
        runningTaskMap.put(CpiPeriodType.class.getSimpleName(), false);
        runningTaskMap.put(CpiPlace.class.getSimpleName(), false);
        runningTaskMap.put(CpiProvince.class.getSimpleName(), false);
        runningTaskMap.put(CpiRequest.class.getSimpleName(), false);
        runningTaskMap.put(CpiUnit.class.getSimpleName(), false);
        runningTaskMap.put(CpiUnitConvert.class.getSimpleName(), false);
        runningTaskMap.put(CpiUserPlace.class.getSimpleName(), false);
        runningTaskMap.put(CpiUserProvince.class.getSimpleName(), false);

        // CpiEnquiry, CpiResult and CpiUnitObservation are keyed like the rest; CpiResult is
        // started only after CpiEnquiry finishes.
        runningTaskMap.put(CpiEnquiry.class.getSimpleName(), false);
        runningTaskMap.put(CpiResult.class.getSimpleName(), false);
        runningTaskMap.put(CpiUnitObservation.class.getSimpleName(), false);

        //============================== DATA POST =============================
        runningTaskMap.put("POST DATA", false);

        // type 1: fetch the max modify time first
        syncArea(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        // These fourteen SYNC_GET_MAX_TIME calls, syncArea above included, start every table that
        // has no parent. The other seven are started from doneSyncData once the table that
        // supplies their id filter is done: CpiEmonth, CpiItemProvince, CpiPeriod, CpiItemEmonth,
        // CpiPlace, CpiRequest and CpiResult. The offset and times passed here are unused, since
        // getParam sends the fixed PARAM_GET_MAXTIME body for this type.
        syncEmonthStt(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncEnquiryStt(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncObservion(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncPeriodStt(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncPeriodType(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncUnit(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncUnitConvert(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

        syncItem(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncProvince(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncUnitObservation(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        // CpiUserProvince and CpiUserPlace are reloaded in full every run; their completion fills
        // provinceIdList and placeIdList and opens the province and place chains.
        syncUserProvince(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
        syncUserPlace(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

        // Finishing CpiEnquiry reads the user's enquiry ids and starts CpiResult.
        syncEnquiry(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

    }

    /**
     * Sends historySynList one row at a time: each reply or failure advances positionPost and
     * calls this method again, so each request waits for the previous one and the list is walked
     * in order. Rows are matched on table name and sync status. A successful post replaces the
     * local copy with the server's and deletes the queue rows for its mobile code.
     */
    private void doSyncPost() {
        // An empty list goes straight to the else branch, flagging the upload done in the same
        // call that started it.
        if (positionPost < historySynList.size()) {
            final HistorySyn historySyn = historySynList.get(positionPost);
            // A CpiEnquiry row with status 0 is sent through createCpiEnquiry, carrying the
            // enquiry loaded together with its results.
            if (historySyn.getTableName().equalsIgnoreCase(MessageKeys.CPI_ENQUIRY) && historySyn.getSyncStatus() == 0) {
                CpiEnquiry cpiEnquiry = cpiEnquiryDao.getByMobileCodeWithResult(historySyn.getMobileCode());
                businessService.createCpiEnquiry(new BodyModel<>(cpiEnquiry), new Callback<PostResponModel<CpiEnquiry>>() {
                    @Override
                    public void success(final PostResponModel<CpiEnquiry> responModel, Response response) {
                        // A reply whose isSuccess is false is only logged: isError stays as it is
                        // and the queue row is kept.
                        if (responModel.isSuccess()) {
                            try {
                                ConnectionSource connectionSource = DatabaseManager.getInstance().getHelper(mContext).getConnectionSource();
                                // The server copy, its results, the LogSyn timestamps and the
                                // queue deletion are written in one ORMLite transaction, so an
                                // exception from any of them rolls all of them back and the row
                                // stays in the queue.
                                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                                    public Void call() throws Exception {
                                        CpiEnquiry cpiEnquiryServer = responModel.getData();
                                        // Overwrites the local enquiry with the version the server
                                        // returned.
                                        cpiEnquiryDao.update(cpiEnquiryServer);
                                        // Stores the returned enquiry's server modify time as the
                                        // CpiEnquiry sync timestamp, with the synced flag true.
                                        logSynDao.updateTimeStampTable(CpiEnquiry.class.getSimpleName(), cpiEnquiryServer.getModifyTime(), true);
                                        // Tracks the highest result modify time written so far, so
                                        // the CpiResult timestamp only moves up within this loop:
                                        // for results at 5, 9 and 7 it is written with 5, then 9,
                                        // and 7 is skipped, leaving 9.
                                        Long maxModifyTimeResult = 0L;
                                        for (CpiResult cpiResult : cpiEnquiryServer.getCpiResultList()) {
                                            cpiResultDao.update(cpiResult);
                                            if(cpiResult.getModifyTime()>maxModifyTimeResult){
                                                logSynDao.updateTimeStampTable(CpiResult.class.getSimpleName(), cpiResult.getModifyTime(), true);
                                                maxModifyTimeResult = cpiResult.getModifyTime();
                                            }
                                        }
                                        // Deletes the queued CpiEnquiry rows, keyed by the mobile
                                        // code the server returned.
                                        historySynDao.deleteHistoriesByMobileCode(MessageKeys.CPI_ENQUIRY, cpiEnquiryServer.getMobileCode());
                                        return null;
                                    }
                                });
                            } catch (NullPointerException e) {
                                // A failed local write marks the run as failed, but the cursor
                                // still moves on so the rest of the queue is sent.
                                isError = true;
                                Log.w("CPI", e);
                            } catch (RuntimeException e) {
                                isError = true;
                                Log.w("CPI", e);
                            } catch (Exception e) {
                                isError = true;
                                Log.w("CPI", e);
                            }
                        } else {
                            // Logs the first server message, or a fixed text when the message list
                            // is empty.
                            Log.v("CPI", responModel.getParam().getMessages().size() > 0 ? responModel.getParam().getMessages().get(0) : "POST FALSE");
                        }
                        // The cursor advances whatever the outcome, a local write failure
                        // included, so one bad row cannot stall the queue.
                        positionPost++;
                        doSyncPost();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A transport failure is only logged: isError is not set and the row stays
                        // queued, so the run can still end with onSyncComplete.
                        Log.v("CPI", "SYNC  POST ERROR CpiEnquiry " + historySyn.getMobileCode());
                        Log.v("CPI", String.valueOf(error.getMessage()));
                        positionPost++;
                        doSyncPost();
                    }
                });
            } else if (historySyn.getTableName().equalsIgnoreCase(MessageKeys.CPI_RESULT) && historySyn.getSyncStatus() == 1) {
                final CpiResult cpiResult = cpiResultDao.getByColumnId(historySyn.getMobileCode(), "mobileCode");
                businessService.updateCpiResult(new BodyModel<>(cpiResult), new Callback<PostResponModel<CpiResult>>() {
                    @Override
                    public void success(final PostResponModel<CpiResult> responModel, Response response) {
                        if (responModel.isSuccess()) {
                            try {
                                ConnectionSource connectionSource = DatabaseManager.getInstance().getHelper(mContext).getConnectionSource();
                                // Same pattern as the enquiry branch: the server copy, the
                                // CpiResult timestamp and the queue deletion go into one
                                // transaction.
                                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                                    public Void call() throws Exception {
                                        CpiResult cpiResultServer = responModel.getData();
                                        cpiResultDao.update(cpiResultServer);
                                        logSynDao.updateTimeStampTable(CpiResult.class.getSimpleName(), cpiResultServer.getModifyTime(), true);
                                        historySynDao.deleteHistoriesByMobileCode(MessageKeys.CPI_RESULT, cpiResultServer.getMobileCode());
                                        return null;
                                    }
                                });
                            } catch (NullPointerException e) {
                                // Unlike the enquiry branch, a failed local write here is logged
                                // without setting isError, so it does not turn the final callback
                                // into onSyncError.
                                Log.w("CPI", e);
                            } catch (RuntimeException e) {
                                Log.w("CPI", e);
                            } catch (Exception e) {
                                Log.w("CPI", e);
                            }
                        } else {
                            Log.v("CPI", responModel.getParam().getMessages().size() > 0 ? responModel.getParam().getMessages().get(0) : "POST FALSE");
                        }
                        // Moves past this row whatever the reply was.
                        positionPost++;
                        doSyncPost();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport failures are logged and skipped, and the row stays queued.
                        Log.v("CPI", "SYNC  POST ERROR CpiEnquiry " + historySyn.getMobileCode());
                        Log.v("CPI", String.valueOf(error.getMessage()));
                        positionPost++;
                        doSyncPost();
                    }
                });
            } else {
                // No call sends other rows, such as a result added to a finished enquiry
                // (CpiResult, status 0): they stay queued and the cursor moves on, so the run can
                // end.
                positionPost++;
                doSyncPost();
            }
        } else {
            // doSyncPost starts only when the 21 download entries are true, and no entry goes back
            // to false, so flagging the upload here makes every entry true and checkFinishSync
            // ends the run.
            doneSyncData(null, "POST DATA");
        }
    }

    /**
     * Handles the one-row reply: it decides whether the table needs downloading and over which
     * modify-time range, then starts the download through syncData or marks the table done. The
     * first row's modify time stands for the server's latest change, and 0 is used when the reply
     * has no rows.
     */
    private <T extends IEntity> void doGetMaxTime(ResponModel<T> responModel, Class<T> classData) {
        Long modifyTimeMax;
        Long timeStampLocal;
        List<T> dataList;
        LogSyn logSyn;
        // Switches on the simple class name, so these strings must match the entity class names
        // exactly.
        switch (classData.getSimpleName()) {
            // These four tables skip the timestamp check and are fetched in full every run.
            // doneSyncData clears CpiRequest and CpiItemEmonth before they are fetched, and
            // updateSyncData compares the two assignment tables with the local rows and replaces
            // them.
            case "CpiUserPlace":
            case "CpiUserProvince":
            case "CpiRequest":
            case "CpiItemEmonth":
                syncData(classData, 0, 0L, 0L);
                break;

            case "CpiEmonth":
            case "CpiItemProvince":
            case "CpiPeriod":
                // After a province change doneSyncData has already cleared these tables, so the
                // stored timestamp no longer describes local data and everything under the
                // province filter is fetched from 0.
                if (isChangeProvince) {
                    syncData(classData, 0, 0L, 0L);
                    break;
                }

                modifyTimeMax = 0L;
                dataList = responModel.getDataList();
                if (dataList != null && dataList.size() > 0) {
                    modifyTimeMax = dataList.get(0).getModifyTime();
                }

                logSyn = logSynDao.getByTableName(classData.getSimpleName());
                // Without a LogSyn row the range starts at 0, so the whole table is fetched.
                timeStampLocal = logSyn != null ? logSyn.getTimestamp() : 0L;

                // Worked case: with a server max of 120 and a LogSyn row at 120 with the synced
                // flag set, the table is closed with no data request. With a stored 100, or with
                // the flag false after an interrupted paging run, the 100 to 120 range is
                // requested.
                if (logSyn != null && logSyn.isSync() && timeStampLocal.equals(modifyTimeMax)) {
                    doneSyncData(classData, null);
                } else {
                    syncData(classData, 0, timeStampLocal, modifyTimeMax);
                }
                break;

            case "CpiPlace":
                // CpiPlace follows the same rule, but keyed on isChangePlace instead of
                // isChangeProvince.
                if (isChangePlace) {
                    syncData(classData, 0, 0L, 0L);
                    break;
                }

                modifyTimeMax = 0L;
                dataList = responModel.getDataList();
                if (dataList != null && dataList.size() > 0) {
                    modifyTimeMax = dataList.get(0).getModifyTime();
                }

                logSyn = logSynDao.getByTableName(classData.getSimpleName());
                timeStampLocal = logSyn == null ? 0L : logSyn.getTimestamp();

                if (logSyn != null && logSyn.isSync() && timeStampLocal.equals(modifyTimeMax)) {
                    doneSyncData(classData, null);
                } else {
                    syncData(classData, 0, timeStampLocal, modifyTimeMax);
                }
                break;

            // Every table not listed above goes through the same timestamp check without a forced
            // reload.
            default:
                modifyTimeMax = 0L;
                dataList = responModel.getDataList();
                if (dataList != null && dataList.size() > 0) {
                    modifyTimeMax = dataList.get(0).getModifyTime();
                }
                logSyn = logSynDao.getByTableName(classData.getSimpleName());
                timeStampLocal = logSyn != null ? logSyn.getTimestamp() : 0L;

                if (logSyn != null && logSyn.isSync() && timeStampLocal.equals(modifyTimeMax)) {
                    doneSyncData(classData, null);
                } else {
                    syncData(classData, 0, timeStampLocal, modifyTimeMax);
                }
                break;
        }
    }

    /**
     * Stores one page of a SYNC_DATA reply, then either asks for the next page or closes the table
     * with its sync timestamp. firstResult is the page offset; minTime and maxTime are the range
     * chosen in doGetMaxTime and are passed unchanged to every page.
     */
    private <T extends IEntity> void doSyncData(ResponModel<T> responModel, Class<T> classData,
                                                int firstResult, Long minTime, Long maxTime) {
        // A reply without a data list skips the store step and goes to the closing branch.
        List<T> dataList = responModel.getDataList();
        // An empty first page is stored too, so an emptied assignment table replaces the local one.
        if (dataList != null && (dataList.size() > 0 || firstResult == 0)) {

            //--- update data into local database
            updateSyncData(dataList, classData);

            // Worked case: 2350 changed rows arrive as pages at offsets 0, 1000 and 2000 holding
            // 1000, 1000 and 350 rows, and only the 350-row page stores maxTime with the synced
            // flag.
            if (dataList.size() == PAGE_SIZE_GET) {
                // While paging, the timestamp is left at the range start with the synced flag
                // false. A run that stops between pages therefore fails the check in doGetMaxTime
                // next time and requests the same range again.
                logSynDao.updateTimeStampTable(classData.getSimpleName(), minTime, false);
                syncData(classData, (firstResult + PAGE_SIZE_GET), minTime, maxTime);
            } else {
                // A short page is the last one: the table is recorded as synced up to the server
                // max read before paging began, and its entry is flagged done.
                logSynDao.updateTimeStampTable(classData.getSimpleName(), maxTime, true);
                doneSyncData(classData, null);
            }
        } else {
            // A missing or empty later page also closes the table. With a type 1 maxTime of 0
            // (empty server table), 0 is stored as the synced time.
            logSynDao.updateTimeStampTable(classData.getSimpleName(), maxTime, true);
            doneSyncData(classData, null);
        }
    }

    /**
     * Writes one page into the local table through a BaseDao for the entity class. The assignment
     * tables are first compared with all local rows: a match is merged with processUpdateDataSync,
     * while any difference replaces the local rows and sets the change flag that forces the
     * dependent tables to reload.
     */
    private <T extends IEntity> void updateSyncData(List<T> dataList, Class<T> classData) {
        BaseDao<T> baseDao = new BaseDao<>(mContext, classData);
        if (classData != null) {
            switch (classData.getSimpleName()) {
                case "CpiUserProvince":
                    List<T> dataMobileProvinceList = baseDao.getAll();
                    // A null local list also counts as a change.
                    if (dataMobileProvinceList != null && CommonUtil.compareEntityList(dataMobileProvinceList, dataList)) {
                        baseDao.processUpdateDataSync(dataList);
                    } else {
                        isChangeProvince = true;
                        // Local rows are deleted before the server's rows are created, so rows the
                        // server no longer returns are gone afterwards.
                        baseDao.deleteList(dataMobileProvinceList);
                        baseDao.create(dataList);
                    }
                    Log.v("CPI", "UPDAATE SUCCESS " + classData.getName() + ": " + dataList.size() + " rows.");
                    break;
                case "CpiUserPlace":
                    List<T> dataMobilePlaceList = baseDao.getAll();
                    if (dataMobilePlaceList != null && CommonUtil.compareEntityList(dataMobilePlaceList, dataList)) {
                        baseDao.processUpdateDataSync(dataList);
                    } else {
                        isChangePlace = true;
                        baseDao.deleteList(dataMobilePlaceList);
                        baseDao.create(dataList);
                    }
                    Log.v("CPI", "UPDAATE SUCCESS " + classData.getName() + ": " + dataList.size() + " rows.");
                    break;
                default:
                    // Other tables are merged page by page through processUpdateDataSync.
                    baseDao.processUpdateDataSync(dataList);
                    Log.v("CPI", "UPDAATE SUCCESS " + classData.getName() + ": " + dataList.size() + " rows.");
                    break;
            }
        }
    }

    /**
     * Marks one task done and then, under this object's lock, recomputes progress, starts the
     * upload when only it is left, checks for the end of the run and starts the child tables of
     * the finished table. A class flags that table, a key flags a named task such as "POST DATA",
     * and with both null only the recount runs, as doError uses it.
     */
    private synchronized <T extends IEntity> void doneSyncData(Class<T> classData, String key) {
        if (classData != null && key == null) {
            runningTaskMap.put(classData.getSimpleName(), true);
            Log.v("CPI", "SYNC SUCCESS " + classData.getName());
            LogUtil.writeLog("SYNC SUCCESS " + classData.getName());
        } else if (classData == null && key != null) {
            runningTaskMap.put(key, true);
            Log.v("CPI", "SYNC SUCCESS " + key);
            LogUtil.writeLog("SYNC SUCCESS " + key);
        }

        // Counts over a snapshot of the values; with 22 entries each finished task adds about 4.5
        // percent.
        List<Boolean> values = new ArrayList<>(runningTaskMap.values());
        int count = 0;
        for (Boolean value : values) {
            if (value)
                count++;
        }

        if (!isError && syncListener != null) {
            // Integer percentage: 11 of 22 done gives 1100 / 22 = 50, and 21 of 22 gives 2100 / 22
            // = 95.
            syncListener.onSyncUpdate(count * 100 / values.size());
        }

        // 21 of 22 true means every download is flagged and the upload is the one open entry,
        // since "POST DATA" is flagged only at the end of doSyncPost, which starts here.
        if (count == (values.size() - 1)) {
            doSyncPost();
        }

        // Runs before the child tables below are started, while their entries are still false, so
        // a parent finishing cannot end the run early.
        checkFinishSync();

        // Child tables start only when the parent finished through this method with a class. An
        // errored parent reaches here from doError with no class, and doError has flagged its
        // children instead.
        if (classData != null) {
            //--- MUST SYNC ACCORD BETWEEN OBJECTS IN THE CLASS
            switch (classData.getSimpleName()) {
                case "CpiUserProvince":
                    BaseDao<CpiItemEmonth> cpiItemEmonthBaseDao = new BaseDao<>(mContext, CpiItemEmonth.class);
                    // CpiItemEmonth is cleared on every run, since it is reloaded in full once
                    // CpiEmonth finishes; a province change also clears the three tables filtered
                    // by province, so they are rebuilt from 0.
                    cpiItemEmonthBaseDao.deleteAll();

                    if (isChangeProvince) {
                        BaseDao<CpiEmonth> cpiEmonthBaseDao = new BaseDao<>(mContext, CpiEmonth.class);
                        cpiEmonthBaseDao.deleteAll();

                        BaseDao<CpiItemProvince> cpiItemProvinceBaseDao = new BaseDao<>(mContext, CpiItemProvince.class);
                        cpiItemProvinceBaseDao.deleteAll();

                        BaseDao<CpiPeriod> cpiPeriodBaseDao = new BaseDao<>(mContext, CpiPeriod.class);
                        cpiPeriodBaseDao.deleteAll();
                    }

                    CpiUserProvinceDao cpiUserProvinceDao = CpiUserProvinceDao.getInstance(mContext);
                    // The province filter is read from the local rows just written, for the
                    // logged-in user.
                    provinceIdList = cpiUserProvinceDao.getProvinceIdByUser(GlobalApplication.getSessionManager().getLoginName(mContext));
                    // CpiPeriod and CpiItemEmonth need the emonth ids, so only CpiEmonth and
                    // CpiItemProvince start here.
                    syncEmonth(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

                    syncItemProvince(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
                    break;
                case "CpiUserPlace":
                    BaseDao<CpiRequest> cpiRequestBaseDao = new BaseDao<>(mContext, CpiRequest.class);
                    // CpiRequest is cleared each run and fetched in full; a place change also
                    // clears CpiPlace.
                    cpiRequestBaseDao.deleteAll();

                    if (isChangePlace) {
                        BaseDao<CpiPlace> cpiPlaceBaseDao = new BaseDao<>(mContext, CpiPlace.class);
                        cpiPlaceBaseDao.deleteAll();
                    }

                    CpiUserPlaceDao cpiUserPlaceDao = CpiUserPlaceDao.getInstance(mContext);
                    // The place filter is read after the assignment rows are stored, so it
                    // reflects this run's assignments.
                    placeIdList = cpiUserPlaceDao.getPlaceIdByUser(GlobalApplication.getSessionManager().getLoginName(mContext));

                    syncPlace(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

                    syncRequest(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
                    break;
                case "CpiEnquiry":
                    // The enquiry ids come from the local enquiries of the logged-in user, which
                    // by now include any just downloaded.
                    enquiryIdList = cpiEnquiryDao.getEnquiryIdByUser(GlobalApplication.getSessionManager().getLoginName(mContext));
                    if (enquiryIdList.isEmpty()) {
                        // With no enquiries the ENQUIRY_IDS array would be empty; -1 keeps one id
                        // in it.
                        enquiryIdList.add(-1L);
                    }
                    syncResult(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
                    break;
                case "CpiEmonth":
                    CpiEmonthDao cpiEmonthDao = CpiEmonthDao.getInstance(mContext);
                    // The emonth filter is read for provinceIdList, which was set when
                    // CpiUserProvince finished; CpiEmonth can only start after that, so the list
                    // is filled by now.
                    emonthIdList = cpiEmonthDao.getEmonthIdByProvinceList(provinceIdList);
                    syncPeriod(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);

                    syncItemEmonth(MessageKeys.SYNC_GET_MAX_TIME, 0, 0L, 0L);
                    break;
            }
        }
    }

    /**
     * Ends the run once every entry in runningTaskMap is true: it clears isProcess and reports
     * onSyncError if isError was set at any point, otherwise onSyncComplete.
     */
    private synchronized void checkFinishSync() {
        if (isAllTaskComplete()) {
            isProcess = false;
            if (syncListener != null) {
                if (isError) {
                    syncListener.onSyncError();
                } else {
                    syncListener.onSyncComplete();
                }
            } else {
                // Without a listener the outcome is shown as a Toast, long for an error and short
                // for success.
                if (isError) {
                    Toast.makeText(mContext, "Đồng bộ dữ liệu lỗi.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Đồng bộ dữ liệu thành công.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns false at the first open entry.
     */
    private synchronized boolean isAllTaskComplete() {
        for (Boolean running : runningTaskMap.values()) {
            if (!running) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps an entity class to its fetcher with SYNC_DATA, passing the page offset and modify-time
     * range through. A class without a case sends no request and is never flagged done, so a table
     * added to runningTaskMap also needs a case here or the run never ends.
     */
    private <T extends IEntity> void syncData(Class<T> classData, int firstResult, Long minTime, Long maxTime) {
        switch (classData.getSimpleName()) {
            case "CpiArea":
                syncArea(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiEmonth":
                syncEmonth(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiEmonthStt":
                syncEmonthStt(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiEnquiry":
                syncEnquiry(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiEnquiryStt":
                syncEnquiryStt(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiItem":
                syncItem(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiItemEmonth":
                syncItemEmonth(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiItemProvince":
                syncItemProvince(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiObservion":
                syncObservion(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiPeriod":
                syncPeriod(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiPeriodStt":
                syncPeriodStt(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiPeriodType":
                syncPeriodType(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiPlace":
                syncPlace(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiPlaceGroup":
                syncPlaceGroup(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiProvince":
                syncProvince(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiRequest":
                syncRequest(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiResult":
                syncResult(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiUnit":
                syncUnit(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiUnitConvert":
                syncUnitConvert(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiUserPlace":
                syncUserPlace(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiUserProvince":
                syncUserProvince(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
            case "CpiUnitObservation":
                syncUnitObservation(MessageKeys.SYNC_DATA, firstResult, minTime, maxTime);
                break;
        }
    }

    //======================  GET DATA ====================================
    private <T extends IEntity> String getParam(int type, Class<T> classData, int firstResult, Long minTime, Long maxTime) {
        // Builds the request filter as a single-quoted JSON-like string and Base64-encodes it
        // without line wraps. A type other than the two MessageKeys values returns the empty
        // string, unencoded.
        String param = "";
        if (type == MessageKeys.SYNC_GET_MAX_TIME) {
            // The max-time body is the same for every table, so classData and the paging arguments
            // are ignored here.
            param = Base64.encodeToString(PARAM_GET_MAXTIME.getBytes(), Base64.NO_WRAP);
        } else if (type == MessageKeys.SYNC_DATA) {
            switch (classData.getSimpleName()) {
                // The assignment tables are filtered by the login name and fetched from modify
                // time 0 with no upper bound.
                case "CpiUserPlace":
                case "CpiUserProvince":
                    param = "{'ApiData':{'LOGINNAME':'"
                            + GlobalApplication.getSessionManager().getLoginName(mContext)
                            + "','MODIFY_TIME_FROM__GREATER':0},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;

                case "CpiPlace":
                    if (isChangePlace) {
                        // After a place change every place in placeIdList is fetched, whatever its
                        // modify time.
                        param = "{'ApiData':{'IDS':[" + CommonUtil.convertLongListToString(placeIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':0},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    } else {
                        // Otherwise only places whose modify time falls in the range chosen by
                        // doGetMaxTime are fetched.
                        param = "{'ApiData':{'IDS':[" + CommonUtil.convertLongListToString(placeIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    }
                    break;

                case "CpiRequest":
                    // CpiRequest is filtered by place ids and fetched from 0, matching the way
                    // doneSyncData clears it first.
                    param = "{'ApiData':{'PLACE_IDS':[" + CommonUtil.convertLongListToString(placeIdList)
                            + "],'MODIFY_TIME_FROM__GREATER':0},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;

                case "CpiEnquiry":
                    // Enquiries are filtered by creator, the logged-in user, within the
                    // modify-time range.
                    param = "{'ApiData':{'CREATOR':'" + GlobalApplication.getSessionManager().getLoginName(mContext) + "','MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;

                case "CpiResult":
                    // Results are filtered by enquiryIdList, which holds -1 when the user has no
                    // enquiries.
                    param = "{'ApiData':{'ENQUIRY_IDS':[" + CommonUtil.convertLongListToString(enquiryIdList)
                            + "],'MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;

                case "CpiEmonth":
                case "CpiItemProvince":
                    // CpiEmonth and CpiItemProvince share the province filter; a province change
                    // drops the upper bound and starts from 0.
                    if (isChangeProvince) {
                        param = "{'ApiData':{'PROVINCE_IDS':[" + CommonUtil.convertLongListToString(provinceIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':0},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    } else {
                        param = "{'ApiData':{'PROVINCE_IDS':[" + CommonUtil.convertLongListToString(provinceIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    }
                    break;
                case "CpiPeriod":
                    // CpiPeriod is filtered by the emonth ids read for the user's provinces, with
                    // the same switch to a full reload.
                    if (isChangeProvince) {
                        param = "{'ApiData':{'EMONTH_IDS':[" + CommonUtil.convertLongListToString(emonthIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':0},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    } else {
                        param = "{'ApiData':{'EMONTH_IDS':[" + CommonUtil.convertLongListToString(emonthIdList)
                                + "],'MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                                + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    }
                    break;
                case "CpiItemEmonth":
                    // CpiItemEmonth is fetched in full for the current emonth ids.
                    param = "{'ApiData':{'EMONTH_IDS':[" + CommonUtil.convertLongListToString(emonthIdList)
                            + "],'MODIFY_TIME_FROM__GREATER':0},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;
                default:
                    // Worked case for an unfiltered table on its second page: firstResult 1000,
                    // minTime 50 and maxTime 90 give {'ApiData':{'MODIFY_TIME_FROM__GREATER':50,
                    // 'MODIFY_TIME_TO':90},'CommonParam':{'Start':1000,'Limit':1000}} before
                    // encoding.
                    param = "{'ApiData':{'MODIFY_TIME_FROM__GREATER':" + minTime + ", 'MODIFY_TIME_TO':" + maxTime + "},"
                            + "'CommonParam':{'Start':" + firstResult + ",'Limit':" + PAGE_SIZE_GET + "}}";
                    break;
            }

            // getBytes uses the platform default charset, which is UTF-8 on Android, and NO_WRAP
            // keeps the encoded value on one line.
            param = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        }

        return param;
    }

    //********* do success *************
    private <T extends IEntity> void doSuccess(int type, ResponModel<T> responModel, Class<T> classData,
                                               int firstResult, Long minTime, Long maxTime) {
        // Routes a reply: isSuccess false is handled like a transport failure, otherwise the
        // request type picks the max-time check or page storage.
        if (!responModel.isSuccess()) {
            doError(classData, null);
        } else {
            if (type == MessageKeys.SYNC_GET_MAX_TIME) {
                doGetMaxTime(responModel, classData);
            } else if (type == MessageKeys.SYNC_DATA) {
                doSyncData(responModel, classData, firstResult, minTime, maxTime);
            }
        }
    }

    //********* do error *************
    private <T extends IEntity> void doError(Class<T> classData, RetrofitError error) {
        // Closes the failed table's entry so the run can still finish, and sets isError so the end
        // is reported as onSyncError.
        runningTaskMap.put(classData.getSimpleName(), true);
        isError = true;
        // The tables doneSyncData would start after this one are never started, so they end here
        // too; a failed CpiUserProvince also leaves CpiEmonth unstarted, hence the fall-through.
        switch (classData.getSimpleName()) {
            case "CpiUserProvince":
                runningTaskMap.put(CpiEmonth.class.getSimpleName(), true);
                runningTaskMap.put(CpiItemProvince.class.getSimpleName(), true);
            case "CpiEmonth":
                runningTaskMap.put(CpiPeriod.class.getSimpleName(), true);
                runningTaskMap.put(CpiItemEmonth.class.getSimpleName(), true);
                break;
            case "CpiUserPlace":
                runningTaskMap.put(CpiPlace.class.getSimpleName(), true);
                runningTaskMap.put(CpiRequest.class.getSimpleName(), true);
                break;
            case "CpiEnquiry":
                runningTaskMap.put(CpiResult.class.getSimpleName(), true);
                break;
        }

        // The class name is always logged; the transport message is added only when a
        // RetrofitError came with the failure.
        Log.e("CPI", "SYNC ERROR " + classData.getName());
        if (error != null) {
            Log.e("CPI", "SYNC ERROR " + error.getMessage());
        }
        // Recounts as doneSyncData does, so the upload still starts when this was the last open
        // download, and the run can end.
        doneSyncData(null, null);
    }

    //============================== DATA GET =============================
    private void syncArea(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        // Each fetcher below sends one request for its table, with the body from getParam, and
        // routes the reply to doSuccess or the failure to doError with its own entity class.
        // syncArea is started from start and, for data pages, from syncData.
        businessService.getCpiArea(getParam(type, CpiArea.class, firstResult, minTime, maxTime), new Callback<ResponModel<CpiArea>>() {
            @Override
            public void success(ResponModel<CpiArea> responModel, Response response) {
                doSuccess(type, responModel, CpiArea.class, firstResult, minTime, maxTime);
            }

            @Override
            public void failure(RetrofitError error) {
                doError(CpiArea.class, error);
            }
        });
    }


    /**
     * Started from doneSyncData once CpiUserProvince finishes and filtered by provinceIdList; when
     * it finishes, CpiPeriod and CpiItemEmonth start.
     */
    private void syncEmonth(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiEmonth(getParam(type, CpiEmonth.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiEmonth>>() {
                    @Override
                    public void success(ResponModel<CpiEmonth> responModel, Response response) {
                        doSuccess(type, responModel, CpiEmonth.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiEmonth.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncEmonthStt(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiEmonthStt(getParam(type, CpiEmonthStt.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiEmonthStt>>() {
                    @Override
                    public void success(ResponModel<CpiEmonthStt> responModel, Response response) {
                        doSuccess(type, responModel, CpiEmonthStt.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiEmonthStt.class, error);
                    }
                });
    }

    /**
     * Started from start; when it finishes, the user's enquiry ids are read and syncResult starts.
     */
    private void syncEnquiry(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiEnquiry(getParam(type, CpiEnquiry.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiEnquiry>>() {
                    @Override
                    public void success(ResponModel<CpiEnquiry> responModel, Response response) {
                        doSuccess(type, responModel, CpiEnquiry.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiEnquiry.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncEnquiryStt(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiEnquiryStt(getParam(type, CpiEnquiryStt.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiEnquiryStt>>() {
                    @Override
                    public void success(ResponModel<CpiEnquiryStt> responModel, Response response) {
                        doSuccess(type, responModel, CpiEnquiryStt.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiEnquiryStt.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncItem(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiItem(getParam(type, CpiItem.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiItem>>() {
                    @Override
                    public void success(ResponModel<CpiItem> responModel, Response response) {
                        doSuccess(type, responModel, CpiItem.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiItem.class, error);
                    }
                });
    }

    /**
     * Started from doneSyncData after CpiEmonth finishes and fetched in full by emonth id.
     */
    private void syncItemEmonth(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiItemEmonth(getParam(type, CpiItemEmonth.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiItemEmonth>>() {
                    @Override
                    public void success(ResponModel<CpiItemEmonth> responModel, Response response) {
                        doSuccess(type, responModel, CpiItemEmonth.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiItemEmonth.class, error);
                    }
                });
    }

    /**
     * Started together with syncEmonth after CpiUserProvince finishes, and filtered by province
     * id.
     */
    private void syncItemProvince(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiItemProvince(getParam(type, CpiItemProvince.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiItemProvince>>() {
                    @Override
                    public void success(ResponModel<CpiItemProvince> responModel, Response response) {
                        doSuccess(type, responModel, CpiItemProvince.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiItemProvince.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncObservion(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiObservion(getParam(type, CpiObservion.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiObservion>>() {
                    @Override
                    public void success(ResponModel<CpiObservion> responModel, Response response) {
                        doSuccess(type, responModel, CpiObservion.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiObservion.class, error);
                    }
                });
    }

    /**
     * Started after CpiEmonth finishes and filtered by emonthIdList.
     */
    private void syncPeriod(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiPeriod(getParam(type, CpiPeriod.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiPeriod>>() {
                    @Override
                    public void success(ResponModel<CpiPeriod> responModel, Response response) {
                        doSuccess(type, responModel, CpiPeriod.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiPeriod.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncPeriodStt(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiPeriodStt(getParam(type, CpiPeriodStt.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiPeriodStt>>() {
                    @Override
                    public void success(ResponModel<CpiPeriodStt> responModel, Response response) {
                        doSuccess(type, responModel, CpiPeriodStt.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiPeriodStt.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncPeriodType(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiPeriodType(getParam(type, CpiPeriodType.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiPeriodType>>() {
                    @Override
                    public void success(ResponModel<CpiPeriodType> responModel, Response response) {
                        doSuccess(type, responModel, CpiPeriodType.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiPeriodType.class, error);
                    }
                });
    }

    /**
     * Started after CpiUserPlace finishes and filtered by placeIdList.
     */
    private void syncPlace(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiPlace(getParam(type, CpiPlace.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiPlace>>() {
                    @Override
                    public void success(ResponModel<CpiPlace> responModel, Response response) {
                        doSuccess(type, responModel, CpiPlace.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiPlace.class, error);
                    }
                });
    }

    /**
     * Sends the CpiPlaceGroup request in the same way; its body comes from the default branch of
     * getParam.
     */
    private void syncPlaceGroup(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiPlaceGroup(getParam(type, CpiPlaceGroup.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiPlaceGroup>>() {
                    @Override
                    public void success(ResponModel<CpiPlaceGroup> responModel, Response response) {
                        doSuccess(type, responModel, CpiPlaceGroup.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiPlaceGroup.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncProvince(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiProvince(getParam(type, CpiProvince.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiProvince>>() {
                    @Override
                    public void success(ResponModel<CpiProvince> responModel, Response response) {
                        doSuccess(type, responModel, CpiProvince.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiProvince.class, error);
                    }
                });
    }

    /**
     * Started after CpiUserPlace finishes and fetched in full by place id.
     */
    private void syncRequest(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiRequest(getParam(type, CpiRequest.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiRequest>>() {
                    @Override
                    public void success(ResponModel<CpiRequest> responModel, Response response) {
                        doSuccess(type, responModel, CpiRequest.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiRequest.class, error);
                    }
                });
    }

    /**
     * Started after CpiEnquiry finishes and filtered by enquiryIdList.
     */
    private void syncResult(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiResult(getParam(type, CpiResult.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiResult>>() {
                    @Override
                    public void success(ResponModel<CpiResult> responModel, Response response) {
                        doSuccess(type, responModel, CpiResult.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiResult.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncUnit(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiUnit(getParam(type, CpiUnit.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiUnit>>() {
                    @Override
                    public void success(ResponModel<CpiUnit> responModel, Response response) {
                        doSuccess(type, responModel, CpiUnit.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiUnit.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncUnitConvert(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiUnitConvert(getParam(type, CpiUnitConvert.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiUnitConvert>>() {
                    @Override
                    public void success(ResponModel<CpiUnitConvert> responModel, Response response) {
                        doSuccess(type, responModel, CpiUnitConvert.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiUnitConvert.class, error);
                    }
                });
    }

    /**
     * Started from start and fetched in full for the login name; updateSyncData then compares the
     * rows with the local assignments.
     */
    private void syncUserPlace(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiUserPlace(getParam(type, CpiUserPlace.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiUserPlace>>() {
                    @Override
                    public void success(ResponModel<CpiUserPlace> responModel, Response response) {
                        doSuccess(type, responModel, CpiUserPlace.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiUserPlace.class, error);
                    }
                });
    }

    /**
     * Started from start and fetched in full for the login name; a difference from the local rows
     * sets isChangeProvince.
     */
    private void syncUserProvince(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiUserProvince(getParam(type, CpiUserProvince.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiUserProvince>>() {
                    @Override
                    public void success(ResponModel<CpiUserProvince> responModel, Response response) {
                        doSuccess(type, responModel, CpiUserProvince.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiUserProvince.class, error);
                    }
                });
    }

    /**
     * Started from start and goes through the plain timestamp check.
     */
    private void syncUnitObservation(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiUnitObservation(getParam(type, CpiUnitObservation.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiUnitObservation>>() {
                    @Override
                    public void success(ResponModel<CpiUnitObservation> responModel, Response response) {
                        doSuccess(type, responModel, CpiUnitObservation.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiUnitObservation.class, error);
                    }
                });
    }

    /**
     * Public, unlike the other fetchers, and not called from start or doneSyncData; CpiMessage
     * gets no key in start, and its body comes from the default branch of getParam.
     */
    public void syncMessage(final int type, final int firstResult, final Long minTime, final Long maxTime) {
        businessService.getCpiMessage(getParam(type, CpiMessage.class, firstResult, minTime, maxTime),
                new Callback<ResponModel<CpiMessage>>() {
                    @Override
                    public void success(ResponModel<CpiMessage> responModel, Response response) {
                        doSuccess(type, responModel, CpiMessage.class, firstResult, minTime, maxTime);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        doError(CpiMessage.class, error);
                    }
                });
    }

    /**
     * Replaces the receiver of progress and of the final callback; with null, progress is not
     * reported and the end of the run is shown as a Toast.
     */
    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }
}
