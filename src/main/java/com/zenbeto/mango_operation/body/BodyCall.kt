/*
 * Carries one nullable id string, left null unless assigned.
 */
package com.zenbeto.mango_operation.body

/**
 * id":"5cdf70145ed194783d518230"
 */
class BodyCall {
    var id: String? = null
}
