/*
 * Lets a caller close the given WqDialog by invoking it as a function.
 */
package com.zenbeto.mango_operation.activities.bike

import com.zenbeto.mango.core.wegdit.WqDialog

class DismissScanDialogAction(private val scanDialog: WqDialog) : () -> Unit {

    override fun invoke() {
        scanDialog.dismiss()
    }
}
