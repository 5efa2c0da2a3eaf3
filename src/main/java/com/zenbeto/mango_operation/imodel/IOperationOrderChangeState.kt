/*
 * Declares a state-change request with string arguments and a cancel hook.
 */
package com.zenbeto.mango_operation.imodel

import com.zenbeto.mango.core.retrofit.IWqCb

interface IOperationOrderChangeState {

    fun requestChangeState(cb:IWqCb,vararg ps : String)

    fun clearRequest()
    
}
