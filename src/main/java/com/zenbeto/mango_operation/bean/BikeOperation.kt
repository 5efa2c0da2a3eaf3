/*
 * Status code, id and number of one bike operation; status defaults to 0.
 */
package com.zenbeto.mango_operation.bean

class BikeOperation {
   var status: Int = 0
   var id: String = ""
   var number: String = ""
}
