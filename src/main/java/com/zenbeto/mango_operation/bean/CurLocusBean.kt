/*
 * Holds track paths as lists of LocusPoint, null until set, plus a box string.
 */
package com.zenbeto.mango_operation.bean

/**
 * 获取当前轨迹点
 */
class CurLocusBean {
    var paths: List<List<LocusPoint>>? = null
    var box = ""
}
