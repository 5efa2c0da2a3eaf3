/*
 * Reports Umeng sessions for touch activities by calling MobclickAgent after each onResume and
 * onPause.
 */
package com.zenbeto.mango.core.activity

import com.umeng.analytics.MobclickAgent

abstract class WqUmengTouchActivity : WqTouchActivity() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
