/*
 * Token payload with read-only identity strings. Its roles, permissions, tables, verified flag and
 * exp have private setters, so only code inside Token can assign them.
 */
package com.zenbeto.mango.core.bean

class Token {
    val id:String = ""
    val tel:String = ""
    val stationName:String = ""
    val userName:String = ""
    var roles:List<String>? = null
        private set
    var permissions:List<String>? = null
        private set
    var tables:List<KeyValue>? = null
        private set
    var hasVerified:Boolean = false
        private set
    var exp:Long = 0
        private set

    /**
     * Pairs an integer key with a string value for the tables list.
     */
    class KeyValue{
        var key:Int = 0
        var value:String = ""
    }
}
