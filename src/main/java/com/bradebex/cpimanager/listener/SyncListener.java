/*
 * Callback reporting sync progress as an int, completion, and errors.
 */
package com.bradebex.cpimanager.listener;

public interface SyncListener {
	public void onSyncUpdate(int progress);
	public void onSyncComplete();
	public void onSyncError();
}
