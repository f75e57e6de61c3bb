package com.bradebex.cpimanager.listener;

/**
 * Receives only the position, so the implementer looks up the item itself.
 */
public interface OnItemClickListener {
	public void processItemClicked(int position);
}
