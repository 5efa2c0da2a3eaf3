/*
 * Holds an operator's id and a showAmount flag that defaults to true.
 */
package com.zenbeto.mango_operation.bean

import com.zenbeto.mango.core.annotation.Populate

@Populate
class Operator {
    var _id:String = ""
    var showAmount:Boolean = true
}
