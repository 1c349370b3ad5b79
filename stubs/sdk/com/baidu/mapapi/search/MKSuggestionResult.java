// Stand-in for the Baidu map SDK's MKSuggestionResult: a search result type MKSearchListener names; no search here yields one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
