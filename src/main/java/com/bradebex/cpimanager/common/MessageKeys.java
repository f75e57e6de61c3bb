/*
 * Collects the constants that the session and data code share. These are the shared-preferences
 * file name and mode, the preference key names, sync option codes, sync intervals in minutes, and
 * string keys naming each data table. SessionManager reads the preference keys, file name and mode
 * from here, so both sides always agree on where a value lives.
 */
package com.bradebex.cpimanager.common;

public class MessageKeys {
    // Pref file name
    public static final String PREF_NAME = "CPI";

    // All Shared Preferences Keys
    public static final String IS_LOGGED_IN = "IsLoggedIn";
    /**
     * SessionManager stores and reads values under these exact strings, so renaming a key leaves
     * values saved under the old name unreachable.
     */
    public static final String PREF_LOGIN_NAME = "loginName";
    public static final String PREF_USER_NAME = "userName";
    public static final String PREF_LAST_NOTIFY = "PREF_LAST_NOTIFY";
    public static final String PREF_TOKEN_CODE = "tokenCode";
    public static final String PREF_CURRENT_PERIOD = "PREF_CURRENT_PERIOD";
    public static final String PREF_CURRENT_EMONTH = "PREF_CURRENT_EMONTH";
    /**
     * Two distinct int codes, 1 and 2. Any added code needs a different value to stay
     * distinguishable.
     */
    public static final int SYNC_GET_MAX_TIME = 1;
    public static final int SYNC_DATA = 2;
    // Shared preferences mode
    public static final int PRIVATE_MODE = 0;

    /**
     * Sits at -1, outside the positive option code CONFIG_SYN_DATA_OFFLINE, so the two never
     * collide.
     */
    public static final int NOT_AUTO_SYNDATA = -1;
    public static final int CONFIG_SYN_DATA_OFFLINE = 1;
    public static final String TIME_SYN_DATA_OFFLINE = "TimeSynchronization";
    public static final String RENEW_CODE = "renewCode";

    /**
     * Sync intervals, in minutes.
     */
    public static final int ONE_MIN = 1;
    /**
     * Each value is a count of minutes. For example, THREE_HOURS is 3 × 60 = 180 and
     * TWENTY_FOUR_HOURS is 24 × 60 = 1440. Multiply by 60000 when milliseconds are needed.
     */
    public static final int FIFTEEN_MIN = 15;
    public static final int THIRTY_MIN = 30;
    public static final int ONE_HOUR = 60;
    public static final int THREE_HOURS = 180;
    public static final int SIX_HOURS = 360;
    public static final int TWELVE_HOURS = 720;
    public static final int TWENTY_FOUR_HOURS = 1440;

    /**
     * These name the preference keys for the server addresses, not the addresses themselves.
     * SessionManager falls back to built-in defaults when a key is absent.
     */
    public static final String AUTH_URL = "auth_url";
    public static final String BUSINESS_URL = "business_url";
    public static final String NOTIFY_URL = "notify_url";

    public static final String MOBILE_CODE = "mobileCode";


    //TABLE KEY
    public final static String CPI_AREA ="CpiArea";
    /**
     * Each table key matches an entity's simple class name. For example, CPI_AREA is "CpiArea",
     * the entity handled by CpiAreaDao.
     */
    public final static String CPI_ENQUIRY ="CpiEnquiry";
    public final static String CPI_EMONTH ="CpiEmonth";
    public final static String CPI_PERIOD ="CpiPeriod";
    public final static String CPI_ITEM ="CpiItem";
    public final static String CPI_OBSERVION ="CpiObservion";
    public final static String CPI_PERIOD_TYPE ="CpiPeriodType";
    public final static String CPI_PLACE ="CpiPlace";
    public final static String CPI_PLACE_GROUP ="CpiPlaceGroup";
    public final static String CPI_REQUEST ="CpiRequest";
    public final static String CPI_UNIT ="CpiUnit";
    public final static String CPI_UNIT_CONVERT ="CpiUnitConvert";
    public final static String CPI_USER_PLACE ="CpiUserPlace";
    public final static String CPI_USER_PROVINCE ="CpiUserProvince";
    public final static String CPI_PROVINCE ="CpiProvince";
    public final static String CPI_RESULT = "CpiResult";
    public final static String CPI_ITEM_EMONTH = "CpiItemEmonth";
    public final static String CPI_ITEM_PROVINCE = "CpiItemProvince";
    public final static String CPI_UNIT_OBSERVATION = "CpiUnitObservation";

    public final static String CPI_PERIOD_STT = "CpiPeriodStt";
    public final static String CPI_EMONTH_STT = "CpiEmonthStt";
    public final static String CPI_ENQUIRY_STT = "CpiEnquiryStt";
}
