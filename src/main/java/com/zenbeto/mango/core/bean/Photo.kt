/*
 * Holds positivePhoto and negativePhoto as strings, both empty by default.
 */
package com.zenbeto.mango.core.bean

class Photo {
    var positivePhoto: String = ""
    var negativePhoto: String = ""
}
