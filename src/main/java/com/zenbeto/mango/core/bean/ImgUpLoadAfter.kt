/*
 * Has the same single cdnUrl field as ImgUpLoad, but as a separate type.
 */
package com.zenbeto.mango.core.bean

class ImgUpLoadAfter {
    var cdnUrl: String = ""
}
