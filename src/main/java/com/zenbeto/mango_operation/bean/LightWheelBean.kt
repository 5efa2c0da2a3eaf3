/*
 * Wraps a nullable list of strings, null until assigned.
 */
package com.zenbeto.mango_operation.bean

class LightWheelBean {

    var list: ArrayList<String>? = null

}
