/*
 * A named style with an id and a default flag, empty and false until set.
 */
package com.zenbeto.mango.core.bean

class Style {
    var _id: String = ""
    var name: String = ""
    var isDefault: Boolean = false
}
