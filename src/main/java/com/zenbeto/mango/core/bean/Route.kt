/*
 * Wraps one nullable Location for a route, null until assigned.
 */
package com.zenbeto.mango.core.bean

class Route {
    /**
     * 用户取车位置
     */
    var userCapture: Location? = null
}
