/*
 * Both fields are nullable but start as empty strings rather than null.
 */
package com.zenbeto.mango.auth.body

class BodyCreateToken {
    var tel: String? = ""
    var code: String? = "" //验证码
}
