/*
 * Wraps the nullable cdnUrl string list, which stays null until assigned.
 */
package com.zenbeto.mango_operation.bean

class ImagesBean {
    var cdnUrl: List<String>? = null
}
