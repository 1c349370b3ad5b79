// Stand-in for the Baidu map SDK's MKPoiInfo: one point of interest of an address search.
package com.baidu.mapapi.search;

public class MKPoiInfo {

    public String address;
}
