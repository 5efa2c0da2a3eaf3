/*
 * Declares an operation-log request that reports through an IWqCb, a cancel hook, and the loaded
 * log list with its size.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango_operation.bean.OperationLog

interface IOperationLog {

    fun clearRequest();

    fun requestOperationLog(wqCb : IWqCb, vararg ps : String)

    val logList : List<OperationLog>

    val listSize : Int

}
