/*
 * Factory entry with an id, a name and a default flag that starts false.
 */
package com.zenbeto.mango.core.bean

class Factory {
    var isDefault = false
    var _id: String = ""
    var name: String = ""
}
