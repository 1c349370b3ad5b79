// Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a geocode or reverse geocode search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKAddrInfo {

    public GeoPoint geoPt;
    public List<MKPoiInfo> poiList;
}
