/*
 * Lets a user look up a bike by typing either a frame code or a device code, with each field
 * copied into its own row of fifteen single-character boxes. A ZXing camera view runs on the same
 * screen, and a light toggle switches its flashlight. Both search buttons read their field into
 * the shared stock value and check its length. A valid code is passed to StartActivity in a
 * BikeDetailActivity string as vin or deviceId. The camera starts in onResume and stops in
 * onPause, and isOpen carries the light state across that cycle.
 */
package com.zenbeto.mango_operation.activities.index

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.shortT
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import cn.bingoogolapple.qrcode.zxing.ZXingView

/**
 * Gives its layout, toolbar view and handler to the WqUmengTouchActivity base through the
 * overrides below, and does its own setup in onWQCreate rather than onCreate.
 */
class InputCodeActivity : WqUmengTouchActivity() {
    /**
     * Holds the last code submitted from either search field. Both click listeners overwrite it,
     * so it only reflects the most recent tap, and nothing else in this class reads it.
     */
    private var stock = ""
    /**
     * Light state, read the opposite way from its name: true means the light is off and the next
     * tap turns it on, false means it is lit. It starts true, so the first tap switches the light
     * on.
     */
    private var isOpen = true

    override fun mContentView() = R.layout.input_code_activity

    /**
     * onWQCreate casts titleView to this same type, so a change to the returned view here must be
     * matched in that cast.
     */
    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): WqHandler<InputCodeActivity> {
        return WqHandler<InputCodeActivity>(this)
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if titleView is of any other type; it matches the
        // view type mToolBarLayout returns.
        val toolBarView = titleView
        (toolBarView as TitleBackBtnCenterTvView).setTitleText("车机编号")
        // Listeners are attached once, after the layout is in place. Each handler looks its views
        // up with findViewById on every event instead of keeping references.
        addListener()
    }

    private fun addListener() {
        // The frame search reads the edit field itself at click time, not the boxes. Any
        // characters past the fifteenth, which have no box, are still included in what is sent.
        findViewById<TextView>(R.id.search_bike_frame_text).setOnClickListener {
            stock = findViewById<EditText>(R.id.input_code_frame_edt).text.toString()
            when {
                // An empty field only shows a toast through shortT and opens nothing.
                stock.isNullOrEmpty() -> shortT(this, "请输入车架编号")
                // Codes of 1 to 14 characters are rejected, while 15 or more pass. For example, a
                // 15-character code opens the detail screen and a 14-character one only shows a
                // toast. The characters themselves are not checked.
                stock.length < 15 -> shortT(this, "请输入正确的车架编号")
                else -> StartActivity(this, "BikeDetailActivity?vin=$stock")
            }
        }

        // The device search works like the frame search but accepts 13 or more characters and
        // sends the value as deviceId. So a 13- or 14-character code is sent even though its row
        // has fifteen boxes.
        findViewById<TextView>(R.id.search_bike_gps_text).setOnClickListener {
            stock = findViewById<EditText>(R.id.input_code_gps_edt).text.toString()
            when {
                stock.isNullOrEmpty() -> shortT(this, "请输入车机编号")
                stock.length < 13 -> shortT(this, "请输入正确的车机编号")
                else -> StartActivity(this, "BikeDetailActivity?deviceId=$stock")
            }
        }

        // Each tap flips the light and stores the opposite state. When isOpen is true the light
        // turns on and isOpen becomes false; the next tap turns it off and sets isOpen back to
        // true.
        findViewById<LinearLayout>(R.id.input_code_activity_lin_light).setOnClickListener {
            isOpen = if (isOpen) {
                switchFlightLight(true)
                false
            } else {
                switchFlightLight(false)
                true
            }
        }

        findViewById<EditText>(R.id.input_code_frame_edt).addTextChangedListener(object : TextWatcher {
            // Runs after every edit of the frame field. Box n (1 to 15) shows character n-1 of the
            // text, or blank when the text is shorter, so deleting characters clears boxes from
            // the end.
            override fun afterTextChanged(p0: Editable?) {
                // If the Editable is null, every box keeps its previous text and colour.
                if (p0 != null) {
                    findViewById<TextView>(R.id.input_code_frame_tv_1).text = if (p0.isNotEmpty()) p0[0].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_2).text = if (p0.length > 1) p0[1].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_3).text = if (p0.length > 2) p0[2].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_4).text = if (p0.length > 3) p0[3].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_5).text = if (p0.length > 4) p0[4].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_6).text = if (p0.length > 5) p0[5].toString() else ""

                    findViewById<TextView>(R.id.input_code_frame_tv_7).text = if (p0.length > 6) p0[6].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_8).text = if (p0.length > 7) p0[7].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_9).text = if (p0.length > 8) p0[8].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_10).text = if (p0.length > 9) p0[9].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_11).text = if (p0.length > 10) p0[10].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_12).text = if (p0.length > 11) p0[11].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_13).text = if (p0.length > 12) p0[12].toString() else ""
                    findViewById<TextView>(R.id.input_code_frame_tv_14).text = if (p0.length > 13) p0[13].toString() else ""
                    // Characters past the fifteenth get no box and are not shown in this row.
                    findViewById<TextView>(R.id.input_code_frame_tv_15).text = if (p0.length > 14) p0[14].toString() else ""

                    // Each box is coloured by comparing the text length L with its number n:
                    // stroke1 when L is below n-1, color_gray when L equals n-1 (the next box to
                    // fill), and color_oldColorPrimary when L is at least n. For L = 3, boxes 1-3
                    // are primary, box 4 is gray and boxes 5-15 are stroke1. A length is never
                    // negative, so box 1 is gray when the field is empty and primary otherwise.
                    findViewById<TextView>(R.id.input_code_frame_tv_1).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 0 -> R.color.stroke1
                        p0.length < 1 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_2).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 1 -> R.color.stroke1
                        p0.length < 2 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_3).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 2 -> R.color.stroke1
                        p0.length < 3 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_4).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 3 -> R.color.stroke1
                        p0.length < 4 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_5).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 4 -> R.color.stroke1
                        p0.length < 5 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_6).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 5 -> R.color.stroke1
                        p0.length < 6 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_7).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 6 -> R.color.stroke1
                        p0.length < 7 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_8).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 7 -> R.color.stroke1
                        p0.length < 8 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_9).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 8 -> R.color.stroke1
                        p0.length < 9 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_10).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 9 -> R.color.stroke1
                        p0.length < 10 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_11).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 10 -> R.color.stroke1
                        p0.length < 11 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_12).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 11 -> R.color.stroke1
                        p0.length < 12 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_13).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 12 -> R.color.stroke1
                        p0.length < 13 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_frame_tv_14).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 13 -> R.color.stroke1
                        p0.length < 14 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    // At length 14, box 15 is the gray one. At 15 or more, all fifteen boxes are
                    // primary and none is gray.
                    findViewById<TextView>(R.id.input_code_frame_tv_15).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 14 -> R.color.stroke1
                        p0.length < 15 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                }
            }

            // Only afterTextChanged does any work; this callback and onTextChanged are left empty.
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // The device field gets the same copying and colouring, into the input_code_gps_tv boxes.
        // The two rows update independently, so a change to one watcher must be repeated in the
        // other.
        findViewById<EditText>(R.id.input_code_gps_edt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null) {
                    findViewById<TextView>(R.id.input_code_gps_tv_1).text = if (p0.isNotEmpty()) p0[0].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_2).text = if (p0.length > 1) p0[1].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_3).text = if (p0.length > 2) p0[2].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_4).text = if (p0.length > 3) p0[3].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_5).text = if (p0.length > 4) p0[4].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_6).text = if (p0.length > 5) p0[5].toString() else ""

                    findViewById<TextView>(R.id.input_code_gps_tv_7).text = if (p0.length > 6) p0[6].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_8).text = if (p0.length > 7) p0[7].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_9).text = if (p0.length > 8) p0[8].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_10).text = if (p0.length > 9) p0[9].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_11).text = if (p0.length > 10) p0[10].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_12).text = if (p0.length > 11) p0[11].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_13).text = if (p0.length > 12) p0[12].toString() else ""
                    findViewById<TextView>(R.id.input_code_gps_tv_14).text = if (p0.length > 13) p0[13].toString() else ""
                    // The device search accepts 13 characters, so boxes 14 and 15 can stay blank
                    // for a code that is still sent.
                    findViewById<TextView>(R.id.input_code_gps_tv_15).text = if (p0.length > 14) p0[14].toString() else ""

                    // Same colour rule as the frame row. For a 13-character device code, boxes
                    // 1-13 are primary, box 14 is gray and box 15 is stroke1.
                    findViewById<TextView>(R.id.input_code_gps_tv_1).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 0 -> R.color.stroke1
                        p0.length < 1 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_2).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 1 -> R.color.stroke1
                        p0.length < 2 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_3).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 2 -> R.color.stroke1
                        p0.length < 3 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_4).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 3 -> R.color.stroke1
                        p0.length < 4 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_5).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 4 -> R.color.stroke1
                        p0.length < 5 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_6).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 5 -> R.color.stroke1
                        p0.length < 6 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_7).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 6 -> R.color.stroke1
                        p0.length < 7 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_8).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 7 -> R.color.stroke1
                        p0.length < 8 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_9).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 8 -> R.color.stroke1
                        p0.length < 9 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_10).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 9 -> R.color.stroke1
                        p0.length < 10 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_11).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 10 -> R.color.stroke1
                        p0.length < 11 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_12).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 11 -> R.color.stroke1
                        p0.length < 12 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_13).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 12 -> R.color.stroke1
                        p0.length < 13 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_14).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 13 -> R.color.stroke1
                        p0.length < 14 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                    findViewById<TextView>(R.id.input_code_gps_tv_15).setBackgroundColor(ContextCompat.getColor(this@InputCodeActivity, when {
                        p0.length < 14 -> R.color.stroke1
                        p0.length < 15 -> R.color.color_gray
                        else -> R.color.color_oldColorPrimary
                    }))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * Switches the scanner's flashlight and updates the light icon and label in one step. It does
     * not change isOpen, which the click listener sets from its own branch.
     */
    private fun switchFlightLight(open: Boolean) {
        // true turns the light on and shows the "on" icon along with the label for switching it
        // off.
        if (open) {
            findViewById<ZXingView>(R.id.input_code_activity_zxing_view).openFlashlight()
            findViewById<ImageView>(R.id.input_code_activity_img_light).setImageResource(R.drawable.scan_icon_light_on)
            findViewById<TextView>(R.id.input_code_activity_tv_light).text = "关闭灯光"
        } else {
            // false turns the light off and restores the "off" icon and the label for switching it
            // on.
            findViewById<ZXingView>(R.id.input_code_activity_zxing_view).closeFlashlight()
            findViewById<ImageView>(R.id.input_code_activity_img_light).setImageResource(R.drawable.scan_icon_light_off)
            findViewById<TextView>(R.id.input_code_activity_tv_light).text = "打开灯光"
        }
    }

    override fun wqHandlerMessage(msg: Message) {

    }

    override fun onResume() {
        super.onResume()
        // The camera starts again on every resume, matching the stopCamera call in onPause.
        findViewById<ZXingView>(R.id.input_code_activity_zxing_view).startCamera()
        // isOpen false means the light was on before the pause. onPause turned the light off, so
        // it has to be opened again after the camera restarts.
        if (!isOpen) findViewById<ZXingView>(R.id.input_code_activity_zxing_view).openFlashlight()
    }

    /**
     * Turns the light off and releases the camera while the screen is hidden. isOpen is kept, so
     * onResume can light it again.
     */
    override fun onPause() {
        // The light is closed first, then the camera is stopped, and both happen before the base
        // class's onPause runs.
        findViewById<ZXingView>(R.id.input_code_activity_zxing_view).closeFlashlight()
        findViewById<ZXingView>(R.id.input_code_activity_zxing_view).stopCamera()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner view's own onDestroy is called after the base class's onDestroy has
        // returned.
        findViewById<ZXingView>(R.id.input_code_activity_zxing_view).onDestroy()
    }
}
