package com.zenbeto.mango_operation.activities.track

import android.view.View
import com.zenbeto.mango.auth.app.AppTool
import com.zenbeto.mango.core.StartActivity

internal class FragmentTrackAddListener4(private val track: FragmentTrack) : View.OnClickListener {

    override fun onClick(view: View) {
        // The battery track list opens only after the login check passes.
        AppTool.loginJudge(track.activity) {
            StartActivity(track, "BatteryTrackListActivity")
        }
    }
}
