/*
 * Holds a nullable caseId, description and photo list, each defaulting to null.
 */
package com.zenbeto.mango_operation.body

class BodyToHandleCase {

    var caseId: String? = null
    var description: String? = null
    var photos: List<String>? = null
}
