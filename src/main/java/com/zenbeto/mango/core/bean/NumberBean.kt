/*
 * Groups four identifier strings, custom, cert, vin and license, all empty by default.
 */
package com.zenbeto.mango.core.bean

class NumberBean {
    var custom: String = ""
    var cert: String = ""
    var vin: String = ""
    var license: String = ""
}
