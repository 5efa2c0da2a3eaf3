/*
 * Keeps the logged-in operator account both in memory and in MangoSP, and runs the account-info
 * and off-duty requests against BizAuth. A successful account-info request passes the body to
 * setOperationAccount, which stores the object and writes the id, name, verified, working, driver
 * and inspection-status entries. The simple getters read those entries back, while the bag and
 * enableOffDuty getters read the in-memory object. Callers share one instance through getInstance.
 */
package com.zenbeto.mango.auth.model

import com.zenbeto.mango.auth.biz.MangoRetrofit
import com.zenbeto.mango.auth.imodel.IAccount
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.bean.Account
import com.zenbeto.mango.core.bean.Cert
import com.zenbeto.mango.core.bean.OperationAccount
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.retrofit.bean.NoBody
import retrofit2.Call
import retrofit2.Response

class AccountModel : IAccount {

    private var getCall: Call<Account>? = null

    private var operationAccount: OperationAccount? = null
    /**
     * Holds only the most recent account-info call, since each request overwrites it, so
     * clearRequest can cancel only that one.
     */
    private var operationAccountCall: Call<OperationAccount>? = null

    // 请求当前登录的 运营帐号 的信息
    override fun requestOperationAccount(wqCb: IWqCb, vararg ps: String) {
        operationAccountCall = MangoRetrofit.getAPIAuth().获取运营账户信息()
        operationAccountCall!!.enqueue(object : WqRetrofitCB<OperationAccount>() {
            override fun success(response: Response<OperationAccount>) {
                // A null body falls back to a reflectively created empty OperationAccount, so the
                // cache is still rewritten and ok() still fires.
                setOperationAccount(response.body() ?: OperationAccount::class.java.newInstance())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Shared by both off-duty requests, so it holds whichever ran last; clearRequest does not
     * cancel it.
     */
    private var offWorkCall: Call<NoBody>? = null

    // 巡检 ----- 正常 巡检下班
    fun requestOperationOffWork(wqCb: IWqCb, vararg ps: String) {
        offWorkCall = MangoRetrofit.getAPIAuth().巡检下班()
        offWorkCall!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    // 巡检 ----- 自由下班 主动下班
    override fun requestOffWork(wqCb: IWqCb, vararg ps: String) {
        offWorkCall = MangoRetrofit.getAPIAuth().自由下班()
        offWorkCall!!.enqueue(object : WqRetrofitCB<NoBody>() {
            override fun success(response: Response<NoBody>) {
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    //获取本地运营账号信息
    override fun getOperationAccount(): OperationAccount {
        // Never returns null. With nothing cached, for example after removeOperationAccount, an
        // empty OperationAccount is created and kept but not written to MangoSP.
        if (operationAccount == null) {
            operationAccount = OperationAccount()
        }
        return operationAccount!!
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun setOperationAccount(operationAccount: OperationAccount) {
        this.operationAccount = operationAccount
        // A missing user is replaced by a fresh Account so that an id is still written.
        // newInstance needs an accessible no-argument constructor, which is why the reflective
        // exceptions are declared.
        MangoSP.setString(Config.CACHE_ACCOUNT_ID, (operationAccount.user ?: Account::class.java.newInstance())
            ._id.iBStr())
        MangoSP.setString(Config.CACHE_ACCOUNT_NAME, ((operationAccount.user ?: Account::class.java.newInstance()).cert
            ?: Cert::class.java.newInstance()).name.iBStr())
        // Stores true only when checkStatus equals Constants.AC_DRIVER_STATUS.已审核; any other
        // status stores false.
        MangoSP.setBoolean(Config.CACHE_ACCOUNT_DRIVER_VERIFIED, operationAccount.checkStatus == Constants.AC_DRIVER_STATUS.已审核)
        MangoSP.setBoolean(Config.CACHE_ACCOUNT_WORKING, operationAccount.isWorking)
        MangoSP.setBoolean(Config.CACHE_ACCOUNT_ISDRIVER, operationAccount.isDriver)
        // 巡检
        MangoSP.setInt(Config.CACHE_ACCOUNT_STATUS, operationAccount.inspectionType)
    }

    //删除本地的用户信息
    override fun removeOperationAccount() {
        // Only the name, verified and working entries are reset; the id, driver flag and
        // inspection status stay in MangoSP.
        operationAccount = null
        MangoSP.setString(Config.CACHE_ACCOUNT_NAME, "")
        MangoSP.setBoolean(Config.CACHE_ACCOUNT_DRIVER_VERIFIED, false)
        MangoSP.setBoolean(Config.CACHE_ACCOUNT_WORKING, false)
    }

    override fun getAccountId(): String {
        return MangoSP.getString(Config.CACHE_ACCOUNT_ID)
    }

    override fun getAccountRealName(): String {
        return MangoSP.getString(Config.CACHE_ACCOUNT_NAME)
    }

    override fun getIsWorking(): Boolean {
        return MangoSP.getBoolean(Config.CACHE_ACCOUNT_WORKING)
    }

    override fun getHasDriverVerified(): Boolean {
        return MangoSP.getBoolean(Config.CACHE_ACCOUNT_DRIVER_VERIFIED)
    }


    //巡检时 是否可以自由下班
    fun getEnableOffDuty(): Boolean {
        // Reads the in-memory account, so before any load or set this gives a new
        // OperationAccount's default.
        return getOperationAccount().enableOffDuty
    }

    //获取携带的 电池
    fun getCarriedBattery(): OperationAccount.BatteryBag? {
        return getOperationAccount().batteryBag
    }

    //获取携带的 自行车
    fun getCarriedBikes(): OperationAccount.StockBag? {
        return getOperationAccount().stockBag
    }

    //获取巡检状态
    fun getStatus():Int{
        return MangoSP.getInt(Config.CACHE_ACCOUNT_STATUS)
    }
    override fun clearRequest() {
        // Skips calls that are already cancelled, then drops the reference in every case.
        if (getCall != null && !getCall!!.isCanceled) {
            getCall!!.cancel()
        }
        getCall = null

        if (operationAccountCall != null && !operationAccountCall!!.isCanceled) {
            operationAccountCall!!.cancel()
        }
        operationAccountCall = null
    }

    companion object {

        private var accountModel: AccountModel? = null

        fun getInstance(): AccountModel {
            // Creation is locked on the class so that concurrent first callers get one instance.
            // The field is never reset, so returning it outside the lock gives that same object.
            synchronized(AccountModel::class.java) {
                if (accountModel == null)
                    accountModel = AccountModel()
            }
            return accountModel!!
        }
    }

}
