/*
 * Wraps one nullable list of strings, where null is distinct from an empty list.
 */
package com.zenbeto.mango_operation.body

class BodySubmitStocks {
    var stocks: List<String>? = null
}
