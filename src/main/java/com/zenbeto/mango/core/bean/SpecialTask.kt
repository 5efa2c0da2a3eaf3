/*
 * A special task whose id, photo, remark and time are plain strings.
 */
package com.zenbeto.mango.core.bean

class SpecialTask {
    var id: String = ""
    var photo: String = ""
    var remark: String = ""
    var time: String = ""
}
