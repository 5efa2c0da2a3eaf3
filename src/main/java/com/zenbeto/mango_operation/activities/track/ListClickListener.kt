/*
 * The list button passes a block to loginJudge, so BatteryTrackListActivity opens only if
 * loginJudge runs that block.
 */
package com.zenbeto.mango_operation.activities.track

import android.view.View
import com.zenbeto.mango.auth.app.AppTool.loginJudge
import com.zenbeto.mango.core.StartActivity

internal class ListClickListener(private val track: FragmentTrack) : View.OnClickListener {

    override fun onClick(view: View) {
        track.activity.loginJudge {
            StartActivity(track, "BatteryTrackListActivity")
        }
    }
}
