/*
 * Models a stock update: an id plus a list of place stocks, each with its own id and a number
 * object holding one custom string value.
 */
package com.zenbeto.mango_operation.bean

class StockUpdatedBean {
    /**
     * _id : 5bc732a776baf836cc96647d
     * placeStocks : [{"number":{"custom":"38"},"_id":"5b1e383a6a0ca8400ccb95c8"}]
     */

     var _id: String? = null
    /**
     * Stays null unless the payload sets it, so callers check before iterating.
     */
    var placeStocks: List<PlaceStocksBean>? = null

    class PlaceStocksBean {
        /**
         * number : {"custom":"38"}
         * _id : 5b1e383a6a0ca8400ccb95c8
         */

         var number: NumberBean? = null
        var _id: String? = null

        class NumberBean {
            /**
             * custom : 38
             */

             var custom: String? = null
        }
    }
}
