package com.obrabex.libs.kvDb;

/**
 * One key and value for KvDb.set(List): the app's kvstorage MetaData.
 */
public class MetaData extends com.obrabex.apps.guimiquan.common.kvstorage.MetaData {

    public MetaData(String key, String value) {
        super(key, value);
    }
}
