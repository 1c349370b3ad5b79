package com.obrabex.libs.kvDb;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.MetaData;

/**
 * Key-value database on the device: the app's KvStorage, except that get() gives null for a
 * missing or expired key.
 */
public class KvDb extends KvStorage {

    public KvDb(Context context, String dbName, KvDbCfg cfg) {
        super(context, dbName, cfg);
    }

    @Override
    public synchronized String get(String key) {
        MetaData md = read(key);
        return md == null ? null : md.getValue();
    }
}
