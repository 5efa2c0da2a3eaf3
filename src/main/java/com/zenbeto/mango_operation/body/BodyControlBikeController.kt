/*
 * Carries one integer command, which is 6 unless changed.
 */
package com.zenbeto.mango_operation.body

class BodyControlBikeController {
    /**
     * command : 6
     */

    var command: Int = 6
}
