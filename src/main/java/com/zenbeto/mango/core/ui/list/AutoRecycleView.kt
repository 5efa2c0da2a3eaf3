/*
 * A FrameLayout that inflates a pull-to-refresh list, reads its item layout and switches from XML
 * attributes, and passes item binding, refresh, load-more and empty events to one listener. The
 * constructor reads attributes before building views, so the adapter and refresh control see those
 * values. Callers deliver results through refreshNotify, which replaces the list, or loadNotify,
 * which appends to it; both stop the spinner. Seterror shows the failure panel instead. getData
 * and getAdapter create their objects on first use and keep them, and the adapter is constructed
 * with the list getData returns.
 */
package com.zenbeto.mango.core.ui.list

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.R
import com.zenbeto.mango.core.ui.list.recyclerview.WqRecyclerViewAdapter
import com.zenbeto.mango.core.ui.list.recyclerview.WqViewHolder
import com.wq.app.utils.WqLog

import kotlin.jvm.JvmOverloads

class AutoRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts from the loadEnable attribute and can be changed by LoadMoreEnable. The scroll
     * listener checks it on every idle stop, so a change takes effect at the next stop.
     */
    private var loadMore = false
    //是否启用下拉刷新
    private var refreshEnable = true
    private var listener: AutoRecycleListener? = null


    /**
     * Resource id from item_layout, or 0 when absent. It must be set before getAdapter first runs,
     * which the init order ensures.
     */
    private var adaoterLayout: Int? = null
    private var adapter: AutoAdapter? = null
    private var datas: MutableList<Any>? = null
    /**
     * When false, refreshNotify never shows the empty panel.
     */
    private var showError: Boolean = true
    private var tv_default: String = ""


    /**
     * initAttrs must run first, because initRecycle reads refreshEnable, adaoterLayout and
     * tv_default.
     */
    init {
        initAttrs(attrs)
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.auto_recycleview, this)
        initRecycle()
    }

    @SuppressLint("ResourceAsColor")
    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycle).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycle).adapter = getAdapter()
        findViewById<SwipeRefreshLayout>(R.id.refresh).isEnabled = refreshEnable
        findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeColors(R.color.colorPrimaryEnd)
        // This only forwards the pull to the listener. The spinner stays on until refreshNotify,
        // loadNotify, Seterror or isloading(false) turns it off.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            listener?.onRefresh()
        }

        if (tv_default != null) {
            findViewById<TextView>(R.id.error_tv).text = tv_default
        }

        findViewById<RecyclerView>(R.id.recycle).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                val totalItemCount = getAdapter().getItemCount()    //总条数
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition() //屏幕显示最后一条
                val visibleItemCount = recyclerView.getChildCount()    //屏幕显示条数
                // Load-more fires only when the list is longer than the rows on screen, scrolling
                // has stopped on the last position, and loading is enabled. For example, with 10
                // items and 6 rows shown, stopping on position 9 calls onLoadMore. With 4 items
                // and 4 rows shown, nothing happens.
                if (visibleItemCount < getData().size) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {//已经停止滑动
                        if (lastVisiblePosition == totalItemCount - 1) {//已经到底部
                            if (visibleItemCount > 0) {//屏幕总数必须大于0
                                if (loadMore && getData().size > 0) {//启用上啦加载
                                    // The refresh spinner doubles as the load-more indicator.
                                    findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
                                    listener?.onLoadMore()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun getAdapter(): AutoAdapter {
        if (adapter == null) {
            adapter = AutoAdapter(getData(), adaoterLayout!!);
        }

        return adapter!!
    }

    fun getData(): MutableList<Any> {
        if (null == datas) {
            datas = ArrayList()
        }
        return datas!!
    }

    /**
     * An empty batch shows a toast and leaves the list unchanged. Otherwise the batch is appended
     * and every row is redrawn.
     */
    fun loadNotify(data: List<Any>) {
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        if (data.isEmpty()) {
            Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show()
        } else {
            getData().addAll(data)
            getAdapter().notifyDataSetChanged()
        }
    }

    /**
     * The empty panel appears only when the new data and the current list are both empty and
     * showError is true. In every other case the list is replaced. For example, an empty result
     * while 5 items are shown clears the list and hides the panel.
     */
    fun refreshNotify(data: List<Any>) {
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        if (data.isEmpty() && getData().isEmpty() && showError) {
            findViewById<ImageView>(R.id.error_img).setBackgroundResource(R.drawable.icon_empty)
            findViewById<TextView>(R.id.error_tv).text = "暂无数据"
            // The listener runs after the text is set, so it can override that text.
            listener?.onEmpty(findViewById<TextView>(R.id.error_tv))
            findViewById<LinearLayout>(R.id.ll_empty).visibility = VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = GONE
            getData().clear()
            datas!!.addAll(data)
            getAdapter().notifyDataSetChanged()
        }
    }

    fun autoNotify() {
        getAdapter().notifyDataSetChanged()
    }

    /**
     * Existing data is kept. The click handler replaces any earlier one set on error_tv.
     */
    fun Seterror(error: String = "", click: () -> Unit = {}) {
        WqLog.e(error)
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        findViewById<LinearLayout>(R.id.ll_empty).visibility = VISIBLE
        findViewById<ImageView>(R.id.error_img).setBackgroundResource(R.drawable.icon_empty)
        findViewById<TextView>(R.id.error_tv).text = "加载失败" + (if (error.isEmpty()) "" else ",${error}")
        findViewById<TextView>(R.id.error_tv).setOnClickListener { click.invoke() }
    }


    fun setAutoListener(listener: AutoRecycleListener) {
        this.listener = listener
    }

    fun LoadMoreEnable(loadMore: Boolean) {
        this.loadMore = loadMore
    }

    /**
     * Sets the spinner directly, for example to show loading before the first result arrives.
     */
    fun isloading(b: Boolean) {
        if (findViewById<RecyclerView>(R.id.recycle) != null) {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = b
        }
    }


    private fun initAttrs(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AutoRecycleView)
        ta.getInt(R.styleable.AutoRecycleView_LayoutManager, 0)
        adaoterLayout = ta.getResourceId(R.styleable.AutoRecycleView_item_layout, 0)
        loadMore = ta.getBoolean(R.styleable.AutoRecycleView_loadEnable, false)
        refreshEnable = ta.getBoolean(R.styleable.AutoRecycleView_refreshEnable, true)
        showError = ta.getBoolean(R.styleable.AutoRecycleView_showError, true)
        tryCatch {
            tv_default = ta.getString(R.styleable.AutoRecycleView_default_text)
        }
        ta.recycle()
    }

    /**
     * Binding is delegated to the listener, so with no listener set, the rows stay unbound.
     */
    private inner class AutoAdapter(ds: MutableList<Any>, lt: Int) : WqRecyclerViewAdapter<Any>(ds, lt) {
        override fun bindDataToItemView(holder: WqViewHolder, bean: Any, position: Int) {
            listener?.AutoAdapter(holder, bean, position)
        }

    }
}
