/*
 * Lease data holding only an end time, kept as a string.
 */
package com.zenbeto.mango.core.bean

class Lease {
    var endTime: String = ""
}
