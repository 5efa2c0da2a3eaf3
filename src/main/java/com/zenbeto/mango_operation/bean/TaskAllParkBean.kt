/*
 * Maps a park area record from the larger payload shown in the sample, keeping just its id and a
 * polygon that holds two geometries, each a nested coordinate array in the GeoJSON Polygon shape.
 */
package com.zenbeto.mango_operation.bean

class TaskAllParkBean {
    /**
     * stocks : [{"place":{"polygon":{"gcj02Geometry":{"type":"Polygon","coordinates":[[[118.611206054688,30.4022885881826],[118.611640930176,30.4016866494815],[118.61240386962899,30.4018518218177],[118.611969947815,30.4024145432253],[118.611206054688,30.4022885881826]]]},"geometry":{"type":"Polygon","coordinates":[[[118.61226654052727,30.398371801983255],[118.61268939528275,30.397783275899375],[118.61345307508042,30.399505402398866],[118.61302995987657,30.400091755832812],[118.61226654052727,30.398371801983255]]]}},"_id":"5b9d79ca2f20754b28bb4b27"},"_id":"5ba82b14147a3b0fbfae2eae","stock":{"_id":"5ba371e872cf1b08bb653cac","place":"5b9d79ca2f20754b28bb4b27","showNumber":"孔雀东南弧门口","number":{"auto":null,"custom":"38","operator":"5b1b597e776baf836cc91c83"},"state":"未检查","quantize":{"label":2,"value":3},"createdAt":"2018-09-10T04:24:08.469Z"}}]
     * state : 未检查
     * _id : 5ba371e072cf1b08bb653cab
     * place : {"polygon":{"gcj02Geometry":{"type":"Polygon","coordinates":[[[118.61206054688,30.4022885881826],[118.611640930176,30.4016866494815],[118.61240386962899,30.4018518218177],[118.611969947815,30.4024145432253],[118.611206054688,30.4022885881826]]]},"geometry":{"type":"Polygon","coordinates":[[[118.61226654052727,30.398371801983255],[118.61268939528275,30.397783275899375],[118.61345307508042,30.399505402398866],[118.61302995987657,30.400091755832812],[118.61226654052727,30.398371801983255]]]}},"_id":"5b9d7a0a2f20754b28bb4b28"}
     * stock : {"state":"未检查","quantize":{"label":6,"value":1},"place":"5b9d7a0a2f20754b28bb4b28","number":{"auto":null,"custom":null,"operator":null},"showNumber":"","taskGroup":"","taskStatus":"5ba71d51147a3b0fbfae2cf8","createdAt":"2018-09-10T07:53:29.621Z"}
     */

    var polygon: PathLineBean? = null
    var _id: String = ""

    /**
     * Holds two polygons for the same area. They are not interchangeable: in the sample,
     * gcj02Geometry starts near 118.6112, 30.4023, while geometry starts near 118.6123, 30.3984.
     */
    class PathLineBean {
        /**
         * gcj02Geometry : {"type":"Polygon","coordinates":[[[118.611206054688,30.4022885881826],[118.611640930176,30.4016866494815],[118.61240386962899,30.4018518218177],[118.611969947815,30.4024145432253],[118.611206054688,30.4022885881826]]]}
         * geometry : {"type":"Polygon","coordinates":[[[118.61226654052727,30.398371801983255],[118.61268939528275,30.397783275899375],[118.61345307508042,30.399505402398866],[118.61302995987657,30.400091755832812],[118.61226654052727,30.398371801983255]]]}
         */

        var gcj02Geometry: Gcj02GeometryBean? = null
        var geometry: Geometry? = null

        class Geometry {
            /**
             * Nested as rings, then points, then longitude and latitude. In the sample, the single
             * ring has five points whose first and last are equal, closing a four-cornered shape,
             * so coordinates[0][0][1] is a latitude such as 30.398371801983255.
             */
            var coordinates: List<List<List<Double>>>? = null
        }

        /**
         * Same nesting as Geometry, kept as its own class; both lists stay null unless the payload
         * supplies coordinates.
         */
        class Gcj02GeometryBean {
            /**
             * type : Polygon
             * coordinates : [[[118.611206054688,30.4022885881826],[118.611640930176,30.4016866494815],[118.61240386962899,30.4018518218177],[118.611969947815,30.4024145432253],[118.611206054688,30.4022885881826]]]
             */

            var coordinates: List<List<List<Double>>>? = null
        }
    }
}
