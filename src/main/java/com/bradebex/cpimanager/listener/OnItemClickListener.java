package com.bradebex.cpimanager.listener;

/**
 * Receives only the key of the clicked row, so the implementer looks up the item itself.
 */
public interface OnItemClickListener {
	public void processItemClicked(int key);
}
