/*
 * Tests SyncDataOffline against the server in three cases. The first sync that login runs must
 * fill the user's local tables. A later run must fetch only rows newer than a table's stored
 * timestamp, keep existing rows and keep uploads the server refuses. A run with the server stopped
 * must end in an error and keep pending work. sync() starts one run by constructing
 * SyncDataOffline with a listener, waits for the listener to report an end and checks that the
 * static isProcess flag has been cleared. ids() returns a table's ids sorted, so comparisons do
 * not depend on row order.
 */
package com.bradebex.cpimanager.syn;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.dao.CpiEmonthDao;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiService;
import com.bradebex.cpimanager.dao.CpiUserPlaceDao;
import com.bradebex.cpimanager.dao.LogSynDao;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.IEntity;
import com.bradebex.cpimanager.listener.SyncListener;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class SyncDataOfflineTest extends CpiTestCase {

    private final List<String> ends = new ArrayList<>();

    /** Runs one sync to its end and returns how it ended: "complete" or "error". */
    private String sync() throws Exception {
        // ends is shared by every call, so it is emptied first; otherwise an earlier run's end
        // would satisfy the wait below at once.
        ends.clear();
        // The constructor alone starts the run; the object is not kept and nothing else is called
        // on it.
        new SyncDataOffline(context, new SyncListener() {
            public void onSyncUpdate(int progress) {
            }

            public void onSyncComplete() {
                ends.add("complete");
            }

            public void onSyncError() {
                ends.add("error");
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ends.isEmpty();
            }
        });
        assertEquals(false, SyncDataOffline.isProcess);
        return ends.get(0);
    }

    private <T extends IEntity> List<Long> ids(Class<T> table) {
        List<Long> ids = new ArrayList<>();
        for (T row : new BaseDao<>(context, table).getAll()) {
            ids.add(row.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /** A corrected result the server does not know: its upload is refused. */
    private void queueUnknownResult() {
        CpiResult result = new CpiResult();
        result.setMobileCode("dtv01_unknown");
        result.setEnquiryMobileCode("dtv01_none");
        result.setItemId(1L);
        result.setPrice(BigDecimal.TEN);
        result.setIsActive(1);
        new BaseDao<>(context, CpiResult.class).create(result);
        // The result is stored locally first, and then updateCpiResult with false queues its
        // upload. Its mobile code and enquiry code are ones the server does not know, so the
        // upload is refused.
        new CpiService(context).updateCpiResult(result, false);
    }

    @Test
    public void firstSyncAtLoginFillsTheUsersTables() throws Exception {
        login(USER, PASSWORD);

        assertEquals(Arrays.asList(1L, 2L, 3L), ids(CpiPlace.class));
        List<Long> assigned = CpiUserPlaceDao.getInstance(context).getPlaceIdByUser(USER);
        Collections.sort(assigned);
        assertEquals(Arrays.asList(1L, 2L, 3L), assigned);
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(CpiItem.class));
        assertEquals(1, CpiEmonthDao.getInstance(context).getByProvince(1L).size());
        assertEquals(2, new CpiPeriodDao(context).getByEmonth(1L).size());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L), ids(CpiRequest.class));
    }

    @Test
    public void laterSyncsFetchOnlyNewerRowsKeepTablesAndKeepRefusedUploads() throws Exception {
        login(USER, PASSWORD);
        queueUnknownResult();
        // A result added to a finished enquiry has no upload call; it must not hold the run up.
        CpiResult added = new CpiResult();
        added.setMobileCode("dtv01_added");
        added.setItemId(2L);
        new CpiService(context).insertCpiResult(added, false);
        // Only items changed after item 1 are newer than this watermark.
        new BaseDao<>(context, CpiItem.class).deleteAll();
        // Local items are cleared so that only rows fetched by this run can appear. The timestamp
        // is a yyyyMMddHHmmss number.
        LogSynDao.getInstance(context).updateTimeStampTable("CpiItem", 20261201080000L, true);

        assertEquals("complete", sync());

        assertEquals(Arrays.asList(2L, 3L), ids(CpiItem.class));
        // After the run the CpiItem timestamp must have moved forward two minutes, from 08:00:00
        // to 08:02:00 on the same day.
        assertEquals(20261201080200L, LogSynDao.getInstance(context).getByTableName("CpiItem").getTimestamp());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(CpiPlace.class));
        assertEquals(10, ids(CpiRequest.class).size());
        assertEquals(3, ids(CpiItemEmonth.class).size());
        // Two uploads stay waiting: the refused update and the added result that has no upload
        // call. Neither reached the server's CpiResult table.
        assertEquals(2, new CpiService(context).countWaitingData());
        assertEquals(0, server.rows("CpiResult").size());
    }

    @Test
    public void serverGoneEndsTheSyncWithAnErrorAndKeepsPendingWork() throws Exception {
        login(USER, PASSWORD);
        queueUnknownResult();
        server.stop();

        assertEquals("error", sync());

        // Only the refused update is queued in this test, so exactly one waiting item must remain.
        // The ten requests loaded at login must also be untouched.
        assertEquals(1, new CpiService(context).countWaitingData());
        assertEquals(10, ids(CpiRequest.class).size());
    }
}
