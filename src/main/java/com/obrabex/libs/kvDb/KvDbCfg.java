package com.obrabex.libs.kvDb;

import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

/**
 * Size rule of a KvDb: the same as the app's StorageStrategy (capacity, LRU threshold).
 */
public class KvDbCfg extends StorageStrategy {
}
