/*
 * Pairs a nullable BodyLocation with a nullable remark, both null at first.
 */
package com.zenbeto.mango_operation.body

class BodyReportLoseBike {


    var location: BodyLocation? = null
    var remark: String? = null

}
