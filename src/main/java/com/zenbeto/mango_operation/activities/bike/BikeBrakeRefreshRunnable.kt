/*
 * Runnable that reloads the bike detail for the activity's current car number.
 */
package com.zenbeto.mango_operation.activities.bike

class BikeBrakeRefreshRunnable(private val activity: BikeDetailActivity) : Runnable {

    override fun run() {
        activity.refreshBikeDetail(activity.carNumber)
    }
}
