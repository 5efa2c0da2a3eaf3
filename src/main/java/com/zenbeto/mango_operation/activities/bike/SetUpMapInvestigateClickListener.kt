/*
 * Click handler for the investigate button that opens InvestigateActivity from the owner's
 * fragment, passing the id given at construction as the id parameter.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.app.bean.WqMarker

/** 前往考察按钮回调 */
internal class SetUpMapInvestigateClickListener(private val id: String?, private val owner: SetUpMapMarkerHandler, private val wqMk: List<WqMarker>) : View.OnClickListener {
    override fun onClick(v: View?) {
        StartActivity(owner.fragment, "InvestigateActivity?id=$id")
    }

}
