/*
 * Callback with one no-argument method that signals the data has changed.
 */
package com.bradebex.cpimanager.listener;

public interface DataChangeListener {
    void onDataChanged();

}
