package com.zenbeto.mango_operation.bean

/**
 * Only location is mapped from the fuller sample above; other keys in the payload are not read
 * into this class.
 */
class TaskAllBikeBean {
    /**
     * _id : 5ba3713472cf1b08bb653cab
     * state : 未检查
     * bluetooth : {"name":"FFFFFFFFFFFFFFFF","mac":"FFFFFFFFFFFFFF:ff","uuid":"0000ffe0-0000-1000-8000-00805f9b34fb","deviceToken":"","software":"","mark":"","hardware":""}
     * sim : 53d4f400-98a1-11e8-8e61-5d473b1b3beamango1536558388666
     * location : {"always":false,"lngLat":[121.350107,31.113605],"time":"2018-10-25T21:05:39.895Z"}
     * pay : false
     * createdAt : 2018-09-10T04:26:44.451Z
     * model : fe55db30-98a1-11e8-8e61-5d473b1b3beamango1536558388666
     * isLocationData : false
     * isDetain : false
     * remoteAccessSwitch : true
     */

    var location: Location? = null

    class Location {
        /**
         * always : false
         * lngLat : [121.350107,31.113605]
         * time : 2018-10-25T21:05:39.895Z
         */

        var lngLat: List<Double>? = null
    }
}
