/*
 * Carries remark, storehouse and location fields, each null until the caller sets it.
 */
package com.zenbeto.mango_operation.body

class BodyBringBackBike {
    /**
     * remark : 5ba3713e72cf1b08bb653cb5..M..5ba3713d72cf1b08bb653cb2
     * storehouse : 1234
     */

    var remark: String? = null
    var storehouse: String? = null
    var location: BodyLocation? = null
}
