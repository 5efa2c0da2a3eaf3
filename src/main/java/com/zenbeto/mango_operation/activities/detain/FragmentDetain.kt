/*
 * Hosts two tappable entries that open the stop area screen and the detain screen, starting each
 * by its class name through StartActivity. The inflated layout is cached in rootView and reused
 * whenever the view is created again. The click listeners are attached once the host activity is
 * created.
 */
package com.zenbeto.mango_operation.activities.detain

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango.core.activity.WqActivity
import com.zenbeto.mango.core.fragment.WqFragmentLazy
import com.zenbeto.mango.core.fragment.WqHandlerInFragment
import com.zenbeto.mango_operation.R

class FragmentDetain : WqFragmentLazy() {
    override fun onInitHandler(): Handler = WqHandlerInFragment(this)

    /**
     * Every message, whatever its code, only dismisses the host's dialog; the host must be a
     * WqActivity or the cast throws.
     */
    override fun wqHandlerMessage(msg: Message) {
        (activity as WqActivity).dismissDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (null == rootView)rootView = inflater.inflate(R.layout.layout_fragment_detain, container, false)
        return rootView
    }

    private var rootView: View? = null

    override fun onWqActivityCreated(savedInstanceState: Bundle?) {
        addListener()
    }

    private fun addListener(){
        requireView().findViewById<LinearLayout>(R.id.fragment_stop).setOnClickListener {
            StartActivity(this, "DetainStopActivity")
        }

        requireView().findViewById<LinearLayout>(R.id.fragment_detain_ky).setOnClickListener {
            StartActivity(this, "DetainActivity")
        }
    }
}
