/*
 * Carries an id and a list of photo strings, both nullable.
 */
package com.zenbeto.mango_operation.body

class BodyCrux {
    /**
     * id":"5cdf295f5ed194783d51807a"
     * photos":[photo addresses]
     */

    var id: String? = null
    var photos: List<String>? = null
}
