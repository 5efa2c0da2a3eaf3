/*
 * Summary of one order: its inspector, state, creation time and the inspected lights as plain
 * strings rather than objects.
 */
package com.zenbeto.mango_operation.bean

class LightOrderBean {

    var inspectedTrafficLights: List<String>? = null
    var inspector: OrderInspector? = null
    var state: Int = 0
    var _id: String = ""
    var createdAt: String = ""

    class OrderInspector {
        var cert: Cert? = null
        var _id: String = ""

        class Cert {
            var name: String = ""
        }
    }

}
