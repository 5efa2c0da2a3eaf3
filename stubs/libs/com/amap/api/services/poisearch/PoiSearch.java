// Stand-in for the AMap SDK: PoiSearch, the place-search server; answers with one place whose address is -Dstandin.address (none if that is empty).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        /** Keyword, category list ("a|b|c") and city (name or code); the stand-in server does not read them. */
        public Query(String query, String category, String city) {
        }
    }

    public static class SearchBound {

        /** A circle around center, range in metres; the stand-in server does not read it. */
        public SearchBound(LatLonPoint center, int range) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper, reading the address setting when it answers. */
    public void searchPOIAsyn() {
        mainHandler.post(() -> {
            OnPoiSearchListener l = listener;
            if (l == null) return;
            ArrayList<PoiItem> pois = new ArrayList<>();
            // The query and bound are ignored here; AMap returns places matching them.
            String address = System.getProperty("standin.address", "浙江省杭州市西湖区文三路");
            if (!address.isEmpty()) {
                pois.add(new PoiItem(address));
            }
            l.onPoiSearched(new PoiResult(pois), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
