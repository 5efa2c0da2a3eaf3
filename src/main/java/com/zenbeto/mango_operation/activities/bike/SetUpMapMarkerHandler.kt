package com.zenbeto.mango_operation.activities.bike

import android.support.v4.app.Fragment

/**
 * Owner of the info-window click listeners: the fragment they start pages and show toasts from.
 */
interface SetUpMapMarkerHandler {
    /**
     * Listeners start pages from this fragment, so it must be attached when they run.
     */
    val fragment: Fragment
}
