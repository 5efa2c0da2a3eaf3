package com.zenbeto.mango.auth.body

/**
 * Request body for the real-name certification call.
 */
class BodyRealNameAuth {
    var certType: Int = 0//证件类型
    var certNo: String = "" //证件号码
    var name: String = ""//证件姓名
}
