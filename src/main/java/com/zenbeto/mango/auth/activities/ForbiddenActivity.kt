/*
 * Shows a no-permission screen for the current account and offers two ways out: ask the server to
 * re-sign the token, or log out and switch accounts. Both requests go through TokenModel with an
 * IWqCb callback. Each callback passes sendMsg a message code, plus the reason on failure, and
 * wqHandlerMessage turns that code into a toast or a change of screen.
 */
package com.zenbeto.mango.auth.activities

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView

import com.zenbeto.mango.auth.R
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.StartActivity

class ForbiddenActivity : WqUmengActivity() {

    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)
    override fun mContentView(): Int = R.layout.activity_forbidden
    override fun onInitHandler(): WqHandler<ForbiddenActivity> = WqHandler(this)

    // 0/1: re-sign token succeeded/failed, 2/3: logout succeeded/failed
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT(this, "确认通过")
                StartActivity(this, "IndexActivity")
                // Finishing after IndexActivity starts removes this screen from the back stack, so
                // Back does not return to it.
                finish()
            }
            1 -> {
                longT(this, "确认失败，${iBStr(msg.data.getString("msg"))}")
            }
            2 -> {
                // Before LoginActivity opens, the stored operation account is removed and SMS_TIME
                // is reset to 0.
                AccountHelper.removeOperationAccount()
                StartActivity(this, "LoginActivity")
                MangoSP.setLong(Config.SMS_TIME, 0L)
                finish()
            }
            3 -> {
                longT(this, "注销失败，${iBStr(msg.data.getString("msg"))}")
            }
        }
    }
    override fun onWQCreate(savedInstanceState: Bundle?) {
        // This cast holds only because mToolBarLayout builds a TitleBackBtnCenterTvRightTvView.
        with(titleView as TitleBackBtnCenterTvRightTvView) {
            setTitleText("无权限")
            setRightTvText("退出")
            // The right "退出" button only closes this screen and does not log out.
            setRightTvClickListener(View.OnClickListener {
                finish()
            })
        }

        val tvWaring = findViewById<TextView>(R.id.forbidden_tv_waring)
        // The warning starts with the phone number from TokenModel.getTel(), followed by the fixed
        // notice lines.
        tvWaring.setText(
            TokenModel.getTel()
                    + "\n您无权进行此操作\n请联系系统管理员\n注册运营账户\n或提升权限！"
        )

        findViewById<TextView>(R.id.forbidden_tv_confirm).setOnClickListener(View.OnClickListener {
            requestReToken()
        })
        findViewById<TextView>(R.id.forbidden_tv_logout).setOnClickListener(View.OnClickListener {
            WqDialog(this)
                .setTitle("提示")
                .setMessage("确定更换账号？")
                .setLeftButton("取消")
                .setRightButton("切换") {
                    // The logout request starts only when the right "切换" button of the
                    // confirmation dialog is pressed.
                    logout()
                }
                .show()
        })

    }

    private fun requestReToken() {
        showWqDialog()
        TokenModel.requestReSignToken(object : IWqCb {
            override fun ok() {
                sendMsg(0)
            }

            override fun bad(reason: String?, code: Int) {
                // The error code is dropped, and only the reason reaches the handler, where iBStr
                // wraps it before it is shown.
                sendMsg(1, reason)
            }
        })
    }

    fun logout() {
        showWqDialog()
        TokenModel.requestLogout(object : IWqCb {
            override fun ok() {
                sendMsg(2)
            }

            override fun bad(reason: String?, code: Int) {
                // A failed logout sends its reason the same way, under code 3.
                sendMsg(3, reason)
            }
        })
    }
}
