/*
 * Contract for the operator account model: request methods start network calls reported through
 * IWqCb, getters return cached account state, and clearRequest cancels pending work.
 * setOperationAccount declares checked reflective exceptions, so Java callers must handle them.
 */
package com.zenbeto.mango.auth.imodel

import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.retrofit.IWqCb

interface IAccount {

    // 自由下班、主动下班
    fun requestOffWork(wqCb: IWqCb, vararg ps: String)

    // 获取当前登录 运营帐号 的信息
    fun requestOperationAccount(wqCb: IWqCb, vararg ps: String)

    //获取本地运营账号信息
    fun getOperationAccount(): OperationAccount

    //缓存运营账号信息的具体内容
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun setOperationAccount(operationAccount: OperationAccount)

    // 删除本地所有运营账户信息
    fun removeOperationAccount()

    // 运营帐号_id
    fun getAccountId(): String

    // 运营帐号 名字
    fun getAccountRealName(): String

    //获取当前在线状态
    fun getIsWorking(): Boolean


    //判断用户是否已经实名认证
    fun getHasDriverVerified(): Boolean

    fun clearRequest()

}
