/*
 * Holds one detain record in mutable fields, with nested types for its region, its stocks and each
 * stock's number; region and stocks are null until set.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.annotation.Append
import com.zenbeto.mango.core.annotation.Populate

class DetainBean {

    @Populate
    class StockBean {
        var _id: String = ""
        @Append
        var number: NumberBean? = null
        /**
         * Starts false for each new StockBean; nothing here sets it.
         */
        var isChecked: Boolean = false
    }

    class NumberBean {
        var custom: String = ""
    }

    @Populate
    class RegionBean {
        var name: String = ""
    }

    var _id: String = ""
    var number: String = ""
    var name: String = ""
    var unit: String = ""
    var tel: String = ""
    var address: String = ""
    var contact: String = ""
    var lngLat: List<Double>? = null
    @Append
    var region: RegionBean? = null

    @Append
    var stocks: List<StockBean>? = null
}
