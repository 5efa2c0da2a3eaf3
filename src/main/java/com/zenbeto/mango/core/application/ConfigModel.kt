/*
 * Fetches a remote configuration as raw JSON text through a Retrofit call, keeps it in memory, and
 * turns the entry stored under a given key into an Update. requestConfig must report ok before
 * getUpdate can return anything but an empty Update.
 */
package com.zenbeto.mango.core.application

import com.google.gson.Gson
import com.zenbeto.mango.core.bean.Update
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.MangoRetrofitHelper
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango.core.tryCatch
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class ConfigModel {
    private var call: Call<String>? = null
    private var config: String = ""

    fun requestConfig(wqCb: IWqCb) {
        val biz = MangoRetrofitHelper.create(Biz::class.java)!!
        call = biz.获取配置列表()
        call!!.enqueue(object : WqRetrofitCB<String>() {
            override fun success(response: Response<String>) {
                // Stored before ok() runs, so a callback that reads getUpdate right away sees the
                // new text.
                this@ConfigModel.config = iBStr(response.body())
                wqCb.ok()
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason,code)
            }

        })
    }

    @Throws(JSONException::class)
    fun getUpdate(key: String): Update {
        return if (config.isNotEmpty()) {
            // Text that is not a JSON object throws JSONException here, outside the fallback
            // below.
            val obj = JSONObject(config)

            // a missing or malformed entry for the key falls back to an empty Update
            tryCatch<Update>({
                Gson().fromJson<Update>(obj.get(key).toString(), Update::class.java!!)
            }, { Update() })!!
        } else {
            Update()
        }
    }
}
