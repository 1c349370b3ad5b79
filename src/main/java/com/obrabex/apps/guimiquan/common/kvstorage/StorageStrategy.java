package com.obrabex.apps.guimiquan.common.kvstorage;

/**
 * Size rule of a KvStorage: when it holds more than capacity entries, the lruThreshold least
 * recently used ones (at least the excess) are dropped. A capacity of 0 means no limit.
 */
public class StorageStrategy {
	/**
	 * 0 or below disables trimming altogether.
	 */
	private int _capacity = 0;
	/**
	 * Only takes effect when larger than the excess; 0 drops just the excess.
	 */
	private int _lruThreshold = 0;

	public void setCapacity(int capacity) {
		_capacity = capacity;
	}

	public int getCapacity() {
		return _capacity;
	}

	public void setLruThreshold(int lruThreshold) {
		_lruThreshold = lruThreshold;
	}

	public int getLruThreshold() {
		return _lruThreshold;
	}
}
