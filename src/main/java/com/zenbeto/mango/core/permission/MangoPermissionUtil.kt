/*
 * Runs Android runtime permission requests from an Activity and sends the outcome to callbacks.
 * requestPermissions wraps the caller's granted listener in an internal listener; on denial, that
 * listener shows one of two dialogs that can open the app's system settings page. A set that is
 * already fully granted, or any set before Android 6.0, succeeds at once. Otherwise only the
 * denied permissions are requested from the system. The request code and listener live in shared
 * object state, so one request is tracked at a time, and the Activity must pass its
 * onRequestPermissionsResult here for the stored listener to fire.
 */
package com.zenbeto.mango.core.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

object MangoPermissionUtil {

    private val isOverMarshmallow  = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  // 判断系统版本是否是6.0及以上
    /**
     * Request code of the last system request; results with any other code are ignored. Starts at
     * -1 until a request is made.
     */
    private var mRequestCode = -1
    /**
     * Listener from the most recent call; each new request replaces it, so an earlier pending
     * request loses its callback.
     */
    private var mOnPermissionListener: OnPermissionListener? = null

    /**
     * 检测权限许可
     */
    fun requestPermissions(activity: Activity, requestCode : Int, permissions : Array<String>, isCancelFinish : Boolean, onPermissionGrantedListener: OnPermissionGrantedListener) {
        requestPermissionsResult(activity, requestCode, permissions, object : OnPermissionListener {
            override fun onPermissionGranted() {
                onPermissionGrantedListener.onPermissionGranted()
            }

            override fun onPermissionDenied() {
                // isCancelFinish picks the dialog whose cancel button also finishes the activity.
                if (isCancelFinish) {
                    showTipsDialogWel(activity)
                } else {
                    showTipsDialog(activity)
                }
            }
        })
    }

    private fun requestPermissionsResult(activity: Activity, requestCode : Int, permissions : Array<String>, callback : OnPermissionListener) {
        mOnPermissionListener = callback
        val context = activity as Context

        // When everything is already granted, success is reported synchronously, before this
        // method returns, with no system dialog.
        if (checkPermissions(context, *permissions)) {
            mOnPermissionListener?.onPermissionGranted()
        } else {
            val needPermissions = getDeniedPermissions(context, *permissions)
            if (!needPermissions.isEmpty()) {
                // Stored before asking so the later result can be matched. Only denied permissions
                // are sent: asking for camera and storage with camera already granted requests
                // just storage.
                mRequestCode = requestCode
                ActivityCompat.requestPermissions(activity, needPermissions.toTypedArray(), requestCode)
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // Results for other request codes made by the same activity are left to their own
        // handlers.
        if (mRequestCode != requestCode) {
            return
        }

        // Counts as granted only if every result is granted; an interrupted request gives an empty
        // array and counts as denial.
        if (verifyPermissions(grantResults)) {
            mOnPermissionListener?.onPermissionGranted()
        } else {
            mOnPermissionListener?.onPermissionDenied()
        }
    }

    /**
     * 系统请求权限回调接口
     */
    interface OnPermissionListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    internal fun startAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI opens the details page for this app rather than the general settings
        // list.
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }

    /**
     * 验证是否许可权限
     */
    private fun verifyPermissions(grantResults : IntArray) : Boolean {
        // No results at all count as not granted.
        if (grantResults.isEmpty()) {
            return false
        }

        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private fun getDeniedPermissions(context: Context, vararg permissions : String) : List<String> {
        return arrayListOf<String>().apply {
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED) {
                    add(it)
                }
            }
        }
    }

    /**
     * 检测是否说有的权限都已经授权
     */
    private fun checkPermissions(context: Context, vararg permissions : String) : Boolean {
        // Android 6.0 以下 PERMISSION_GRANTED
        if (isOverMarshmallow) {
            // A single denied permission makes the whole check fail.
            permissions.filter { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED }.forEach {
                return false
            }
        }

        return true
    }

    fun showTipsDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，无法正常使用，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                    activity.finish()
                    startAppSettings(activity)
                }
                .show()
    }

    /**
     * Same as showTipsDialog, except that the cancel button also finishes the activity.
     */
    fun showTipsDialogWel(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，法正常使用，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                    activity.finish()
                }
                .setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                    activity.finish()
                    startAppSettings(activity)
                }
                .show()
    }

    interface OnPermissionGrantedListener {
        fun onPermissionGranted()
    }
}
