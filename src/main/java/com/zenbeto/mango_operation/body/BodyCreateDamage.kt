package com.zenbeto.mango_operation.body

class BodyCreateDamage {
    /**
     * description : 车子有问题
     * state : 故障
     * photo : /c56ab1cf-033c-4cb6-8cbf-16d28e1b3e24.jpg
     */
    var description: String = ""
    var state: String = ""
    /**
     * photo alone may be null; description and state default to empty strings.
     */
    var photo: String ?= null
}
