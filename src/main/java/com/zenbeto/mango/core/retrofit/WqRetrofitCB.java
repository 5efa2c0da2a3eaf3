package com.zenbeto.mango.core.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenbeto.mango.core.retrofit.bean.ErrorMsg;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the models: success(response) for a 2xx response, otherwise
 * fail(reason, code) with the "error" field of the error body (reworded as BaseObserver does) and
 * the HTTP code; a failed connection gives code 0. A cancelled call reports nothing. Results are
 * handed on on the main thread, as Retrofit does on a device.
 */
public abstract class WqRetrofitCB<T> implements Callback<T> {
    /**
     * Built when the class loads, so it needs the main looper, which an app process has.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void success(Response<T> response);

    public abstract void fail(String reason, int code);

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // Off the main thread, the response is handed to the main thread. Cancellation is checked
        // at delivery, so a call cancelled meanwhile reports nothing.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> {
                if (!call.isCanceled()) onResponse(call, response);
            });
            return;
        }
        if (response.isSuccessful()) {
            success(response);
            return;
        }
        String s = null;
        try {
            // A missing or unreadable error body, or one that is not JSON, leaves s null so the
            // generic message is used.
            ErrorMsg e = new Gson().fromJson(response.errorBody() == null ? null : response.errorBody().string(), ErrorMsg.class);
            s = e == null ? null : e.getError();
        } catch (Exception ignored) {
        }
        if (s == null || s.trim().isEmpty()) s = "服务器忙，请稍后再试";
        // These checks run in order, so later ones win. Text holding both "Forbidden" and
        // "expired" ends with the time-setting message.
        if (s.contains("Forbidden") || s.contains("Unauthorized")) s = "请先登录";
        if (s.contains("expired") || s.contains("signature")) s = "请检查系统时间设置";
        if (s.contains("Entity") && s.contains("locked")) s = "服务器忙，请稍后再试";
        // ASCII commas are replaced with full-width ones.
        fail(s.replace(",", "，"), response.code());
    }

    @Override
    public void onFailure(final Call<T> call, Throwable t) {
        if (call.isCanceled()) return;
        // Always posted, even from the main thread, so fail runs after this method returns; code 0
        // marks a failed connection.
        MAIN.post(() -> fail("网络连接异常请重试", 0));
    }
}
