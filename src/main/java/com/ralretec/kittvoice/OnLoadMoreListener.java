/*
 * Declares one no-argument callback, onLoadMore, for implementers to supply.
 */
package com.ralretec.kittvoice;

public interface OnLoadMoreListener {
	void onLoadMore();
}
