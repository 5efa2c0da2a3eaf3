/*
 * Turns a Retrofit response body into T, picking a parsing mode from a "MangoConvert:..." entry in
 * the called method's @Headers annotation. convert first reads that mode from the annotations'
 * text, then either drops the body, parses it as plain JSON, returns it as a string, or unwraps a
 * Joker envelope whose body may be AES-decrypted with operation or client keys. For the operation
 * and client modes, unwrapping happens only when MangoSP reports the release or pre environment;
 * otherwise the text goes straight to adapter. Both adapter and adapterJoker come from the same
 * Gson.
 */
package com.zenbeto.mango.core.retrofit

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.zenbeto.mango.core.iBStr
import com.zenbeto.mango.core.tryCatch
import com.zenbeto.mango.core.application.Config
import com.zenbeto.mango.core.application.MangoSP
import com.zenbeto.mango.core.retrofit.bean.Joker
import com.wq.app.utils.AESUtil
import com.wq.app.utils.WqLog
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

/**
 * adapter builds the final T, while annotations are the Retrofit method annotations the mode is
 * searched in; with none, convert returns null.
 */
class MangoResponseBodyConverter<T>(gson: Gson, private val adapter: TypeAdapter<T>,private val annotations: Array<Annotation>?) : Converter<ResponseBody, T> {

    //json字符串的规定放在注释，然后根据前缀来选择解析。
    private val adapterJoker: TypeAdapter<Joker> = gson.getAdapter(TypeToken.get(Joker::class.java))

    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): T? {
        // 从 @Headers 注解中取出 MangoConvert 类型
        var type: String? = null
        // type stays null unless this scan assigns it, which sends convert to the else branch.
        tryCatch({
            type = annotations?.firstOrNull {
                // Matching relies on the annotation's toString text, not on its class.
                it.toString().trim().contains("retrofit2.http.Headers")
            }?.let {
                // Example: "@retrofit2.http.Headers(value=[MangoConvert:json, Accept: x])" is
                // stripped to "MangoConvert:json, Accept: x", split on commas, and the first piece
                // containing MangoConvert gives "MangoConvert:json".
                it.toString().trim().replace("@retrofit2.http.Headers(value=[", "").replace("])", "").split(",").firstOrNull { string -> string.contains("MangoConvert") }?.iBStr()?.trim()
            }
        })

        // The result must equal one of the exact strings below; any other value, or none, yields
        // null.
        return type.iBStr().let { result ->
            when (result) {
                "MangoConvert:nobody" -> {
                    // No body is wanted, so it is closed unread.
                    responseBody.close()
                    return null
                }
                "MangoConvert:joker_operation" -> {
                    // The body can be read only once, so text is kept for both the envelope parse
                    // and the fallback parse.
                    val text = responseBody.string()
                    //首先判断环境
                    if (MangoSP.getString(Config.NOW_ENVIRONMENT) == Config.ENVIRONMENT_RELEASE
                            || MangoSP.getString(Config.NOW_ENVIRONMENT) == Config.ENVIRONMENT_PRE) {
                        //这里要捕获异常，用trycatch实现了，所有判断调用异常都用这个，
                        val joker = tryCatch({
                            // The text is first read as a Joker envelope; the third lambda closes
                            // the body.
                            adapterJoker.fromJson(text)
                        }, {
                            null
                        }, {
                            responseBody.close()
                        })

                        if (joker != null) {
                            // isJoker marks an encrypted body, decrypted here with the operation
                            // key pair.
                            if (joker.isJoker) {
                                return tryCatch({
                                    val json = AESUtil.decrypt(Config.AES_PSD_DECRYPT_OPERATION, joker.body, Config.AES_VIV_DECRYPT_OPERATION)
                                    // Logs the decrypted JSON before parsing.
                                    WqLog.e(json)
                                    adapter.fromJson(json)
                                })

                            } else {
                                // An unencrypted envelope with no body means the whole text is the
                                // payload.
                                return if (joker.body == null) {
                                    adapter.fromJson(text)
                                } else {
                                    adapter.fromJson(joker.body)
                                }
                            }
                        } else {
                            return null
                        }
                    } else {
                        //这里要捕获异常，用trycatch实现了，所有判断调用异常都用这个，
                        val bodyKotlin = tryCatch({
                            // Outside release and pre, the text is parsed directly, with no
                            // envelope.
                            adapter.fromJson(text)
                        }, {
                            null
                        }, {
                            responseBody.close()
                        })
                        return bodyKotlin
                    }
                }
                "MangoConvert:string" -> {
                    //T是String时候
                    val text = responseBody.string()
                    //这里要捕获异常，用trycatch实现了，所有判断调用异常都用这个，
                    val joker = tryCatch({
                        // In string mode the envelope is parsed in every environment.
                        adapterJoker.fromJson(text)
                    }, {
                        null
                    }, {
                        responseBody.close()
                    })
                    if (joker != null) {
                        return if (joker.isJoker) {
                            tryCatch({
                                val json = AESUtil.decrypt(Config.AES_PSD_DECRYPT_CLIENT, joker.body, Config.AES_VIV_DECRYPT_CLIENT)
                                WqLog.e(json)
                                // The cast assumes T is String, as the comment above says.
                                json as T
                            })

                        } else {
                            if (joker.body == null) {
                                // With no envelope body, the raw text is returned as the string.
                                text as T
                            } else {
                                joker.body as T
                            }
                        }
                    } else {
                        return null
                    }
                }
                "MangoConvert:joker_client" -> {
                    // Same flow as joker_operation, but with the client key pair.
                    val text = responseBody.string()
                    //首先判断环境
                    if (MangoSP.getString(Config.NOW_ENVIRONMENT) == Config.ENVIRONMENT_RELEASE
                            || MangoSP.getString(Config.NOW_ENVIRONMENT) == Config.ENVIRONMENT_PRE) {
                        //这里要捕获异常，用trycatch实现了，所有判断调用异常都用这个，
                        val joker = tryCatch({
                            adapterJoker.fromJson(text)
                        }, {
                            null
                        }, {
                            responseBody.close()
                        })

                        if (joker != null) {
                            if (joker.isJoker) {
                                return tryCatch({
                                    // Client keys are used here, as in string mode.
                                    val json = AESUtil.decrypt(Config.AES_PSD_DECRYPT_CLIENT, joker.body, Config.AES_VIV_DECRYPT_CLIENT)
                                    WqLog.e(json)
                                    adapter.fromJson(json)
                                })

                            } else {
                                return if (joker.body == null) {
                                    adapter.fromJson(text)
                                } else {
                                    adapter.fromJson(joker.body)
                                }
                            }
                        } else {
                            return null
                        }

                    } else {
                        //这里要捕获异常，用trycatch实现了，所有判断调用异常都用这个，
                        val bodyKotlin = tryCatch({
                            adapter.fromJson(text)
                        }, {
                            null
                        }, {
                            responseBody.close()
                        })
                        return bodyKotlin
                    }
                }
                "MangoConvert:json" -> {
                    val text = responseBody.string()
                    val bodyKotlin = tryCatch({
                        // Plain JSON mode skips the envelope and parses the text with adapter.
                        adapter.fromJson(text)
                    }, {
                        null
                    }, {
                        responseBody.close()
                    })
                    return bodyKotlin
                }
                else -> return null
            }
        }
    }

}
