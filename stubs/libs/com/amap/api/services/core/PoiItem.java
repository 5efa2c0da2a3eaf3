// Stand-in for the AMap SDK: PoiItem, one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final String snippet;

    public PoiItem(String snippet) {
        this.snippet = snippet;
    }

    /** The place's address. */
    public String getSnippet() {
        return snippet;
    }
}
