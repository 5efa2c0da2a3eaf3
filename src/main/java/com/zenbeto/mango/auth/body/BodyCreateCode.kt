/*
 * Mutable holder of a tel string and an Int type, defaulting to empty and zero.
 */
package com.zenbeto.mango.auth.body

class BodyCreateCode {
    var tel: String = ""
    var type: Int = 0//验证码类型
}
