/*
 * Holds one cdnUrl string, empty by default.
 */
package com.zenbeto.mango.core.bean

class ImgUpLoad {
    var cdnUrl: String = ""
}
