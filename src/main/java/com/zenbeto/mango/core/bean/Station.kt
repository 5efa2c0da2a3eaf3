/*
 * A station with an id, a name and an optional director account.
 */
package com.zenbeto.mango.core.bean

class Station {
    var _id: String = ""//站点id
    var name: String = ""
    var director: Account? = null
}
