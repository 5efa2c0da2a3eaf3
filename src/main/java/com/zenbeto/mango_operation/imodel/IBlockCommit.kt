/*
 * Declares a commit with named id, status and photoUrl strings, a vararg Img variant, and
 * cleatRequest.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IBlockCommit {
    fun requestCommit(wqCb: IWqCb, id: String, status: String, photoUrl: String)
    fun cleatRequest()
    fun requestCommitWithImg(wqCb: IWqCb, vararg ps: String)
}
