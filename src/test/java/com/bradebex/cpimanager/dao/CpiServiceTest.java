/*
 * Tests CpiService queries against the data present after login: which of the user's places still
 * need a survey in a period, how enquiry results take their item code and unit, and that an older
 * database file gets rebuilt. notDone renders the ids from getNotDoneCpiPlacesByUser as a list
 * string, so each expectation is a single comparison. survey inserts an active enquiry with no
 * results for a given creator, place and period. house turns place 3 into a house with the given
 * month list. The service field is assigned in each test after login, before the helpers use it.
 */
package com.bradebex.cpimanager.dao;

import android.database.sqlite.SQLiteDatabase;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CpiServiceTest extends CpiTestCase {

    private CpiService service;

    private String notDone(long periodId, long periodTypeId) {
        List<Long> ids = new ArrayList<>();
        for (CpiPlace place : service.getNotDoneCpiPlacesByUser(USER, periodId, periodTypeId)) {
            ids.add(place.getId());
        }
        // List.toString gives forms such as "[1, 2, 3]", in the order the query returned the
        // places.
        return ids.toString();
    }

    private void survey(String creator, long placeId, long periodId) {
        CpiEnquiry e = new CpiEnquiry();
        e.setCreator(creator);
        e.setPlaceId(placeId);
        e.setPeriodId(periodId);
        e.setIsActive(1);
        // The result list is empty because only the enquiry's existence affects the not-done
        // query.
        service.insertCpiEnquiryWithResults(e, new ArrayList<CpiResult>(), false);
    }

    private void house(String months) {
        CpiPlace place = service.getCpiPlaceById(3L);
        place.setIsHouse(1);
        place.setHouseEnquiryMonth(months);
        // The changed place is written back through updateCpiPlace so that the next query reads it
        // from the database.
        service.updateCpiPlace(place);
    }

    @Test
    public void notDonePlacesFollowEnquiriesHouseMonthsAndActiveRequests() throws Exception {
        login(USER, PASSWORD);
        service = new CpiService(context);
        // Places 1, 2, 3 of dtv01 all have requests of both period types (period 1: type 1, period 2: type 2).
        assertEquals("[1, 2, 3]", notDone(1, 1));

        // Only the user's own enquiry of that very period takes a place off the list.
        survey("dtv02", 2, 1);
        survey(USER, 2, 2);
        survey(USER, 1, 1);
        // dtv02's enquiry leaves place 2 listed in period 1, and USER's enquiry for place 2 in
        // period 2 counts only in period 2; so period 1 loses place 1, and period 2 loses place 2.
        assertEquals("[2, 3]", notDone(1, 1));
        assertEquals("[1, 3]", notDone(2, 2));

        // A place without an active request of the period type is left out.
        BaseDao<CpiRequest> requests = new BaseDao<>(context, CpiRequest.class);
        // Request 4 is place 1's only type 2 request; deactivating it drops place 1 from period
        // 2's list, leaving [3].
        CpiRequest onlyType2OfPlace1 = requests.getById(4L);
        onlyType2OfPlace1.setIsActive(0);
        requests.update(onlyType2OfPlace1);
        assertEquals("[3]", notDone(2, 2));

        // A house is listed only in its survey months (the seed month is 12).
        house(",1,12,");
        // Place 3 stays listed with ",1,12," and is dropped with ",1,2," and with a null month
        // list.
        assertEquals("[2, 3]", notDone(1, 1));
        house(",1,2,");
        assertEquals("[2]", notDone(1, 1));
        house(null);
        assertEquals("[2]", notDone(1, 1));
    }

    @Test
    public void enquiryResultsTakeTheirItemsCodeAndUnit() throws Exception {
        login(USER, PASSWORD);
        service = new CpiService(context);
        // Item 3 has a unit but no observation unit; item 99 is no longer in the catalogue.
        List<CpiResult> results = new ArrayList<>();
        for (long itemId : new long[]{3, 99}) {
            CpiResult result = new CpiResult();
            result.setItemId(itemId);
            results.add(result);
        }
        CpiEnquiry e = new CpiEnquiry();
        e.setCreator(USER);
        e.setPlaceId(1L);
        e.setPeriodId(1L);
        e.setIsActive(1);
        List<String> shown = new ArrayList<>();
        for (CpiResult result : service.getCpiResultsByEnquiry(service.insertCpiEnquiryWithResults(e, results, false).getMobileCode())) {
            shown.add(result.getItemId() + " " + result.getItemCode() + " " + result.getUnitCode());
        }
        java.util.Collections.sort(shown);
        // Sorting makes the expected string independent of row order; item 99 has no catalogue
        // row, so its code and unit come back null.
        assertEquals("[3 0551002 cái, 99 null null]", shown.toString());
    }

    @Test
    public void databaseOfAnOlderVersionIsBuiltAgain() throws Exception {
        File file = context.getDatabasePath("cpi.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE CpiArea (id INTEGER)");
        old.setVersion(1);
        // A file with only a CpiArea table and version 1 sits at the app's database path before
        // any login, so login has to open an older version.
        old.close();
        login(USER, PASSWORD);
        // Three places after login show that the tables were built again and filled despite the
        // old file.
        assertEquals(3, new BaseDao<>(context, CpiPlace.class).getAll().size());
    }
}
