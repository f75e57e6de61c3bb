/*
 * Holds the key names for values passed between screens as intent extras and arguments, and the
 * request codes that tag results coming back from started screens; every value is a compile-time
 * constant.
 */
package com.bradebex.cpimanager.util;

public class AppConstant {
    /** Intent */
    public static final String PARAM_INTENT_EMONTH = "PARAM_INTENT_EMONTH";
    public static final String PARAM_INTENT_ITEM = "PARAM_INTENT_ITEM";
    public static final String PARAM_INTENT_PERIOD = "PARAM_INTENT_PERIOD";
    public static final String PARAM_INTENT_ENQUIRY = "PARAM_INTENT_ENQUIRY";
    public static final String PARAM_INTENT_PLACE = "PARAM_INTENT_PLACE";
    public static final String PARAM_INTENT_FOLDER = "PARAM_INTENT_FOLDER";
    public static final String PARAM_INTENT_POSITION = "PARAM_INTENT_POSITION";
    public static final String PARAM_INTENT_OLD_RESULT = "PARAM_INTENT_OLD_RESULT";
    public static final String PARAM_INTENT_HAS_STARTED = "PARAM_INTENT_HAS_STARTED";

    /**
     * Each key string equals its own constant name, so no two keys in this class collide.
     */
    public static final String DATA_INTENT_INPUT_BEAN = "DATA_INTENT_INPUT_BEAN";
    public static final String DATA_INTENT_ALL_PRICE_INPUT = "DATA_INTENT_ALL_PRICE_INPUT";
    public static final String DATA_INTENT_CPI_RESULTS = "DATA_INTENT_CPI_RESULTS";

    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_DATA = "ARG_DATA";

    /** REQUEST_CODE */
    public static final int REQUEST_CODE_DIEUTRA = 100;
    public static final int REQUEST_CODE_PRICE_INPUT = 200;
}
