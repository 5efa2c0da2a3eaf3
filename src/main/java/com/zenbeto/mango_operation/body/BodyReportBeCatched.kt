/*
 * Holds a nullable BodyLocation plus nullable photo and remark strings, all null at first.
 */
package com.zenbeto.mango_operation.body

class BodyReportBeCatched {

    /**
     * photo : string
     * remark : string
     */

    var location: BodyLocation? = null
    var photo: String? = null
    var remark: String? = null

}
