// Stand-in for the AMap SDK: GeocodeSearch, the reverse-geocoding server; answers with the district code in -Dstandin.adcode.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper, reading the district code setting when it answers. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        mainHandler.post(() -> {
            OnGeocodeSearchListener l = listener;
            if (l == null) return;
            // The query is ignored here; AMap answers for the point it names.
            RegeocodeAddress address = new RegeocodeAddress(System.getProperty("standin.adcode", "330106"));
            l.onRegeocodeSearched(new RegeocodeResult(address), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
