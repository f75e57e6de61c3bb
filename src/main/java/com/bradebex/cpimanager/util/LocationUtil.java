/*
 * Keeps a private current latitude and longitude, both starting at zero.
 */
package com.bradebex.cpimanager.util;

/**
 * LocationUtil
 */
public class LocationUtil {

    private static double currentLat = 0;
    private static double currentLng = 0;
}
