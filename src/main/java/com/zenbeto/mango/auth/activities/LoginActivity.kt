/*
 * Runs a login screen that takes a phone number and a verification code. Taps check the number,
 * then call TokenModel request methods whose callbacks post numbered messages through sendMsg or
 * sendMsgMulti, and wqHandlerMessage turns them into UI changes. The time a code was sent is saved
 * in MangoSP under Config.SMS_TIME, and startTimer reads it to drive a once-per-second countdown,
 * so onResume can pick the countdown up again. Each successful login puts the number at the front
 * of a cached phone list, which initTelList turns into a dropdown ending in a clear-history entry.
 */
package com.zenbeto.mango.auth.activities

import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zenbeto.mango.auth.R
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.AppManager
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango.core.util.DefultTextWatcher
import com.wq.app.utils.RegexTool
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Timer
import java.util.TimerTask

class LoginActivity : WqUmengTouchActivity() {

    private var tel = ""
    private var code = ""
    private var timer: Timer? = null
    private var log_history = ""//登录历史记录相关
    private var phoneList: MutableList<String>? = null

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun mContentView() = R.layout.activity_login

    override fun onInitHandler() = WqHandler(this)

    /**
     * Message codes: 0 and 1 mean the SMS or voice code was sent, and both record the send time
     * and start the countdown. 2 and 4 show the server's reason. 3 saves the number and opens
     * IndexActivity or VerifyActivity, chosen by TokenModel.hasVerified(), before finishing.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                shortT(this, "验证码已通过短信发送给您，10分钟内有效")
                MangoSP.setLong(Config.SMS_TIME, System.currentTimeMillis())
                startTimer()
            }
            1 -> {
                shortT(this, "验证码已通过语音发送给您，10分钟内有效")
                MangoSP.setLong(Config.SMS_TIME, System.currentTimeMillis())
                startTimer()
            }
            2 -> longT(this, "获取验证码失败，${iBStr(msg.data.getString("msg"))}")
            3 -> {
                // Index 0 puts the newest login first; nothing removes an existing copy, so a
                // number used twice is listed twice.
                getTelList().add(0, login_edt_tel.text.toString().trim())
                MangoSP.setList(Config.CACHE_PHONE_NUMBER, getTelList())
                shortT(this, "登录成功")
                if (TokenModel.hasVerified()) {
                    StartActivity(this, "IndexActivity")
                } else {
                    StartActivity(this, "VerifyActivity")
                }
                finish()
            }
            4 -> {
                login_edt_code.setText("")
                longT(this, "登录失败，${iBStr(msg.data.getString("msg"))}")
            }
            1096 -> {
                login_tv_code.isEnabled = false
                login_tv_speak.isEnabled = false
                // The message carries the milliseconds elapsed since sending. The remainder is
                // divided by 1000 as a whole number before Math.round, so it truncates. For
                // example, with SMS_DELAY 60000 and 12500 elapsed, 47500 / 1000 gives "47 s".
                val left = Math.round(
                    ((Config.SMS_DELAY - iBStr(msg.data.getString("msg"), "0").toLong()) / 1000).toDouble()
                ).toString() + " s"
                login_tv_code.text = left
                login_tv_speak.text = "语音验证码 $left"
            }
            // Reset state: both buttons are enabled again with their idle labels, and the
            // repeating timer is cancelled.
            1097 -> {
                login_tv_code.isEnabled = true
                login_tv_speak.isEnabled = true
                login_tv_code.text = "获取验证码"
                login_tv_speak.text = "语音验证码"
                stopTimer()
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText("登录")
        initTelList()
        addListeners()
    }

    /**
     * Builds the dropdown rows once per creation. Any stored copy of the clear-history label is
     * stripped from the loaded list, and one label is added back at the end, so it is always the
     * last row.
     */
    private fun initTelList() {
        log_history = "清除登录历史"
        getTelList().addAll(MangoSP.getList(Config.CACHE_PHONE_NUMBER))
        if (getTelList().contains(log_history)) {
            getTelList().remove(log_history)
        }
        // The label is added only when the cache holds entries, so an empty history shows no clear
        // row.
        if (MangoSP.getList(Config.CACHE_PHONE_NUMBER).size > 0) {
            getTelList().add(getTelList().size, log_history)
        }
        for (i in getTelList()) {
            val view = layoutInflater.inflate(
                R.layout.item_login_tel,
                login_list_tel, false
            )
            val tv = view.findViewById<TextView>(R.id.item_login_tv_tel)
            when (i == log_history) {
                false -> {
                    tv.text = i
                    tv.setOnClickListener {
                        login_edt_tel.setText(i)
                        hideTelList()
                    }
                }
                else -> {
                    tv.text = log_history
                    tv.setOnClickListener {
                        hideTelList()
                        // Empties both the in-memory list and the stored key; the rows already
                        // added to login_list_tel are not removed here.
                        getTelList().clear()
                        MangoSP.removeKey(Config.CACHE_PHONE_NUMBER)
                    }
                }
            }
            login_list_tel.addView(view)
        }
    }

    private fun addListeners() {
        mBaseLayout!!.setOnClickListener {
            hideTelList()
        }
        login_edt_tel.setOnClickListener {
            showTelList()
        }
        login_tv_code.setOnClickListener {
            hideTelList()
            tel = login_edt_tel.text.toString().trim()
            when {
                tel.isEmpty() -> shortT(this, "请输入手机号")
                !RegexTool.isMobileNO(tel) -> shortT(this, "请填写正确的手机号")
                else -> getCode(tel, 0)
            }
        }
        login_tv_speak.setOnClickListener {
            hideTelList()
            tel = login_edt_tel.text.toString()
            when {
                tel.isEmpty() -> shortT(this, "请输入手机号")
                !RegexTool.isMobileNO(tel) -> shortT(this, "请填写正确的手机号")
                else -> getCode(tel, 1)
            }
        }
        login_tv_login.setOnClickListener {
            hideTelList()
            loginClicked()
        }
        // Returning false leaves the IME action to its default handling after the login attempt.
        login_edt_code.setOnEditorActionListener { _, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    loginClicked()
                }
            }
            return@setOnEditorActionListener false
        }
        login_edt_code.addTextChangedListener(object : DefultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Login starts on its own whenever an edit leaves exactly 4 characters. Typing
                    // the fourth character triggers it, and so does deleting from 5 down to 4.
                    if (it.length == 4) {
                        loginClicked()
                    }
                }
            }
        })
    }

    private fun loginClicked() {
        tel = login_edt_tel.text.toString()
        code = login_edt_code.text.toString()
        when {
            tel.isEmpty() -> shortT(this, "请输入手机号")
            !RegexTool.isMobileNO(tel) -> shortT(this, "请填写正确的手机号")
            code.isEmpty() -> shortT(this, "请输入验证码")
            else -> login(tel, code)
        }
    }

    /**
     * The dropdown opens only when the cache has saved numbers; hiding has no such check.
     */
    private fun showTelList() {
        if (MangoSP.getList(Config.CACHE_PHONE_NUMBER).size > 0) {
            if (login_scroll_tel.visibility != View.VISIBLE) {
                login_scroll_tel.visibility = View.VISIBLE
            }
        }
    }

    fun hideTelList() {
        if (login_scroll_tel.visibility != View.GONE) {
            login_scroll_tel.visibility = View.GONE
        }
    }

    /**
     * type 0 asks for an SMS code and 1 for a voice code. It is sent as a string, and it is also
     * the success message code, so the handler's branch 0 or 1 matches the channel used. Failure
     * posts 2 with the reason.
     */
    private fun getCode(tel: String, type: Int) {
        showWqDialog()
        TokenModel.requestCode(object : IWqCb {
            override fun ok() = sendMsg(type)
            override fun bad(reason: String?, code: Int) = sendMsg(2, reason)
        }, tel, "$type")
    }

    /**
     * Failure posts 4 with the reason and error code, and the handler then clears the code field.
     */
    private fun login(tel: String, code: String) {
        showWqDialog()
        TokenModel.requestLogin(object : IWqCb {
            override fun ok() = sendMsg(3)
            override fun bad(reason: String?, code: Int) = sendMsg(4, reason, code)
        }, tel, code)
    }

    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * stopTimer runs first so only one timer exists. If the stored send time is within SMS_DELAY,
     * a task starts at once and repeats every second, posting 1096 with the elapsed milliseconds
     * until the window passes, then 1097, which cancels the timer. Otherwise 1097 is posted
     * straight away to reset the buttons.
     */
    private fun startTimer() {
        stopTimer()
        val stamp = MangoSP.getLong(Config.SMS_TIME)
        timer = Timer()
        when (System.currentTimeMillis() - stamp <= Config.SMS_DELAY) {
            true -> timer!!.schedule(object : TimerTask() {
                override fun run() {
                    if (System.currentTimeMillis() - stamp <= Config.SMS_DELAY)
                        sendMsgMulti(1096, "${System.currentTimeMillis() - stamp}")
                    else
                        sendMsgMulti(1097)
                }
            }, 0, 1000)
            else -> sendMsgMulti(1097)
        }
    }

    /**
     * The countdown stops while paused; onResume restarts it from the stored send time, so the
     * remaining seconds stay correct.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        TokenModel.clearLoginRequest()
    }

    override fun onBackPressed() {
        // Back ends the whole app through AppManager instead of going to a previous screen.
        AppManager.finishAllAndExit()
    }

    /**
     * Creates the list on first use. It is the single list shared by the dropdown, the clear
     * action and the login-success branch.
     */
    fun getTelList(): MutableList<String> {
        if (phoneList == null) {
            phoneList = ArrayList()
        }
        return phoneList!!
    }

}
