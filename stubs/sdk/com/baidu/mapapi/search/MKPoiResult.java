// Stand-in for the Baidu map SDK's MKPoiResult: a search result type MKSearchListener names; no search here yields one.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
