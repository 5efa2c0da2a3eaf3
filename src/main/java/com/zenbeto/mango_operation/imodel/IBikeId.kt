/*
 * Declares one callback that receives an id string and returns nothing.
 */
package com.zenbeto.mango_operation.imodel

interface IBikeId {
    fun getBikeId(id:String)
}
