/*
 * Holds app-wide settings: two web service base URLs, an image folder name, a 100-metre distance
 * limit and a 10 percent change-rate limit.
 */
package com.bradebex.cpimanager.util;

public class AppConfig {

    public static final boolean IS_BD = false;
    public static final String WEBSERVICE_AUTH_URL = "https://auth.pricesurvey.example";
    public static final String WEBSERVICE_BUSINESS_URL = "https://business.pricesurvey.example";

    public static String IMAGE_DIR = "CPI_IMAGES";
    public static String CPI_APP = "CPI";
    public static int MAX_DISTANCE_ALLOW = 100;//meters
    public static int MAX_CHANGE_RATE = 10;//% max delta

}
