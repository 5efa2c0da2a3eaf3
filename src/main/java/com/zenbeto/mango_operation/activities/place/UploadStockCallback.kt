/*
 * Handles the result of one stock upload on the UI thread. Both outcomes remove the number from
 * the fragment's pending stockList and send message 1068. A success also adds the number to the
 * photo model's stock list. A failure shows the reason in a toast.
 */
package com.zenbeto.mango_operation.activities.place

import android.widget.Toast
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb

internal class UploadStockCallback(
    private val place: FragmentPlace,
    private val stockNumber: String
) : IWqCb {
    override fun bad(reason: String?, code: Int) {
        place.activity!!.runOnUiThread {
            // The number leaves the pending list even on failure, so it stops counting as in
            // progress.
            place.stockList.remove(stockNumber)
            Toast.makeText(place.activity, reason.iBStr(), Toast.LENGTH_SHORT).show()
            place.sendMsg(1068)
        }
    }

    override fun ok() {
        place.activity!!.runOnUiThread {
            place.stockList.remove(stockNumber)
            place.getPlacePhotoModel().getisStockList().add(stockNumber)
            place.sendMsg(1068)
        }
    }
}
