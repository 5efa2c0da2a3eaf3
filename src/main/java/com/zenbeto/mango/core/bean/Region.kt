/*
 * A region with an enable flag and an optional Path, off by default.
 */
package com.zenbeto.mango.core.bean

class Region {
    var enable: Boolean = false
    var path: Path? = null
}
