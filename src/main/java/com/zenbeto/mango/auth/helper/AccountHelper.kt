/*
 * Exposes account operations as object-level calls and forwards each one to the AccountModel
 * singleton, spreading the ps varargs back out. Request methods start network calls whose outcome
 * arrives through the given IWqCb. Some getters read entries that AccountModel stored in MangoSP,
 * and others read its in-memory OperationAccount. Values such as carried bikes stay at a new
 * account's defaults until an account has been loaded or set.
 */
package com.zenbeto.mango.auth.helper

import com.zenbeto.mango.auth.model.AccountModel
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.retrofit.IWqCb

object AccountHelper {

    //运营帐号
    fun requestOperationAccount(wqCb: IWqCb, vararg ps: String){
        AccountModel.getInstance().requestOperationAccount(wqCb, *ps)
    }

    //自由下班、主动下班
    fun requestOffWork(wqCb: IWqCb, vararg ps: String){
        AccountModel.getInstance().requestOffWork(wqCb, *ps)
    }

    //正常下班、巡检结束
    fun requestOperationOffWork(wqCb: IWqCb, vararg ps: String){
        AccountModel.getInstance().requestOperationOffWork(wqCb, *ps)
    }

    //删除本地的用户信息
    fun removeOperationAccount(){
        // Resets only the name, verified and working entries, so getAccountId and getStatus keep
        // returning their stored values afterwards.
        AccountModel.getInstance().removeOperationAccount()
    }

    //获取缓存的用户信息
    fun getOperationAccount(): OperationAccount {
        return AccountModel.getInstance().getOperationAccount()
    }

    //运营帐号_id
    fun getAccountId(): String = AccountModel.getInstance().getAccountId()

    //运营帐号 名字
    fun getAccountRealName(): String = AccountModel.getInstance().getAccountRealName()

    /**
     * 直接缓存用户信息
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun setOperationAccount(operationAccount: OperationAccount) {
        // Replaces the in-memory account and rewrites the MangoSP entries from it; the declared
        // exceptions come from reflective fallbacks inside AccountModel.
        AccountModel.getInstance().setOperationAccount(operationAccount)
    }

    //获取在线状态
    fun getIsWorking(): Boolean = AccountModel.getInstance().getIsWorking()


    //获取是否实名认证状态
    fun getHasDriverVerified(): Boolean = AccountModel.getInstance().getHasDriverVerified()

    fun clearRequest() {
        // Cancels only the pending account-info request; the off-duty requests are not cancelled
        // here.
        AccountModel.getInstance().clearRequest()
    }


    //巡检时 是否可以自由下班
    fun getEnableOffDuty(): Boolean = AccountModel.getInstance().getEnableOffDuty()

    //获取 携带的车
    fun getCarriedBikes(): OperationAccount.StockBag? = AccountModel.getInstance().getCarriedBikes()

    //获取 携带的电池
    fun getCarriedBattery(): OperationAccount.BatteryBag? = AccountModel.getInstance().getCarriedBattery()

    //获取巡检状态
    fun getStatus(): Int = AccountModel.getInstance().getStatus()

    /* Property forms of the getters above, as the callers write them. */
    val operationAccount: OperationAccount
        /**
         * The explicit JVM names keep these getters from clashing with the get functions above.
         * isWorking needs none because an is-prefixed property compiles to isWorking(), not
         * getIsWorking().
         */
        @JvmName("operationAccountValue") get() = getOperationAccount()
    val isWorking: Boolean
        get() = getIsWorking()
    val accountRealName: String
        @JvmName("accountRealNameValue") get() = getAccountRealName()
    val accountId: String
        @JvmName("accountIdValue") get() = getAccountId()
    val carriedBikes: OperationAccount.StockBag?
        @JvmName("carriedBikesValue") get() = getCarriedBikes()
    val carriedBattery: OperationAccount.BatteryBag?
        @JvmName("carriedBatteryValue") get() = getCarriedBattery()
    val enableOffDuty: Boolean
        @JvmName("enableOffDutyValue") get() = getEnableOffDuty()
    val hasDriverVerified: Boolean
        @JvmName("hasDriverVerifiedValue") get() = getHasDriverVerified()
}
