/*
 * Wraps a single jwt string field, empty by default.
 */
package com.zenbeto.mango.core.bean

class Jwt {
    //授权码
    var jwt: String = ""
}
