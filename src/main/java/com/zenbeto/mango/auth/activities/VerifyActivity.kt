/*
 * Collects a real name and ID number and submits them for real-name verification, and offers a
 * confirmed logout to switch accounts. The request callbacks only post message codes through
 * sendMsg. wqHandlerMessage then acts on those codes, so toasts and navigation happen in the
 * handler, not in the callbacks. Code 0 stores the verified flag and opens IndexActivity, code 12
 * clears the operating account and opens LoginActivity, and codes 1 and 13 show the server reason.
 */
package com.zenbeto.mango.auth.activities

import android.os.Bundle
import android.os.Message
import android.widget.TextView
import com.zenbeto.mango.auth.R
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.imodel.IRealNameAuth
import com.zenbeto.mango.auth.model.RealNameAuthModel
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.ui.edittext.ClearEditText
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.wegdit.WqDialog

class VerifyActivity : WqUmengTouchActivity() {

    /**
     * Backing field for realNameAuthModel; it is null until first use and is reset to null in
     * onDestroy.
     */
    private var mRealNameAuthModel: IRealNameAuth? = null

    private var realName = ""

    private var idNumber = ""

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView(): Int = R.layout.activity_verify

    override fun onInitHandler(): WqHandler<VerifyActivity> = WqHandler(this)

    /**
     * Codes 0 and 1 come from realNameAuth and codes 12 and 13 from logout; any other code is
     * ignored.
     */
    override fun wqHandlerMessage(msg: Message) {

        when (msg.what) {

            0 -> {
                shortT(this, "认证通过")
                // Persists that verification passed before the screen leaves for IndexActivity.
                MangoSP.setBoolean(Config.CACHE_TOKEN_HAS_VERIFIED, true)
                StartActivity(this, "IndexActivity")
                finish()
            }

            1 -> {
                longT(this, "认证失败，" + iBStr(msg.data.getString("msg")))
            }

            12 -> {
                AccountHelper.removeOperationAccount()
                // Sets the stored SMS time to 0 before the login screen opens.
                MangoSP.setLong(Config.SMS_TIME, 0L)
                StartActivity(this, "LoginActivity")
                finish()
            }

            13 -> {
                longT(this, "注销失败，" + iBStr(msg.data.getString("msg")))
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {

        (titleView as TitleBackBtnCenterTvView).setTitleText("实名认证")

        addListeners()
    }

    private fun addListeners() {

        findViewById<TextView>(R.id.verify_tv_verify).setOnClickListener {

            // Both inputs are trimmed, so whitespace-only entries count as empty and are rejected
            // below.
            realName = findViewById<ClearEditText>(R.id.verify_edt_name).text.toString().trim()
            idNumber = findViewById<ClearEditText>(R.id.verify_edt_id).text.toString().trim()

            when {

                realName.isEmpty() -> shortT(this, "请输入真实姓名")

                idNumber.isEmpty() -> shortT(this, "请填写身份证号")

                else -> realNameAuth(idNumber, 0, realName)
            }
        }

        findViewById<TextView>(R.id.verify_tv_louout).setOnClickListener {
            WqDialog(this)
                .setTitle("提示")
                .setMessage("确定切换账号？")
                .setLeftButton("取消")
                .setRightButton("切换") {
                    logout()
                }
                .show()
        }
    }

    /**
     * Creates a RealNameAuthModel on first access and reuses it afterwards; onDestroy goes through
     * this getter, so it creates a model if none existed before clearing it.
     */
    private val realNameAuthModel: IRealNameAuth
        get() {
            if (mRealNameAuthModel == null) {
                mRealNameAuthModel = RealNameAuthModel()
            }
            return mRealNameAuthModel!!
        }

    private fun realNameAuth(idNumber: String, cardType: Int, name: String) {

        showWqDialog()
        // Passing this activity as the context lets a 403 reply open ForbiddenActivity or
        // VerifyActivity.
        realNameAuthModel.requestRealNameAuth(object : IWqCbForbidden(this@VerifyActivity) {

            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason)
            }
        }, idNumber, cardType.toString(), name)
    }

    internal fun logout() {
        showWqDialog()
        // No context is given here, so a 403 during logout can clear the token but never opens a
        // screen.
        TokenModel.requestLogout(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(12)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(13, reason)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        realNameAuthModel.clearRequest()
        mRealNameAuthModel = null
    }
}
