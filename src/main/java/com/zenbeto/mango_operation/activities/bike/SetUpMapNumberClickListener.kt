/*
 * Opens CaseDetailsActivity from the owner's fragment, passing the constructor's number as the id
 * parameter, but only when the marker list is not empty.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.View
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.app.bean.WqMarker

internal class SetUpMapNumberClickListener(private val number: String?, private val owner: SetUpMapMarkerHandler, private val wqMk: List<WqMarker>) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (wqMk.isEmpty())
            return
        StartActivity(owner.fragment, "CaseDetailsActivity?id=$number")
    }

}
