/*
 * Hosts two tabbed pages, a bike fragment and a battery fragment, in one container and shows one
 * at a time. The list order sets the tab index: bike is 0 and battery is 1. That index picks the
 * tab label from childTitleArray, the title text from mainTitleArray and the page from fragments.
 * onWQCreate fills the list before it builds the tabs, evens out the tab strip and then shows page
 * 0. After that, each tab selection goes through transFormFragment, which hides the other pages
 * and tracks the visible one in curShowFragment.
 */
package com.zenbeto.mango_operation.activities.person

import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.view.ViewGroup
import android.widget.LinearLayout

import com.zenbeto.mango.core.activity.WqHandler
import com.zenbeto.mango.core.activity.WqUmengActivity
import com.zenbeto.mango.core.fragment.WqFragmentLazy
import com.zenbeto.mango.core.permission.MangoPermissionUtil
import com.zenbeto.mango.core.ui.titleview.TitleBackBtnCenterTvView
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.activities.battery.FragmentBattery
import com.zenbeto.mango_operation.activities.bike.FragmentBike
import kotlinx.android.synthetic.main.activity_carry_supply.*

class CarrySupplyActivity : WqUmengActivity() {
    private val activity: CarrySupplyActivity
            get() = this@CarrySupplyActivity
    private val mainTitleArray: Array<String> by lazy {
        activity.resources.getStringArray(R.array.str_carry_supply_main_array)
    }
    private val childTitleArray: Array<String> by lazy {
        activity.resources.getStringArray(R.array.str_carry_supply_child_array)
    }
    override fun mContentView(): Int {
        return R.layout.activity_carry_supply
    }

    override fun mToolBarLayout(): Any {
        return TitleBackBtnCenterTvView(this)
    }

    override fun onInitHandler(): WqHandler<CarrySupplyActivity> {
        return WqHandler(this)
    }

    override fun wqHandlerMessage(msg: Message) {
        when (msg.what) {
            0 -> {
            }
        }
    }

    override fun onWQCreate(savedInstanceState: Bundle?) {
        (titleView as TitleBackBtnCenterTvView).setTitleText(mainTitleArray[0])
        // An instance the fragment manager already holds, such as one restored after the activity
        // is recreated, is reused, so no second copy of the same page is added.
        fragments.add(supportFragmentManager.fragments.filterIsInstance<FragmentBike>().firstOrNull() ?: FragmentBike())
        fragments.add(supportFragmentManager.fragments.filterIsInstance<FragmentBattery>().firstOrNull() ?: FragmentBattery())
        for (fragment in fragments) {
            fragment.setIsFirst(true)
        }
        // Adds one tab per fragment, so childTitleArray needs at least as many entries as there
        // are fragments. Only tab 0 starts selected, which matches the transFormFragment(0) call
        // below.
        for (i in 0 until fragments.size) {
            activity_carry_supply_tb.addTab(activity_carry_supply_tb.newTab().setText(
                    childTitleArray[i]), i == 0)
        }
        // getDimension returns pixels, and toInt drops the fraction. The same value is used for
        // both side margins.
        val margin = resources.getDimension(R.dimen.pd_55).toInt()
        setTabBottomLine(activity_carry_supply_tb, margin, margin)
        transFormFragment(0)
        // The listener is added after the first tab is selected, so that selection raises no
        // callback and page 0 is shown directly.
        activity_carry_supply_tb.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The position comes from the layout rather than the tab argument and indexes both
                // mainTitleArray and fragments.
                val selectedTabPosition = activity_carry_supply_tb.selectedTabPosition
                (titleView as TitleBackBtnCenterTvView).setTitleText(mainTitleArray[selectedTabPosition])
                transFormFragment(selectedTabPosition)
            }
        })
    }

    private val fragments = ArrayList<WqFragmentLazy>()
    private var curShowFragment: WqFragmentLazy? = null
    // Returns early when the page is already visible, so reselecting a tab does nothing. For
    // example, with bike showing and tab 1 chosen, bike is hidden, battery is added to the
    // container, and curShowFragment becomes battery. Going back to 0 hides battery and shows
    // bike, which is already added.
    private fun transFormFragment(showPosition: Int) {
        val fragment = fragments[showPosition]
        if (fragment == curShowFragment) return
        val trans = supportFragmentManager.beginTransaction()
        if (curShowFragment != null)
            trans.hide(curShowFragment)
        for (other in fragments)
            // Also hides any other added page, such as one the fragment manager restored as
            // visible, so only the target stays shown.
            if (other != fragment && other != curShowFragment && other.isAdded)
                trans.hide(other)
        if (fragment.isAdded)
            trans.show(fragment)
        else
            trans.add(R.id.activity_carry_supply_fl, fragment)
        trans.commit()
        curShowFragment = fragment
    }


    private fun setTabBottomLine(tabLayout: TabLayout, leftDip: Int, rightDip: Int) {
        val mode = tabLayout.tabMode
        // Scrollable tab layouts keep their own sizing; only fixed mode gets equal widths and
        // margins.
        if (mode == TabLayout.MODE_SCROLLABLE) return
        try {
            // Reads TabLayout's private field mTabStrip through reflection, expecting a
            // LinearLayout that holds one child view per tab.
            val tabStrip = tabLayout.javaClass.getDeclaredField("mTabStrip")
            tabStrip.isAccessible = true
            val llTab = tabStrip.get(tabLayout) as LinearLayout


            for (i in 0 until llTab.childCount) {
                val child = llTab.getChildAt(i)
                child.setPadding(0, 0, 0, 0)
                //设置TablayoutItem的weight，可以自动居中
                val params = LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                // A width of 0 with weight 1 gives every tab an equal share of the strip, with the
                // given margins inside it.
                params.leftMargin = leftDip
                params.rightMargin = rightDip
                child.layoutParams = params
                child.invalidate()
            }

        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The result goes to MangoPermissionUtil before the base activity handles it.
        MangoPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // The fragment manager runs the fragments' lifecycle callbacks as the activity tears
        // down; afterwards the list is emptied.
        super.onDestroy()
        fragments.clear()
    }
}
