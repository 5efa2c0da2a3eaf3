/*
 * Account record with optional Auth and Cert parts and an id string.
 */
package com.zenbeto.mango.core.bean

class Account {
    var auth: Auth? = null
    var cert: Cert? = null
    var _id: String = ""
}
