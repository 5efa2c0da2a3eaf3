/*
 * Groups an order's route, lease and user, each null until set.
 */
package com.zenbeto.mango.core.bean

class Order {
    var route: Route? = null
    var lease: Lease? = null
    var user: Account? = null
}
