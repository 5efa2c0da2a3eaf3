/*
 * Pairs an integer value, zero by default, with a name string.
 */
package com.zenbeto.mango_operation.bean

class ExtraProjectsBean {
    var value: Int = 0
    var name: String = ""
}
