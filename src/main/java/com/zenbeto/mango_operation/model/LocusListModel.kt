/*
 * Loads four kinds of patrol tracks from the server through MangoRetrofit and turns each into
 * lists of map paths for the caller. Each request method keeps its Call so clearRequest can cancel
 * it. On success it clears its target list and usually hands the raw point segments to
 * transferData, which converts them on one background thread and then calls ok. The current and
 * last track requests also record end points, the bound box and the working flag; the getters
 * return defaults for these until a response sets them. A list is complete only once ok has been
 * called, because the pool thread fills it.
 */
package com.zenbeto.mango_operation.model

import android.text.TextUtils
import com.amap.api.maps.model.LatLng
import com.zenbeto.mango.auth.helper.AccountHelper
import com.zenbeto.mango.core.nN
import com.zenbeto.mango.core.retrofit.IWqCb
import com.zenbeto.mango.core.retrofit.WqRetrofitCB
import com.zenbeto.mango_operation.bean.CurLocusBean
import com.zenbeto.mango_operation.bean.LastLocusBean
import com.zenbeto.mango_operation.bean.LocusPoint
import com.zenbeto.mango_operation.biz.MangoRetrofit
import com.zenbeto.mango_operation.imodel.ILocusList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import retrofit2.Call
import retrofit2.Response

class LocusListModel : ILocusList {
    /**
     * Held so clearRequest can cancel the request while it is in flight; each new request replaces
     * the reference.
     */
    private var historyLocusCall: Call<List<List<LocusPoint>>>? = null

    /**
     * 历史巡检轨迹
     */
    override fun requestHistoryLocus(wqCb: IWqCb) {
        historyLocusCall = MangoRetrofit.API.下班时获取上一次订单的巡检轨迹()
        historyLocusCall!!.enqueue(object : WqRetrofitCB<List<List<LocusPoint>>>() {
            override fun success(response: Response<List<List<LocusPoint>>>) {
                // The list is cleared before conversion, so a caller holding this same list
                // instance sees the old paths vanish and the new ones appear as the pool thread
                // adds them.
                historyLocus.clear()
                transferData(wqCb, response.body().nN(), historyLocus)
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    private var historyLocusList: MutableList<List<LatLng>>? = null
    /**
     * Created on first read and never replaced, so every read returns the same list; the requests
     * clear and refill it in place.
     */
    override val historyLocus: MutableList<List<LatLng>>
        get() {
            if (null == historyLocusList) {
                historyLocusList = ArrayList()
            }
            return historyLocusList!!
        }

    private var currentLocusCall: Call<CurLocusBean>? = null

    override fun requestCurrentLocus(wqCb: IWqCb) {
        currentLocusCall = MangoRetrofit.API.获取当前进行中的订单的历史巡检轨迹()
        currentLocusCall!!.enqueue(object : WqRetrofitCB<CurLocusBean>() {
            override fun success(response: Response<CurLocusBean>) {
                currentLocus.clear()
                // A null body is replaced by a fresh CurLocusBean made by reflection, so box and
                // paths come from its defaults. boxValue is stored first so that the box getter on
                // the next line reads this response's value.
                boxValue = (response.body() ?: CurLocusBean::class.java.newInstance()).box
                // With no box the method reports failure with code 120 and returns before reading
                // the paths, leaving currentLocus empty and currentLastPoint at its previous
                // value.
                if (TextUtils.isEmpty(box)) {
                    wqCb.bad("当前没有绑定盒子", 120)
                    return
                }
                val data = (response.body() ?: CurLocusBean::class.java.newInstance()).paths
                val nullSafeList = data.nN()
                // A response of [] or [[]] counts as no order in progress; [[], [p]] passes
                // because it has two segments.
                if (nullSafeList.isEmpty() || (1 == nullSafeList.size && 0 == nullSafeList[0].size)) {
                    //当前没有进行中的订单
                    wqCb.bad("当前没有进行中的订单", 120)
                    return
                }
                // The last point is taken from the last segment that has points, so empty
                // segments among two or more are passed over.
                val lastPoints: List<LocusPoint> = nullSafeList.lastOrNull { it.isNotEmpty() }.nN()
                //当前轨迹的最后一个坐标点
                currentLastPoint = lastPoints.lastOrNull()
                transferData(wqCb, nullSafeList, currentLocus)
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    private var currentLocusList: MutableList<List<LatLng>>? = null
    override val currentLocus: MutableList<List<LatLng>>
        get() {
            if (null == currentLocusList) {
                currentLocusList = ArrayList()
            }
            return currentLocusList!!
        }

    private var currentLastPoint: LocusPoint? = null
    /**
     * Falls back to an empty LocusPoint, cached in the field, when no current track has set a last
     * point, so callers always get a non-null point.
     */
    override val currentLocusLastPoint: LocusPoint
        get() {
            if (null == currentLastPoint) {
                currentLastPoint = LocusPoint()
            }
            return currentLastPoint!!
        }

    private var lastLocusCall: Call<LastLocusBean>? = null

    /**
     * The box argument is sent to the server and is separate from the box property, which only
     * requestCurrentLocus sets.
     */
    override fun requestLastLocus(wqCb: IWqCb, startTime: Long, endTime: Long, box: String) {
        lastLocusCall =
            MangoRetrofit.API.获取带有GPS信息的轨迹(startTime, endTime, box)
        lastLocusCall!!.enqueue(object : WqRetrofitCB<LastLocusBean>() {
            override fun success(response: Response<LastLocusBean>) {
                lastLocus.clear()
                // Overwrites the cached working flag with this response's value, so isWorking
                // returns it instead of the account value from here on.
                working = (response.body() ?: LastLocusBean::class.java.newInstance()).isWorking
                val result: List<List<LocusPoint>> =
                    (response.body()
                        ?: LastLocusBean::class.java.newInstance()).points.nN()
                // Same [] or [[]] test as the current track, reported here as a refresh failure
                // with code 120; lastFirstPoint and lastLastPoint keep their previous values.
                if (result.isEmpty() || (1 == result.size && 0 == result[0].size)) {
                    wqCb.bad("刷新路线失败", 120)
                    return
                }
                // First point of the first segment and last point of the last segment that have
                // points mark the two ends of the whole route.
                lastFirstPoint = result.firstOrNull { it.isNotEmpty() }.nN().firstOrNull()
                // For segments [[], [a, b], [c], []], lastFirstPoint above becomes a and
                // lastLastPoint below becomes c.
                val lastPoints: List<LocusPoint> =
                    result.lastOrNull { it.isNotEmpty() }.nN()
                lastLastPoint = lastPoints.lastOrNull()
                transferData(wqCb, result, lastLocus)
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    /**
     * Null until a last-track response sets it. The getter then copies AccountHelper.isWorking
     * once and caches it, so later account changes are not seen until requestLastLocus overwrites
     * the field.
     */
    private var working: Boolean? = null
    override val isWorking: Boolean
        get() {
            if (null == working) {
                working = AccountHelper.isWorking
            }
            return working!!
        }

    private var lastLocusList: MutableList<List<LatLng>>? = null

    override val lastLocus: MutableList<List<LatLng>>
        get() {
            if (null == lastLocusList) {
                lastLocusList = ArrayList()
            }
            return lastLocusList!!
        }

    private var lastFirstPoint: LocusPoint? = null
    override val lastLocusFirstPoint: LocusPoint
        get() {
            if (null == lastFirstPoint) {
                lastFirstPoint = LocusPoint()
            }
            return lastFirstPoint!!
        }

    private var lastLastPoint: LocusPoint? = null

    override val lastLocusLastPoint: LocusPoint
        get() {
            if (null == lastLastPoint) {
                lastLastPoint = LocusPoint()
            }
            return lastLastPoint!!
        }

    private var finalLocusCall: Call<List<List<LocusPoint>>>? = null

    override fun requestFinalPath(wqCb: IWqCb, startTime: Long) {
        finalLocusCall = MangoRetrofit.API.下班时获取上一次完成的订单的最后一次巡检轨迹(startTime)
        finalLocusCall!!.enqueue(object : WqRetrofitCB<List<List<LocusPoint>>>() {
            override fun success(response: Response<List<List<LocusPoint>>>) {
                finalPath.clear()
                transferData(wqCb, response.body().nN(), finalPath)
            }

            override fun fail(reason: String, code: Int) {
                wqCb.bad(reason, code)
            }
        })
    }

    private var finalLocusList: MutableList<List<LatLng>>? = null
    override val finalPath: MutableList<List<LatLng>>
        get() {
            if (null == finalLocusList) {
                finalLocusList = ArrayList()
            }
            return finalLocusList!!
        }

    private var singleThreadPool: ScheduledExecutorService? = null
    /**
     * One single-thread executor runs every transferData job, so conversions run one at a time in
     * submission order. It is rebuilt on the next access after clearRequest shuts it down.
     */
    private val threadPool: ScheduledExecutorService
        get() {
            if (null == singleThreadPool) {
                singleThreadPool = Executors.newSingleThreadScheduledExecutor()
            }
            return singleThreadPool!!
        }
    /**
     * Empty until a current-track response carries a box; that empty value is what makes
     * requestCurrentLocus report the missing box.
     */
    private var boxValue: String = ""
    override val box: String
        get() = boxValue

    /**
     * Cancels every request that is still live and drops the references. It then stops the pool,
     * which discards conversions still queued, so their ok never fires.
     */
    override fun clearRequest() {
        if (null != historyLocusCall && !historyLocusCall!!.isCanceled) {
            historyLocusCall!!.cancel()
        }
        historyLocusCall = null
        if (null != currentLocusCall && !currentLocusCall!!.isCanceled) {
            currentLocusCall!!.cancel()
        }
        currentLocusCall = null
        if (null != lastLocusCall && !lastLocusCall!!.isCanceled) {
            lastLocusCall!!.cancel()
        }
        lastLocusCall = null
        if (null != finalLocusCall && !finalLocusCall!!.isCanceled) {
            finalLocusCall!!.cancel()
        }
        finalLocusCall = null
        // The backing field is checked first so that reading threadPool does not create a pool
        // only to shut it down; nulling it lets the next conversion start a fresh one.
        if (null != singleThreadPool && !threadPool.isShutdown
        ) {
            threadPool.shutdownNow()
            singleThreadPool = null
        }
    }

    /**
     * Converts each segment of points into one LatLng path appended to resultList, then signals
     * ok. Callers clear resultList beforehand, so it ends up holding only this response.
     */
    private fun transferData(
        wqCb: IWqCb,
        sourceList: List<List<LocusPoint>>,
        resultList: MutableList<List<LatLng>>
    ) {
        // Nothing to convert for [] or [[]], so ok is called at once on the calling thread and
        // resultList stays empty.
        if (sourceList.isEmpty() || 1 == sourceList.size && 0 == sourceList[0].size) {
            wqCb.ok()
        } else {
            // Runs on the pool thread, so resultList is filled and ok is called off the thread
            // that delivered the response.
            threadPool.execute {
                for (points in sourceList) {
                    val mPath: MutableList<LatLng> = ArrayList()
                    for (point in points) {
                        // A point without gps gets a default GPS object, and nN turns a null pair
                        // into a non-null list; a point without both values is left out.
                        val gps = point.gps ?: LocusPoint.GPS::class.java.newInstance()
                        val gpsLngLat = gps.gpsLngLat.nN()
                        if (gpsLngLat.size < 2) continue
                        // The pair is ordered longitude then latitude, so index 1 becomes the
                        // latitude: [116.4, 39.9] gives LatLng(39.9, 116.4).
                        val locEncLatLng = LatLng(
                            gpsLngLat[1],
                            gpsLngLat[0],
                            false
                        )
                        mPath.add(locEncLatLng)
                    }
                    // A segment whose points all lack coordinates still adds an empty path,
                    // keeping one path per source segment.
                    resultList.add(mPath)
                }
                sourceList.toMutableList().clear()
                wqCb.ok()
            }
        }
    }
}
