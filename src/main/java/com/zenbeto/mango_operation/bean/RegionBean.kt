/*
 * Region entry with an id and a name, both empty by default.
 */
package com.zenbeto.mango_operation.bean

class RegionBean {
    var _id: String = ""
    var name: String = ""
}
