/*
 * Certificate data: a name and a verified flag that may be null.
 */
package com.zenbeto.mango.core.bean

class Cert {

    var name: String = ""

    var hasVerified: Boolean? = null
}
