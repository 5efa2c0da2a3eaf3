/*
 * Holds a path as coordinates nested three lists deep, null by default.
 */
package com.zenbeto.mango.core.bean

class Path {
    /**
     * 坐标序列
     */
    var coordinates: List<List<List<Double>>>? = null
}
