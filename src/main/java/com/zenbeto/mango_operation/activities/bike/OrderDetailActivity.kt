/*
 * Shows the scan records for one stock number and lets the user call a rider or send a location
 * back. onWQCreate reads the number, and each onResume loads the order list through the IBike
 * model. Model callbacks only post handler messages: 2000/2001 for the load and 2/3 for the call
 * request. wqHandlerMessage turns those messages into UI. A row's phone icon dials only after the
 * model's call request succeeds, and a row's details text returns that row's coordinates with
 * result code 666.
 */
package com.zenbeto.mango_operation.activities.bike

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvRightTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.bean.OrderListBean
import com.zenbeto.mango_operation.imodel.IBike
import com.wq.app.utils.TimeUtil

class OrderDetailActivity : WqUmengTouchActivity() {
    override fun mToolBarLayout(): Any = TitleBackBtnCenterTvRightTvView(this)
    override fun onInitHandler(): Handler = WqHandler(this)
    /**
     * Created on first use by getBikeModel and reused, so the loaded orderList and every request
     * share one instance.
     */
    private var mBikeModel:IBike? = null
    /**
     * Stock number from the intent; while it is empty, onResume makes no request.
     */
    private var number =""
    /**
     * Phone number of the row tapped last; message 2 dials this value.
     */
    private var tel = ""
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            // Load failed: shows the reason stored under "msg" in the message data.
            2001 -> {
                shortT(this, "申请失败，${msg.data.get("msg")}")
            }
            // Load succeeded: rebuilds all rows from the model's orderList.
            2000 ->  {
                setView(getBikeModel().orderList)}
            // Call request failed; same form as 2001, but the reason goes through iBStr.
            3 -> {
                shortT(this, "刷新失败，${iBStr(msg.data.getString("msg"))}")
            }
            // Call request accepted: dial if CALL_PHONE is granted, otherwise deal with the
            // permission and place no call this time.
            2 -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale should be shown, the user is sent to this app's system
                    // settings page instead of the prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                                1)
                    }
                } else {
                    // ACTION_CALL starts the call without the dialer's confirmation, so it needs
                    // the CALL_PHONE check above.
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$tel")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Clears the container first, so the reload on every resume replaces the rows instead of
     * adding to them.
     */
    private fun setView(list:List<OrderListBean>){
        findViewById<LinearLayout>(R.id.order_list).removeAllViews()
        for(item in list){
            // attachToRoot is false, so addView attaches each row once; inside apply, findViewById
            // searches the new row, not the activity.
            findViewById<LinearLayout>(R.id.order_list).addView(layoutInflater.inflate(R.layout.item_order_list_view,findViewById<LinearLayout>(R.id.order_list),false).apply {
                findViewById<TextView>(R.id.item_order_list_time).text = TimeUtil.stringToString_1_3(item.createdAt)
                findViewById<TextView>(R.id.item_order_list_station).text = "查看详情"
                findViewById<TextView>(R.id.item_order_list_is).text = if(item.isScanQR)"是" else "否"
                // Shows the first character of userName, if any. Any gender other than "男" is shown as 女士.
                findViewById<TextView>(R.id.item_order_list_name).text = item.userName.take(1)+if(item.gender=="男")"先生" else "女士"
                findViewById<ImageView>(R.id.item_order_list_tel).setOnClickListener {
                    // The order's _id is passed as the number argument of the call request.
                    refreshBikeDetail(item._id,item.userTel)
                }
                findViewById<TextView>(R.id.num).text = item.callCount.toString()+"次"
                //将车辆坐标作为结果返回
                findViewById<TextView>(R.id.item_order_list_station).setOnClickListener {
                    // Index 0 is sent as lng and index 1 as lat, each parsed to Double and turned
                    // back into a String.
                    if(nN(item.lngLat).isNotEmpty()) {
                        // The result intent carries the lng and lat extras to the caller; finish
                        // then closes this screen.
                        setResult(666, Intent(this@OrderDetailActivity,BikeDetailActivity::class.java)
                                .putExtra("lng", nN(item.lngLat)[0].toDouble().toString())
                                .putExtra("lat", nN(item.lngLat)[1].toDouble().toString())
                        )
                        finish()
                    }
                }
            })
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvRightTvView).setTitleText("扫码记录信息")
        // If the extra is not read, number stays empty and onResume loads nothing.
        tryCatch{number = intent.getStringExtra("stock")}
    }

    /**
     * The first call creates BikeModel, and later calls return the same instance.
     */
    private fun getBikeModel(): IBike {
        if (mBikeModel == null) mBikeModel = com.zenbeto.mango_operation.model.BikeModel()
        return mBikeModel!!
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list also refreshes after returning from settings or a
        // call.
        if(number.isNotEmpty()) {
            requestGetOrder()
        }
    }

    private fun requestGetOrder() {
        showWqDialog()
        getBikeModel().requestGetOrder(object : IWqCb {
            // Callbacks do no UI work themselves; they only post messages for wqHandlerMessage.
            override fun ok() { sendMsg(2000) }
            override fun bad(reason: String?, code: Int) {
                sendMsg(2001, reason)
            }
        },number)
    }

    internal fun refreshBikeDetail(number: String,userTel:String) {
        // Stored before the request so that message 2 dials this row's number.
        tel = userTel
        // clearRequest runs on the shared model before each new call request.
        getBikeModel().clearRequest()
        getBikeModel().requestCall(object : IWqCb {
            override fun ok() {
                    sendMsg(2)
            }
            override fun bad(reason: String?, code: Int) {
                sendMsg(3, reason)
            }
        }, number)
    }

    override fun mContentView(): Int = R.layout.activity_order_list
}
