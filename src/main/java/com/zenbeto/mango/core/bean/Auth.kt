/*
 * Holds one tel string for an account, empty until set.
 */
package com.zenbeto.mango.core.bean

class Auth {
    var tel: String = ""
}
