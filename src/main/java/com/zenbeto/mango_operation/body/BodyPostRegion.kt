/*
 * Holds coordinates as a triply nested Double list, null until assigned.
 */
package com.zenbeto.mango_operation.body

/**新建区域*/
class BodyPostRegion {
    var coordinates: List<List<List<Double>>>? = null
}
