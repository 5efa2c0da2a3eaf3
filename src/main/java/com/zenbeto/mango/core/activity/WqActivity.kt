/*
 * Base activity that wraps every screen in a shared root layout. The root holds an optional title
 * view, the subclass content, and error and loading overlays that are created only when first
 * needed, and it switches between them with short alpha fades. onCreate builds the root, adds the
 * title and the content, installs the root, gets the subclass handler and only then calls
 * onWQCreate, so subclasses start with views and handler ready. The set…View methods hide the
 * other states before fading one in. The send… helpers post Messages to the handler with a Bundle
 * under the keys "msg", "code" and "wait".
 */
package com.zenbeto.mango.core.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.zenbeto.mango.core.R
import com.zenbeto.mango.core.application.AppManager
import com.zenbeto.mango.core.application.BaseApp
import com.zenbeto.mango.core.clearToast

/**
 * 基类Activity
 */
abstract class WqActivity : RxAppCompatActivity() {

    /**
     * 加载视图，错误视图，正文，根视图
     */
    private var errorView: View? = null
    /**
     * Inflated from the mContentView() layout and kept inside base_root_lin; cleared in onDestroy.
     */
    private var mContentView: View? = null
    /**
     * Overlay inflated on the first showWqDialog call; it is added to the root layout itself, not
     * to base_root_lin.
     */
    var mLoadingView: View? = null
    var titleView: View? = null
    var mBaseLayout: RelativeLayout? = null
    /**
     * 动画
     */
    private var animationLoadingOut: AlphaAnimation? = null
    private var animationErrorIn: AlphaAnimation? = null
    private var animationContentIn: AlphaAnimation? = null

    /**
     * Y轴边距
     */
    private var marginLayoutParams: MarginLayoutParams? = null

    /**
     * Set from onInitHandler in onCreate; every send helper posts to it and silently drops the
     * message while it is null.
     */
    var mHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val baseApp = application as BaseApp
        baseApp.initModeChange()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Inflated without a parent; it becomes the window content only at setContentView below,
        // after the title and the body have been added.
        mBaseLayout = layoutInflater.inflate(R.layout.core_layout_root, null, false) as RelativeLayout
        // A View result is added as is, and an Int is inflated as a layout resource using the root
        // for its params. Any other type, or null, adds no title.
        mToolBarLayout()?.let {
            when (it) {
                is View -> {
                    titleView = it
                    (mBaseLayout!!.findViewById(R.id.base_root_lin) as ViewGroup).addView(titleView)
                }
                is Int -> {
                    titleView = layoutInflater.inflate(it, mBaseLayout, false)
                    (mBaseLayout!!.findViewById(R.id.base_root_lin) as ViewGroup).addView(titleView)
                }
                else -> {
                }
            }
        }
        // Runs before setContentView so the body is already in base_root_lin when the root is
        // installed, and after the title so the title comes first in that container.
        initContentView()
        setContentView(mBaseLayout)
        // Set before onWQCreate so the subclass can already send messages during its own setup.
        mHandler = onInitHandler()
        onWQCreate(savedInstanceState)
        AppManager.addActivity(this)
    }

    /**
     * 绘制顶部title
     *
     * @return 返回view | layout
     */
    protected abstract fun mToolBarLayout(): Any?

    protected abstract fun mContentView(): Int

    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    override fun finish() {
        // peekDecorView returns null if the decor was never created; in that case there is no
        // window token and hiding the keyboard is skipped.
        val view = window.peekDecorView()
        if (null != view) {
            val service = getSystemService(Context.INPUT_METHOD_SERVICE)
            (service as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearToast()
        // A null token removes every pending message and callback; dropping the handler afterwards
        // makes later send calls do nothing.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        /**
         * 动画
         */
        animationLoadingOut?.cancel()
        animationContentIn?.cancel()
        animationErrorIn?.cancel()
        /**
         * titleView
         */
        titleView?.clearAnimation()
        errorView?.clearAnimation()
        mContentView?.clearAnimation()
        mLoadingView?.clearAnimation()
        animationLoadingOut = null
        animationContentIn = null
        animationErrorIn = null
        titleView = null
        errorView = null
        mContentView = null
        mLoadingView = null
        mBaseLayout = null
        Glide.get(this).clearMemory()
        AppManager.removeActivity(this)
    }

    /**
     * 初始化加载视图
     */
    private fun initLoadingView() {
        // The let returns false, which is non-null, so the elvis branch runs only while
        // mLoadingView is still null; the view is therefore inflated and added only once, and the
        // same pattern guards the error and content views.
        mLoadingView?.let { false } ?: mBaseLayout?.let {
            mLoadingView = layoutInflater.inflate(R.layout.core_layout_waiting, mBaseLayout, false)
            // Built once from the loading view's own params and then reused; width and height are
            // forced to match parent, and the top margin comes from R.dimen.height_42, truncated
            // to whole pixels.
            if (null == marginLayoutParams) {
                marginLayoutParams = MarginLayoutParams(mLoadingView!!.layoutParams)
            }
            marginLayoutParams!!.width = MarginLayoutParams.MATCH_PARENT
            marginLayoutParams!!.height = MarginLayoutParams.MATCH_PARENT
            marginLayoutParams!!.topMargin = resources.getDimension(R.dimen.height_42).toInt()
            it.addView(mLoadingView, RelativeLayout.LayoutParams(marginLayoutParams))
            mLoadingView?.visibility = View.VISIBLE
        }
    }

    /**
     * 初始化错误视图
     */
    private fun initErrorView() {
        errorView?.let { false } ?: mBaseLayout?.let {
            errorView = layoutInflater.inflate(R.layout.core_layout_error, it, false)
            (it.findViewById(R.id.base_root_lin) as ViewGroup).addView(errorView, ViewGroup.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT))
            // Starts GONE so it stays hidden until startAnimationIn fades it in.
            errorView?.visibility = View.GONE
        }
    }

    /**
     * 初始化正文视图
     */
    private fun initContentView() {
        mContentView?.let { false } ?: mBaseLayout?.let {
            mContentView = layoutInflater.inflate(mContentView(), it, false)
            (it.findViewById(R.id.base_root_lin) as ViewGroup).addView(mContentView, ViewGroup.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT))
        }
    }

    /**
     * 隐藏加载视图
     */
    private fun hideLoadingView() {
        mLoadingView?.let {
            it.clearAnimation()
            // Only the loading overlay fades out; the error and content views are hidden at once.
            startAnimationOut(it, animationLoadingOut)
        }
    }

    /**
     * 隐藏错误视图
     */
    private fun hideErrorView() {
        errorView?.let {
            it.clearAnimation()
            it.visibility = View.GONE
        }
    }

    /**
     * 隐藏正文视图
     */
    private fun hideContentView() {
        mContentView?.let {
            it.clearAnimation()
            it.visibility = View.GONE
        }
    }

    /**
     * 抽象基类函数
     */
    protected abstract fun onWQCreate(savedInstanceState: Bundle?)

    abstract fun wqHandlerMessage(msg: Message)

    protected abstract fun onInitHandler(): Handler?

    /**
     * 设置加载视图
     *
     * @param loadingStr 加载文本
     */
    protected fun setLoadingView(loadingStr: String = "") {
        hideErrorView()
        hideContentView()
        showWqDialog(loadingStr)
    }

    /**
     * 设置错误视图
     */
    protected fun setErrorView() {
        hideLoadingView()
        hideContentView()
        initErrorView()
        // initErrorView has set errorView here as long as mBaseLayout is non-null, that is after
        // onCreate and before onDestroy.
        startAnimationIn(errorView!!, animationErrorIn)
    }

    /**
     * 设置错误视图
     *
     * @param text 显示文本
     */
    protected fun setErrorView(text: String) {
        hideLoadingView()
        hideContentView()
        initErrorView()
        // setErrorText does nothing while errorView is null, so the view has to be created first.
        setErrorText(text)
        startAnimationIn(errorView!!, animationErrorIn)
    }

    /**
     * 设置正文视图
     */
    protected fun setContentView() {
        // This no-argument overload is separate from the framework setContentView(View) used in
        // onCreate.
        hideErrorView()
        hideLoadingView()
        initContentView()
        startAnimationIn(mContentView!!, animationContentIn)
    }

    /**
     * 设置文本
     *
     * @param text 文本
     */
    fun setErrorText(text: String): WqActivity {
        // Returns the activity so calls can be chained; it is a no-op until the error view exists.
        errorView?.let { (it.findViewById(R.id.base_error_tv) as TextView).text = text }
        return this
    }

    /**
     * 渐显
     */
    private fun startAnimationIn(view: View, animation: AlphaAnimation?) {
        // A view that is already VISIBLE is left untouched, so repeated calls do not restart the
        // fade. Otherwise it is marked INVISIBLE, faded from alpha 0 to 1 over 130 ms, and set
        // VISIBLE when the animation ends. When no animation is passed, a new one is built on
        // every call.
        if (View.VISIBLE != view.visibility) {
            view.visibility = View.INVISIBLE
            val anim = animation ?: AlphaAnimation(0f, 1f).apply {
                duration = 130
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }
                })
            }
            view.startAnimation(anim)
        }
    }

    /**
     * 渐隐
     */
    private fun startAnimationOut(view: View, animation: AlphaAnimation?) {
        // A GONE view is skipped. Otherwise it turns INVISIBLE at once, and the fade from 1 to 0
        // waits 200 ms and then runs for 100 ms. It is set GONE at the end, about 300 ms after the
        // call.
        if (View.GONE != view.visibility) {
            view.visibility = View.INVISIBLE
            val anim = animation ?: AlphaAnimation(1f, 0f).apply {
                duration = 100
                startOffset = 200
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }
                })
            }
            view.startAnimation(anim)
        }
    }

    /**
     * 设置错误界面监听
     */
    protected fun setErrorClickListener(listener: View.OnClickListener) {
        // The listener is attached only when the error view exists, so this takes effect only
        // after a setErrorView call.
        errorView?.setOnClickListener(listener)
    }


    /**
     * 关闭加载视图
     */
    fun dismissDialog() {
        mLoadingView?.let {
            startAnimationOut(it, animationLoadingOut)
        }
    }

    /**
     * 加载视图
     */
    fun showWqDialog(loadingStr: String = "") {

        // Later calls only make the existing overlay visible again. The text is set only when the
        // overlay is first created, so a new loadingStr is ignored after that, and an empty one
        // falls back to the default text.
        mLoadingView?.let {
            if (View.VISIBLE != it.visibility)
                it.visibility = View.VISIBLE
        } ?: let {
            initLoadingView()
            // The lookup searches the activity's whole view tree, which now contains the loading
            // overlay added to the root.
            val text = findViewById<TextView>(R.id.loading_tv)
            text.text = if (loadingStr.isNotEmpty())
                loadingStr
            else
                "正在加载中..."
        }
    }

    /**
     * 消息
     *
     * @param what 消息
     */
    fun sendMsg(what: Int) {
        // Each sendMsg overload puts a "msg" string in the data Bundle, empty here, so a handler
        // can read that key in every case.
        val msg = Message()
        msg.what = what
        val b = Bundle()
        b.putString("msg", "")
        msg.data = b
        mHandler?.sendMessage(msg)
    }

    /**
     * 消息
     *
     * @param what 消息
     * @param msg  msg
     */
    fun sendMsg(what: Int, msg: String?) {
        val msg1 = Message()
        msg1.what = what
        val b = Bundle()
        b.putString("msg", msg)
        msg1.data = b
        mHandler?.sendMessage(msg1)
    }

    /**
     * 消息
     *
     * @param what 消息
     * @param msg  msg
     */
    protected fun sendObj(what: Int, msg: Any) {
        val msg1 = Message()
        msg1.what = what
        // The payload goes into obj with no Bundle, so the handler gets no "msg", "code" or "wait"
        // keys for this message.
        msg1.obj = msg
        mHandler?.sendMessage(msg1)
    }

    /**
     * 发送
     *
     * @param what 消息
     * @param msg  msg
     * @param code 状态码
     */
    protected fun sendMsg(what: Int, msg: String?, code: Int) {
        val msg1 = Message()
        msg1.what = what
        val b = Bundle()
        b.putString("msg", msg)
        b.putInt("code", code)
        msg1.data = b
        mHandler?.sendMessage(msg1)
    }

    /**
     * 发送
     *
     * @param what 消息
     */
    protected fun sendMsgMulti(what: Int) {
        val msg1 = Message()
        msg1.what = what
        val b = Bundle()
        b.putString("msg", "")
        b.putInt("code", 0)
        // The Multi variants also set "wait" to true and use code 0 unless a code is passed.
        b.putBoolean("wait", true)
        msg1.data = b
        mHandler?.sendMessage(msg1)
    }

    /**
     * 发送
     *
     * @param what 消息
     * @param msg  msg
     */
    protected fun sendMsgMulti(what: Int, msg: String?) {
        val msg1 = Message()
        msg1.what = what
        val b = Bundle()
        b.putString("msg", msg)
        b.putInt("code", 0)
        b.putBoolean("wait", true)
        msg1.data = b
        mHandler?.sendMessage(msg1)
    }

    /**
     * 发送
     *
     * @param what 消息
     * @param msg  msg
     * @param code 状态码
     */
    fun sendMsgMulti(what: Int, msg: String?, code: Int) {
        val msg1 = Message()
        msg1.what = what
        val b = Bundle()
        b.putString("msg", msg)
        b.putInt("code", code)
        b.putBoolean("wait", true)
        msg1.data = b
        mHandler?.sendMessage(msg1)
    }
}
