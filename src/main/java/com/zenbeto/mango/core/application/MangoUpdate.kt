/*
 * Checks for a newer app version. A shared ConfigModel fetches the remote config, then the
 * installed version code is compared with the current and mandatory entries under the given key,
 * and a dialog offers the update. A version the user ignores is kept in MangoSP, so automatic
 * checks skip it.
 */
package com.zenbeto.mango.core.application

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.zenbeto.mango.core.bean.Version
import com.zenbeto.mango.core.clearRequest
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.jumpWeb
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.wq.app.utils.WqUtil

object MangoUpdate {
    private var mConfigMode: ConfigModel? = null
    /**
     * The next callback runs on both success and failure, before any dialog is built.
     */
    fun requestUpdateInfo(isAuto: Boolean, context: Context, key: String, url: String, next: () -> Unit = {}) {
        getConfigModel().requestConfig(object : IWqCb {
            override fun ok() {
                next()
                requestOk(context, isAuto, key, url)
            }

            override fun bad(reason: String?, code: Int) {
                next()
            }

        })
    }

    private fun requestOk(context: Context, isAuto: Boolean, key: String, url: String) {
        var curVisionCode = WqUtil.getVersionCode(context)
        // Each getUpdate call parses the whole config again, and a missing entry falls back to a
        // new Version made by reflection.
        var forceCode = (getConfigModel().getUpdate(key).mandatory
                ?: Version::class.java!!.newInstance()).versionCode
        var newCode = (getConfigModel().getUpdate(key).current
                ?: Version::class.java!!.newInstance()).versionCode
        var apkSize = iBStr((getConfigModel().getUpdate(key).current
                ?: Version::class.java!!.newInstance()).packageSize)
        var updateMsg = iBStr((getConfigModel().getUpdate(key).current
                ?: Version::class.java!!.newInstance()).updateMessage)
        var ignoreCode = MangoSP.getLong(Config.UPDATE_IGNORE_CODE)
        var builder = AlertDialog.Builder(context)
            .setTitle("发现新版本" + iBStr((getConfigModel().getUpdate(key).current
                    ?: Version::class.java!!.newInstance()).versionName))
            .setPositiveButton("手动更新", DialogInterface.OnClickListener { dialog, which ->
                jumpWeb(context, url)
                MangoSP.removeKey(Config.UPDATE_IGNORE_CODE)
            })
            .setMessage("更新内容：\n" + updateMsg + "\n安装包大小：" + apkSize)
            .setCancelable(curVisionCode >= forceCode)

        // an automatic check stays silent for a version the user chose to ignore
        if (ignoreCode == newCode && isAuto) return
        // Example: installed 5, current 7 and mandatory 4 shows the dialog with an ignore button.
        // With mandatory 6, that button is left out.
        if (curVisionCode < newCode) {
            if (curVisionCode >= forceCode) {
                // Saving newCode makes the next automatic check with the same current code return
                // early above.
                builder.setNegativeButton("忽略此版本", DialogInterface.OnClickListener { dialog, which ->
                    MangoSP.setLong(Config.UPDATE_IGNORE_CODE, newCode)
                    dialog.dismiss()
                })
            }

            builder.show()
        } else {
            if (!isAuto) {
                shortT(context, "已是最新版")
            }
        }


    }

    private fun requestBad(context: Context, reason: String) {
        longT(context, "检查更新失败，" + iBStr(reason))
    }

    /**
     * Created on first use and then reused, so clear() acts on the model holding the pending call.
     */
    private fun getConfigModel(): ConfigModel {
        if (mConfigMode == null) {
            mConfigMode = ConfigModel()
        }

        return mConfigMode!!
    }

    fun clear() {
        clearRequest(getConfigModel())
    }
}
