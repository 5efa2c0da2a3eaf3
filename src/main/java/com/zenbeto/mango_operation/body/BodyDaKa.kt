/*
 * Carries a photo and a remark, both non-null and empty by default.
 */
package com.zenbeto.mango_operation.body

class BodyDaKa {
    /**
     * remark : 123
     * photo : /9bf8ab7f-cfab-4a86-8852-da6e8be00bd4.jpg
     */
    var photo: String = ""
    var remark: String = ""
}
