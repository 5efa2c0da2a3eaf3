package com.zenbeto.mango_operation.body

class BodyBackLogPunch {
    /**
     * id : 5be2910e4492522cba97ba6f
     * lngLat : [121.359399,31.089724]
     * photo : photo address
     */

    var id: String = ""
    /**
     * Ordered longitude then latitude, e.g. [121.359399, 31.089724].
     */
    var lngLat: List<Double>? = null
    var photo: String = ""
}
