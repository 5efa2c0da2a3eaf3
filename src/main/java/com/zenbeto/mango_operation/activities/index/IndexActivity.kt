/*
 * Home screen that builds a row of tab buttons and a matching pager of pages from the tab list
 * held by TokenModel, and keeps the checked tab, the pager page and the title in step. onResume
 * decides when to rebuild: when the permission-state flag is set, or when no pages exist yet and
 * the user is logged in; it also sends logged-out users to login and fetches account info when the
 * real name is empty. initFragment fills tables, the tab buttons and fragments in the same order,
 * so pager position i, tab button i and tables[i] describe one entry. The inner adapter reads
 * fragments directly and reports every item as changed, so each rebuild replaces all pages.
 */
package com.zenbeto.mango_operation.activities.index

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.zenbeto.mango.auth.app.AppTool
import com.zenbeto.mango.auth.app.IWqCbForbidden
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.auth.model.TokenModel
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.longT
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengTouchActivity
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoUpdate
import com.zenbeto.mango.core.bean.Token
import com.zenbeto.mango.core.fragment.WqFragmentLazy
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.ui.vp.NoScrollViewPager
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.activities.battery.FragmentBattery
import com.zenbeto.mango_operation.activities.bike.FragmentTask
import com.zenbeto.mango_operation.activities.detain.FragmentDetain
import com.zenbeto.mango_operation.activities.light.FragmentLight
import com.zenbeto.mango_operation.activities.person.FragmentAccount
import com.zenbeto.mango_operation.activities.place.FragmentPlace
import com.zenbeto.mango_operation.activities.track.FragmentTrack
import com.zenbeto.mango_operation.app.App
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.services.GuardService
import com.zenbeto.mango_operation.services.MangoService

class IndexActivity : WqUmengTouchActivity() {
    /**
     * Pager pages; index i matches tab button i and tables[i]. initFragment clears and refills it.
     */
    private val fragments = ArrayList<WqFragmentLazy>()
    /**
     * Snapshot of TokenModel.tables taken at the last rebuild; onPageSelected reads it by position
     * to pick the title.
     */
    private val tables = ArrayList<Token.KeyValue>()
    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always exceed the gap.
     */
    private var backTime = 0L
    private var update = false
    /**
     * Created on first use in onWQCreate, once supportFragmentManager is available.
     */
    private val adapter by lazy { IndexAdapter(supportFragmentManager) }
    /**
     * One instance reused across rebuilds for key 0, so openTaskList can call showTaskList on it
     * directly.
     */
    private val taskFragment = FragmentTask()
    override fun mToolBarLayout(): Any? = null
    override fun onInitHandler(): Handler = WqHandler(this)

    /**
     * Only the error message has a branch; the OK message is received and does nothing here.
     */
    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            MESSAGE_REQUEST_ACCOUNTS_ERROR -> longT("获取账户信息失败，请重试")
        }
    }

    /**
     * The adapter is set before the page listener is added; requestConfig(true) runs the update
     * check without the waiting dialog.
     */
    override fun onWQCreate(savedInstanceState: Bundle?) {
        findViewById<NoScrollViewPager>(R.id.index_vp).adapter = adapter
        addListeners()
        requestConfig(true)
    }

    override fun mContentView() = R.layout.activity_index

    override fun onResume() {
        super.onResume()
        // Starting login does not return early; the rest of onResume still runs.
        if (!TokenModel.hasLogin()) {
            StartActivity("LoginActivity")
        }
        // The tabs are rebuilt when the permission state has changed (the flag is cleared first so
        // this happens once per change) and when this home screen has none built yet.
        if (TokenModel.permissionStateChanged || (fragments.isEmpty() && TokenModel.hasLogin())) {
            TokenModel.permissionStateChanged = false
            if (TokenModel.hasLogin()) {
                update = true
                initFragment()
            } else {
                StartActivity("LoginActivity")
            }
        }
        // The account request runs only while the real name is empty; results come back as handler
        // messages, and an error shows a long toast.
        if (AccountHelper.accountRealName.isEmpty()) {
            AccountHelper.requestOperationAccount(object : IWqCbForbidden(this@IndexActivity) {
                override fun ok() = sendMsg(MESSAGE_REQUEST_ACCOUNTS_OK)
                override fun error(reason: String, code: Int) = sendMsg(MESSAGE_REQUEST_ACCOUNTS_ERROR, reason)
            })
        }
    }

    private fun initFragment() {
        tables.clear()
        // Copying the elements fixes the tab order for this build, even if TokenModel.tables
        // changes before the next rebuild.
        TokenModel.tables.forEach { tables.add(it) }
        findViewById<LinearLayout>(R.id.index_tabs).removeAllViews()
        tables.forEachIndexed { index, it ->
            findViewById<LinearLayout>(R.id.index_tabs).addView((layoutInflater.inflate(R.layout.layout_tab_btn, findViewById<LinearLayout>(R.id.index_tabs), false) as RadioButton).apply {
                text = it.value
                setOnClickListener {
                    this@IndexActivity.findViewById<NoScrollViewPager>(R.id.index_vp).currentItem = index
                    dismissTaskList()
                }
                // With more than five tabs, each is width/5.5 wide (1080 px gives 196 px), so
                // about five and a half are visible and the row scrolls. Otherwise the tabs share
                // the width (4 tabs give 270 px each). -1 is MATCH_PARENT height.
                layoutParams = if (tables.size > MAX_TABLES) {
                    LinearLayout.LayoutParams((resources.displayMetrics.widthPixels / 5.5).toInt(), -1)
                } else {
                    LinearLayout.LayoutParams(resources.displayMetrics.widthPixels / tables.size, -1)
                }
                // The icon is chosen by key; keys 8 and 6 reuse the drawables of keys 3 and 4, and
                // any other key gets the account icon.
                when (tables[index].key) {
                    0 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_task_sel)
                    1 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_battery_sel)
                    2 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_trace_sel)
                    3 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_kouya_sel)
                    4 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_place_sel)
                    8 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_kouya_sel)
                    6 -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_place_sel)
                    else -> ContextCompat.getDrawable(this@IndexActivity, R.drawable.index_account_sel)
                }.let { dr -> setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null) }
            })
            findViewById<LinearLayout>(R.id.index_tabs).layoutParams = FrameLayout.LayoutParams(resources.displayMetrics.widthPixels, -1)
        }
        fragments.clear()
        // If any tab has key 6, every key-6 tab gets FragmentLight, every other tab gets
        // FragmentAccount, and the scan and search buttons are hidden.
        if (tables.filter { it.key == 6 }.nN().isNotEmpty()) {
            tables.forEach {
                if (it.key != 6) {
                    fragments.add(FragmentAccount())
                } else {
                    fragments.add(FragmentLight())
                }
            }
            findViewById<ImageButton>(R.id.index_btn_scan).visibility = View.GONE
            findViewById<ImageButton>(R.id.index_btn_search).visibility = View.GONE
        } else {
            tables.forEach {
                when (it.key) {
                    // The same taskFragment instance is added on every rebuild rather than a new
                    // one.
                    0 -> fragments.add(taskFragment)
                    1 -> fragments.add(FragmentBattery())
                    2 -> fragments.add(FragmentTrack())
                    3 -> fragments.add(FragmentDetain())
                    4 -> fragments.add(FragmentPlace())
                    8 -> fragments.add(FragmentDetain())
                    else -> fragments.add(FragmentAccount())
                }
            }
        }
        if (fragments.size > 0) {
            fragments[0].setIsFirst(true)
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its old pages
        // and ask getItem again for each position.
        adapter.notifyDataSetChanged()
        // Keeping as many offscreen pages as there are fragments keeps every page alive while
        // switching tabs.
        findViewById<NoScrollViewPager>(R.id.index_vp).offscreenPageLimit = fragments.size
        findViewById<NoScrollViewPager>(R.id.index_vp).currentItem = 0
        (findViewById<LinearLayout>(R.id.index_tabs).getChildAt(0) as RadioButton).isChecked = true
    }

    private fun addListeners() {
        // Keeps the tab row in step when the page changes, whether from a tab tap or from code
        // such as openTaskList.
        findViewById<NoScrollViewPager>(R.id.index_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            override fun onPageSelected(position: Int) {
                findViewById<LinearLayout>(R.id.index_tabs).let { group ->
                    (0 until group.childCount).forEach { index ->
                        (group.getChildAt(index) as RadioButton).isChecked = index == position
                    }
                }
                findViewById<LinearLayout>(R.id.index_tabs).also { child ->
                    child.getChildAt(position).also { childAt ->
                        findViewById<HorizontalScrollView>(R.id.index_horizontal).smoothScrollTo(childAt.left + childAt.measuredWidth / 2 - resources.displayMetrics.widthPixels / 2, 0)
                    }
                }
                // The title is chosen by the key stored at this position, not by the position
                // itself.
                findViewById<TextView>(R.id.index_tv_title).text = when (tables[position].key) {
                    0 -> "任务地图"
                    1 -> "携带电池"
                    2 -> "电池追踪"
                    3 -> "扣押信息"
                    4 -> "车况整理"
                    8 -> "工作台"
                    6 -> "巡检地图"
                    else -> "账户设置"
                }
            }
        })

        findViewById<TextView>(R.id.index_tv_title).setOnClickListener {
            dismissTaskList()
        }
        // Both buttons ask for the camera with the same request code, then run the login check
        // before opening the scan route; they differ only in the isSearch flag.
        findViewById<ImageButton>(R.id.index_btn_scan).setOnClickListener {
            MangoPermissionUtil.requestPermissions(this, Constant.PERMISSION_OPERATION_CODE_SCAN, arrayOf(Manifest.permission.CAMERA), false, object : MangoPermissionUtil.OnPermissionGrantedListener {
                override fun onPermissionGranted() {
                    AppTool.loginJudge(this@IndexActivity) {
                        StartActivity("ScanActivity?isSearch=false")
                    }
                }
            })
        }
        findViewById<ImageButton>(R.id.index_btn_search).setOnClickListener {
            MangoPermissionUtil.requestPermissions(this, Constant.PERMISSION_OPERATION_CODE_SCAN, arrayOf(Manifest.permission.CAMERA), false, object : MangoPermissionUtil.OnPermissionGrantedListener {
                override fun onPermissionGranted() {
                    AppTool.loginJudge(this@IndexActivity) {
                        StartActivity("ScanActivity?isSearch=true")
                    }
                }
            })
        }
    }

    /**
     * When isAuto is false, a dialog is shown and then closed by the update callback. When it is
     * true, the check runs without it; the callback still calls dismissDialog.
     */
    fun requestConfig(isAuto: Boolean) {
        if (!isAuto) {
            showWqDialog()
        }
        MangoUpdate.requestUpdateInfo(isAuto, this@IndexActivity, Config.UPDATE_KEY_OPERATION, Config.DOWNLOAD_URL_OPERATION) {
            dismissDialog()
        }
    }

    /**
     * Matches pages by simple class name, then casts; pages of any other class are ignored.
     */
    fun dismissTaskList() {
        fragments.forEach {
            if (it.javaClass.simpleName == "FragmentTask") {
                (it as FragmentTask).dismissTaskList()
            }
        }
    }

    /**
     * Returns the state of the last FragmentTask found in fragments, or false when there is none.
     */
    private fun isTaskListShowing(): Boolean {
        var showing = false
        fragments.forEach {
            if (it.javaClass.simpleName == "FragmentTask") {
                showing = (it as FragmentTask).isTaskListShow()
            }
        }
        return showing
    }

    /**
     * If the task list is showing, it is only closed. Otherwise analytics is told the process is
     * ending, the service alarm and both services are stopped, and the process exits.
     */
    override fun onDestroy() {
        super.onDestroy()
        MangoUpdate.clear()
        if (isTaskListShowing()) {
            dismissTaskList()
        } else {
            MobclickAgent.onKillProcess(this@IndexActivity)
            (application as App).stopMangoServiceAlarm()
            stopService(Intent(BaseApp.appCt(), MangoService::class.java))
            stopService(Intent(BaseApp.appCt(), GuardService::class.java))
            moveTaskToBack(false)
            finish()
            System.exit(0)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Two presses within BACK_PRESS_GAP exit. Example: a press at t shows the toast; a press at
     * t+1500 calls super; a press at t+2500 shows the toast again and resets backTime.
     */
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        if (curTime - backTime > BACK_PRESS_GAP) {
            val toast = Toast.makeText(this@IndexActivity, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.show()
            backTime = curTime
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Moves to the first page, closes any open list and then shows the list on the shared
     * taskFragment.
     */
    fun openTaskList() {
        findViewById<NoScrollViewPager>(R.id.index_vp).currentItem = 0
        dismissTaskList()
        taskFragment.showTaskList()
    }

    private inner class IndexAdapter internal constructor(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Removing the fragment at once means the pager cannot reattach the old instance by its
         * tag, so getItem supplies the page from the current fragments list.
         */
        override fun destroyItem(container: ViewGroup?, position: Int, item: Any?) {
            super.destroyItem(container, position, item)
            fm.beginTransaction().remove(item as Fragment).commitNowAllowingStateLoss()
        }

        /**
         * Reporting every item as gone forces a full rebuild on each notifyDataSetChanged.
         */
        override fun getItemPosition(item: Any?) = PagerAdapter.POSITION_NONE
        /**
         * For a position beyond the list, a blank Fragment is returned instead of throwing.
         */
        override fun getItem(position: Int): Fragment = fragments.getOrElse(position) { Fragment::class.java.newInstance() }
        override fun getCount() = fragments.size
    }

    /**
     * The result goes to MangoPermissionUtil first, so the granted listener from the scan and
     * search buttons can run.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        private const val MESSAGE_REQUEST_ACCOUNTS_OK = 0
        private const val MESSAGE_REQUEST_ACCOUNTS_ERROR = 1
        /**
         * Milliseconds allowed between two back presses for the second one to exit.
         */
        private const val BACK_PRESS_GAP = 2000
        /**
         * Tab count above which tabs get a fixed width and the row scrolls, instead of sharing the
         * screen width.
         */
        private const val MAX_TABLES = 5
    }
}
