/*
 * Adds MobclickAgent resume and pause reporting after WqActivity's own lifecycle handling.
 */
package com.zenbeto.mango.core.activity

import com.umeng.analytics.MobclickAgent

/**
 * Activity添加友盟
 */
abstract class WqUmengActivity : WqActivity() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
