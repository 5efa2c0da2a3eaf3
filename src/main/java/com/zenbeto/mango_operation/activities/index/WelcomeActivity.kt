/*
 * Decides where the app goes at launch. On creation it drops a repeated launcher start, copies a
 * map style file into a cache folder on external storage and asks for the permissions the app
 * needs. Once those are granted, it requests token information: directly in release builds, and on
 * a tap of the root view in debug builds, where a long press also offers a mode switch. The token
 * callback posts code 0 or 1, and wqHandlerMessage then routes to the index, login or verify
 * screen, or shows a retry dialog.
 */
package com.zenbeto.mango_operation.activities.index

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout

import com.autonavi.amap.mapcore.FileUtil
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.wegdit.WqDialog
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.wq.app.utils.WqLog
import com.wq.app.utils.modechange.IModeChangeCallBack
import com.wq.app.utils.modechange.ModeChangeHelper

import java.io.File

class WelcomeActivity : WqUmengActivity() {
    override fun mContentView(): Int = R.layout.activity_welcome
    override fun mToolBarLayout(): Any? = null
    override fun onInitHandler(): Handler? = WqHandler(this)

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            // On success, a verified account goes to the index; otherwise a toast asks for
            // real-name verification and the verify screen opens. In both cases this screen
            // finishes.
            0 -> {
                if (TokenModel.hasVerified()) {
                    StartActivity(this, "IndexActivity")
                } else {
                    shortT(this, "请先完成实名认证")
                    StartActivity(this, "VerifyActivity")
                }
                finish()
            }
            1 -> {
                val bundle = msg.data
                // The code comes from the error callback in requestToken; any code other than 401
                // or 402 falls through to the dialog below.
                when (bundle.getInt("code")) {
                    401 -> { //登录失败
                        shortT(this, "请先登录")
                        StartActivity(this, "LoginActivity")
                        finish()
                    }
                    402 -> { //实名认证失败
                        StartActivity(this, "VerifyActivity")
                        finish()
                    }
                    else -> { //未知错误
                        // The dialog cannot be dismissed with back or an outside touch, so the
                        // user must choose. Exit finishes this screen, while retry calls
                        // requestToken again and the result comes back through this handler.
                        WqDialog(this)
                            .setTitle("获取账户信息失败")
                            .setMessage(iBStr(bundle.getString("msg"), ""))
                            .setLeftButton(
                                "退出"
                            ) {
                                finish()
                            }.setRightButton("重试") {
                                requestToken()
                            }.setCanCancelTouchOutside(
                                false
                            ).setCanCancel(false).show()
                    }
                }
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        // If the app is already running and this activity is started again from the launcher icon,
        // it is not the task root. Finishing here brings back the existing task instead of running
        // the launch flow a second time.
        if (!isTaskRoot()) {
            if (intent != null) {
                val action: String? = intent!!.action
                if (intent!!.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        //创建app缓存文件夹
        tryCatch {
            //地图样式文件 存到 存储卡中
            val basePath: String =
                Environment.getExternalStorageDirectory().toString() + File.separator + Constant.CACHE_PATH
            val cacheFile = File(basePath)
            // mkdir creates only the last folder of basePath, not any missing parents.
            if (!cacheFile.exists()) cacheFile.mkdir()
            val mapFile = File(basePath + File.separator + "style.data")
            FileUtil.copy(this, "style.data", mapFile)
        }

        MangoPermissionUtil.requestPermissions(
            this,
            Constant.PERMISSION_OPERATION_CODE_WELCOME,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK
            ),
            true,
            object : MangoPermissionUtil.OnPermissionGrantedListener {
                override fun onPermissionGranted() {
                    if (WqLog.isDebug()) {
                        // The mode change handler clears the stored token and operation account
                        // before switching mode, so the app does not start the new mode with the
                        // old credentials. It then restarts the app through its launch intent with
                        // CLEAR_TOP.
                        ModeChangeHelper.bind(object : IModeChangeCallBack {
                            override fun onModeChange(mode: String?) {
                                TokenModel.removeToken()
                                AccountHelper.removeOperationAccount()
                                BaseApp.modeChange(mode!!)
                                val i = this@WelcomeActivity.packageManager
                                    .getLaunchIntentForPackage(this@WelcomeActivity.packageName)
                                i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                this@WelcomeActivity.startActivity(i)
                            }

                        })
                        findViewById<RelativeLayout>(R.id.welcome_root).setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(view: View): Boolean {
                                ModeChangeHelper.show(this@WelcomeActivity)
                                // Returning false leaves the long press unconsumed, so Android
                                // also delivers a click on release, and the click listener below
                                // requests the token.
                                return false
                            }
                        })
                        findViewById<RelativeLayout>(R.id.welcome_root).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                requestToken()
                            }

                        })
                    } else requestToken()
                }
            })
    }

    /**
     * Called after permissions are granted in release builds, on each tap in debug builds, and
     * from the retry button. Success posts code 0, and failure posts code 1 with the reason and
     * code that wqHandlerMessage reads.
     */
    fun requestToken() {
        TokenModel.requestTokenExaInfo(object : IWqCbForbidden() {
            override fun ok() {
                sendMsg(0)
            }

            override fun error(reason: String, code: Int) {
                sendMsg(1, reason, code)
            }
        })
    }

    /**
     * Clears the pending token request and releases the mode change binding made in the permission
     * callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        TokenModel.clearRequest()
        ModeChangeHelper.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
