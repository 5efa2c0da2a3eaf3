/*
 * Binds each OpStock.OpStockBean row of the fragment's task list and reloads tasks on
 * pull-to-refresh. A row shows its index, number, license, locate state and an optional bonus, and
 * tapping it opens bike details. Pressing the location button fades the list and moves the map to
 * the stock, and releasing it fades the list back. Each row's container is rebuilt with one view
 * per sub-task, in type order.
 */
package com.zenbeto.mango_operation.activities.bike

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.application.Constants
import com.zenbeto.mango.core.bean.Location
import com.zenbeto.mango.core.bean.NumberBean
import com.zenbeto.mango.core.bean.Task
import com.zenbeto.mango.core.getStr
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.ui.list.AutoRecycleListener
import com.zenbeto.mango.core.ui.list.AutoRecycleView
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.zenbeto.mango.core.util.AnimationUtil
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.AppTool
import com.zenbeto.mango_operation.bean.OpStock
import com.wq.app.utils.FormatUtils
import com.wq.app.utils.TimeUtil

class TaskListListener(private val fragment: FragmentTask) : AutoRecycleListener() {

    /**
     * Runs the base refresh handling first, then has the fragment request tasks again.
     */
    override fun onRefresh() {
        super.onRefresh()
        fragment.requestTasks()
    }

    override fun AutoAdapter(holder: WqViewHolder, it: Any, position: Int) {
        val task = it as OpStock.OpStockBean
        // The index is position + 1, so the first row reads "1"; a null number falls back to a new
        // NumberBean before custom or license is read.
        holder.setTextViewText(R.id.item_task_tv_index, (position + 1).toString())
                .setTextViewText(R.id.item_task_tv_number, iBStr((task.number ?: NumberBean()).custom))
                .setTextViewText(R.id.item_task_tv_number_license, "[${iBStr((task.number ?: NumberBean()).license)}]")
                .setTextViewText(R.id.item_task_tv_state, getStr(Constants.BK_LOCATE_MAP, task.locate))
                .setOnClickListener(R.id.item_task_list) {
                    StartActivity(fragment, "BikeDetailActivity?number=" + iBStr((task.number ?: NumberBean()).custom))
                }

        // The bonus line shows only when bonus is not the string "0"; because holders are reused,
        // the else branch clears and hides it so no earlier text remains.
        if (task.bonus != "0") {
            holder.setTextViewText(R.id.task_list_tv_bonus, "难寻车辆,找到奖励" + FormatUtils.getMoneyYuan2Point(task.bonus) + "元")
                    .setVisibility(R.id.task_list_tv_bonus, View.VISIBLE)
        } else
            holder.setTextViewText(R.id.task_list_tv_bonus, "").setVisibility(R.id.task_list_tv_bonus, View.GONE)

        with((holder.findView(R.id.item_task_btn_location) as TextView)) {
            // Returning false leaves each touch unconsumed, so the button still gets its normal
            // handling.
            setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        fragment.view!!.findViewById<AutoRecycleView>(R.id.task_list).startAnimation(AnimationUtil.AlphaMiss(100))
                        // A missing location falls back to [0.0, 0.0]; element 1 is used as
                        // latitude and element 0 as longitude, and the fragment's current zoom is
                        // kept.
                        val lngLat = nN((task.location ?: Location()).lngLat, arrayListOf(0.0, 0.0))
                        fragment.view!!.findViewById<TextureMapView>(R.id.task_map).map.animateCamera(
                                // lngLat 顺序为经度、纬度
                                CameraUpdateFactory.newLatLngZoom(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()), fragment.nowZoom))

                        // Animates only the markers whose stockId equals this row's _id.
                        fragment.getMarkersNearStocks().filter { it.stockId == iBStr(task._id) }.forEach {
                            it.marker!!.startAnimation()
                        }
                    }
                    // Moves are ignored, so dragging does not flash the list; up, cancel and any
                    // other action restore it.
                    MotionEvent.ACTION_MOVE -> {
                    }
                    else -> fragment.view!!.findViewById<AutoRecycleView>(R.id.task_list).startAnimation(AnimationUtil.AlphaShow(100))
                }
                false
            }
        }

        val container = holder.findView(R.id.item_task_list_lin_container) as LinearLayout
        // Clears views added for an earlier item bound to this reused holder.
        container.removeAllViews()

        // The list is sorted as a copy, so task.taskList keeps its own order.
        val tasks = nN(task.taskList).toMutableList()
        if (tasks.size > 1) {
            // 按任务类型顺序降序排列
            tasks.sortByDescending { Constants.BK_TASK_TYPE_MAP.order(it.code) }
        }

        for (task2 in tasks) {
            val itemView = fragment.activity!!.layoutInflater.inflate(R.layout.layout_task_item, container, false)
            itemView.findViewById<TextView>(R.id.layout_task_item_tv_1).text = getStr(Constants.BK_TASK_TYPE_MAP, task2.code)

            // Takes the first original task with the same code, so when codes repeat, every copy
            // shows that first task's issuedAt.
            val tmp : Task = nN(task.taskList).firstOrNull { it.code == task2.code } ?: Task()
            // An empty issuedAt shows "---"; otherwise the time from issuedAt to now goes through
            // AppTool.getDayHourMinute.
            if (iBStr(tmp.issuedAt).isEmpty()) itemView.findViewById<TextView>(R.id.layout_task_item_tv_2).text = "---"
            else itemView.findViewById<TextView>(R.id.layout_task_item_tv_2).text = AppTool.getDayHourMinute(System.currentTimeMillis() - TimeUtil.StringToLong_1(iBStr(tmp.issuedAt)))

            container.addView(itemView)
        }
    }

}
