/*
 * Declares the Retrofit service that the operations app calls for inspection orders, bikes,
 * batteries, parking lots, detention areas, city cases and traffic-light orders. Each method only
 * describes one HTTP request: its verb, path, query, path and body parameters, and the type its
 * response is read into. The caller builds every RequestBody or MultipartBody.Part and then runs
 * the returned Call. Every method also carries fixed MangoDomain, MangoSign and MangoConvert
 * header values, which differ between endpoints. Several endpoints come in pairs whose paths
 * differ only by a trailing /check or a final action segment.
 */
package com.zenbeto.mango_operation.biz

import com.google.gson.JsonObject
import com.zenbeto.mango.core.bean.BaseGetMany
import com.zenbeto.mango.core.bean.ImgUpLoad
import com.zenbeto.mango.core.bean.Region
import com.zenbeto.mango.core.retrofit.bean.NoBody
import com.zenbeto.mango_operation.bean.AndBean
import com.zenbeto.mango_operation.bean.BackFactoryAcountBean
import com.zenbeto.mango_operation.bean.BackLogBean
import com.zenbeto.mango_operation.bean.BatteryLost
import com.zenbeto.mango_operation.bean.BatteryOperation
import com.zenbeto.mango_operation.bean.Bike
import com.zenbeto.mango_operation.bean.BikeCheckResultBean
import com.zenbeto.mango_operation.bean.BikeMoreBean
import com.zenbeto.mango_operation.bean.BikeStockBrakeBean
import com.zenbeto.mango_operation.bean.CaseDetailBean
import com.zenbeto.mango_operation.bean.CaseListBean
import com.zenbeto.mango_operation.bean.CruxBean
import com.zenbeto.mango_operation.bean.CurLocusBean
import com.zenbeto.mango_operation.bean.DetainAreaDetailBean
import com.zenbeto.mango_operation.bean.DetainBean
import com.zenbeto.mango_operation.bean.DetainBeanTotal
import com.zenbeto.mango_operation.bean.DetainCheck
import com.zenbeto.mango_operation.bean.FindBikeLockBean
import com.zenbeto.mango_operation.bean.InspectInDay
import com.zenbeto.mango_operation.bean.LastLocusBean
import com.zenbeto.mango_operation.bean.LightBean
import com.zenbeto.mango_operation.bean.LightDetailBean
import com.zenbeto.mango_operation.bean.LightOrderBean
import com.zenbeto.mango_operation.bean.LightOrderDetailBean
import com.zenbeto.mango_operation.bean.LocusPoint
import com.zenbeto.mango_operation.bean.MyRegionBean
import com.zenbeto.mango_operation.bean.NearBrakeBean
import com.zenbeto.mango_operation.bean.NearPlaceStock
import com.zenbeto.mango_operation.bean.OnlineReason
import com.zenbeto.mango_operation.bean.OpStock
import com.zenbeto.mango_operation.bean.OperationBikeRecode
import com.zenbeto.mango_operation.bean.OperationLog
import com.zenbeto.mango_operation.bean.OperationOrder
import com.zenbeto.mango_operation.bean.OperationOrderBean
import com.zenbeto.mango_operation.bean.OperatorDaKa
import com.zenbeto.mango_operation.bean.OrderListBean
import com.zenbeto.mango_operation.bean.ParkingInfoBean
import com.zenbeto.mango_operation.bean.PlateBikeBean
import com.zenbeto.mango_operation.bean.PunchCarBean
import com.zenbeto.mango_operation.bean.RegionBean
import com.zenbeto.mango_operation.bean.RiderOrder
import com.zenbeto.mango_operation.bean.RoadNet
import com.zenbeto.mango_operation.bean.ScanCheckBean
import com.zenbeto.mango_operation.bean.StockAreaBean
import com.zenbeto.mango_operation.bean.StockAreaListBean
import com.zenbeto.mango_operation.bean.StockDamage
import com.zenbeto.mango_operation.bean.StockTypeBean
import com.zenbeto.mango_operation.bean.StockUpdatedBean
import com.zenbeto.mango_operation.bean.TaskAllBikeBean
import com.zenbeto.mango_operation.bean.TaskAllParkBean
import com.zenbeto.mango_operation.bean.backChargeMoneyBean
import com.zenbeto.mango_operation.body.BodyCommand

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface BizOperation {

    /** 获取巡检订单列表 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/inspectionOrder")
    fun 获取巡检订单列表(@Query("limit") limit: Int,
                  @Query("skip") skip: Int): Call<List<OperationOrderBean>>

    /**
     * GET with no parameters on operation/v3/ebike/battery. 更换电池 sends a PUT to the same path, so
     * the HTTP verb alone tells the two endpoints apart. The result is read as a list of
     * BatteryOperation.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/battery")
    fun 获取携带电池类表(): Call<List<BatteryOperation>>

    /** 摆车车辆列表 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/riderOrder/self")
    fun 获取摆车车辆列表(): Call<StockUpdatedBean>

    /**
     * The body is passed through exactly as the caller built it. The response is typed NoBody with
     * the nobody converter header, so the caller only learns whether the request succeeded.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/battery/lost")
    fun 报失电池(@Body body: RequestBody): Call<NoBody>

    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/battery/confirm/repair")
    fun 确认电池(@Body query: RequestBody): Call<NoBody>

    /**
     * Shares its headers and verb with 报失电池 and 确认电池. The three requests differ only in the last
     * segment of the path under operation/v3/ebike/battery.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/battery/unbind")
    fun 解绑电池(@Body body: RequestBody): Call<NoBody>

    /** 巡检总订单数据 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/inspectionOrder/{id}")
    fun 获取巡检订单详情(@Path("id") id: String): Call<OperationOrder>

    //获取当前用户所在的巡检区
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/account/operator/inspectionAreas")
    fun 获取当前巡检区(): Call<MyRegionBean>

    //根据中心点和半径获取周围区域（停车区）
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v1/operation/polygon/near")
    fun 获取周围区域(@Query("type") type: String,
                 @Query("center") center: String,
                 @Query("radius") radius: Long): Call<List<Region>>

    //获取周围所有需要摆放的车辆
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/near")
    fun 获取周围所有需要摆放的车辆(@Query("center") center: JSONArray): Call<List<NearPlaceStock>>

    //获取巡检区域内所有不整齐的车辆
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/irregularCar")
    fun 获取巡检区域内所有不整齐的车辆(): Call<List<NearPlaceStock>>

    /**
     * @Desc: 获取巡检订单摆车路线信息
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/roadNet")
    fun 获取巡检摆车路线信息(
        @Query("morningRoute") morningRoute: Boolean,
        @Query("afternoonRoute") afternoonRoute: Boolean
    ): Call<RoadNet>

    /**
     * @Desc: 获取当前进行中的订单的历史巡检轨迹
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/record/stockPoint/historyPointInCurrentInspectionOrder")
    fun 获取当前进行中的订单的历史巡检轨迹(): Call<CurLocusBean>

    //创建运营人员地理位置快照
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v2/record/operatorCapture")
    fun 创建运营人员地理位置快照(): Call<NoBody>

    /**
     * @Desc: 上班打卡
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/account/operator/backlogPoint/clockOn")
    fun 上班打卡(
        @Body body: RequestBody
    ): Call<NoBody>

    /**
     * @Desc: 下班打卡
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/account/operator/backlogPoint/clockOff")
    fun 下班打卡(
        @Body body: RequestBody
    ): Call<NoBody>

    /**
     * @Desc: 下班时获取上一次订单的巡检轨迹
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/record/stockPoint/lastInspectionOrder")
    fun 下班时获取上一次订单的巡检轨迹(): Call<List<List<LocusPoint>>>

    /**
     * @Desc: 下班时获取上次完成的最后一个订单的最后一次巡检轨迹（毫秒）
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/record/stockPoint/lastPathsInPrevInspectionOrder")
    fun 下班时获取上一次完成的订单的最后一次巡检轨迹(
        @Query("startTime") startTime: Long
    ): Call<List<List<LocusPoint>>>

    //获取巡检区域所有车的信息
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v4/ebike/stock/taskList")
    fun 获取任务车辆列表(@Query("style") style: String): Call<OpStock>

    /**
     * @Desc: 获取周围需要检查刹车的车辆
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/near/shouldCheck")
    fun 获取周围需要检查刹车的车辆(@Query("radius") number: Number = 500): Call<List<NearBrakeBean>>

    /**
     * Pages through one bike's brake-check records by stock id. skip and limit are Number, so
     * their toString() text is what gets sent. For example, skip = 40 and limit = 20 give
     * ?skip=40&limit=20, while a Double 20.0 would be sent as 20.0.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/{id}/brakeCheck")
    fun 获取当前车辆刹车检测记录(@Path("id") id: String,
                    @Query("skip") skip: Number,
                    @Query("limit") limit: Number): Call<List<BikeStockBrakeBean>>

    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/number/checkDisqualified")
    fun 刹车检测不合格(@Query("number") number: String): Call<NoBody>

    /**
     * Same shape as 刹车检测不合格 and differs only in the final segment, checkQualified. Both endpoints
     * take the bike number string and return nothing to parse.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/number/checkQualified")
    fun 刹车检测合格(@Query("number") number: String): Call<NoBody>

    /**
     * v1 path, unlike most stock endpoints here, which are v3 or v4. It shares its URL with
     * 创建损坏记录, and GET here reads the list while POST there adds a record.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v1/ebike/stock/{id}/damage")
    fun 获取损坏记录(@Path("id") id: String): Call<List<StockDamage>>

    /**
     * POST to the same URL that 获取损坏记录 reads, with a caller-built body describing the damage.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v1/ebike/stock/{id}/damage")
    fun 创建损坏记录(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Needs both the stock id and a damage record id. With id "a" and damageId "b", the URL
     * becomes operation/v1/ebike/stock/a/damage/b/repair.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v1/ebike/stock/{id}/damage/{damageId}/repair")
    fun 修复损坏(@Path("id") id: String, @Path("damageId") damageId: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Returns plain strings instead of a bean and takes no parameters, so every call asks for the
     * same list.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/damagePart")
    fun 获取损坏部位(): Call<List<String>>

    /**
     * @Desc: 获取某段点内的路径
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v2/record/stockPoint/latestPath/latestPathWithTime")
    fun 获取某段点内的路径(@Query("box") box: String,
                    @Query("limit") limit: Number): Call<List<AndBean>>

    /**
     * @Desc: 获取某段时间内的路径
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v2/record/stockPoint/latestPath/latestPathWithTime/duration")
    fun 获取某段时间内的路径(@Query("box") box: String,
                     @Query("startTime") startTime: String,
                     @Query("endTime") endTime: String): Call<List<AndBean>>

    /**
     * @Desc: 获取带有GPS信息的轨迹
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/record/stockPoint/pathWithGPSInfo")
    fun 获取带有GPS信息的轨迹(@Query("startTime") startTime: Long,
                      @Query("endTime") endTime: Long,
                      @Query("box") box: String): Call<LastLocusBean>

    /**
     * Unlike most PUTs in this interface, it uses the joker_operation converter and reads the
     * response into PunchCarBean. It posts to the v4 findStock path, while the record lists
     * 获取找车打卡列表 and 获取更多记录 read the v3 findStock path.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("operation/v4/ebike/stock/{id}/findStock")
    fun 找车打卡(@Path("id") id: String, @Body body: RequestBody): Call<PunchCarBean>

    /**
     * 根据id获取找车列表
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/{id}/findStock")
    fun 获取找车打卡列表(@Path("id") id: String, @Query("lastId") lastId: String): Call<List<OperationBikeRecode>>

    // 获取更多找车记录
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/{id}/findStock")
    fun 获取更多记录(@Path("id") id: String, @Query("lastId") lastId: String): Call<List<BikeMoreBean>>

    //获取车辆调度记录列表
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/{id}/dispatch")
    fun 获取调度记录列表(@Path("id") id: String, @Query("lastId") lastId: String): Call<List<OperationBikeRecode>>

    //获取未上牌车辆
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/noLicenseInOwnInspectionAreas")
    fun 未上牌车辆(@Query("sw") sw: JSONArray,
              @Query("ne") ne: JSONArray): Call<List<PlateBikeBean>>

    /**
     * PUT with no body, so Retrofit sends an empty one. The inspection order id goes in the path.
     * 骑行状态变更为线上待确认 makes the same affirm call under riderOrder.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/inspectionOrder/{id}/affirm")
    fun 状态变更为线上待确认(@Path("id") id: String): Call<NoBody>

    /**
     * Opens a dispatch for the stock given by id. 设为投放finishDispatch uses the same
     * operation/v3/ebike/stock/{id} prefix with finishDispatch as its last segment.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/startDispatch")
    fun 开始调度(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * 修改巡检订单申请
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/inspectionOrder/{id}/submitAudit")
    fun 修改订单申请(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>


    //编辑停车区
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/parkingLot/{id}/edit")
    fun 修改停车区(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    //提交停车区
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v3/operation/parkingLot")
    fun 提交停车区(@Body body: RequestBody): Call<NoBody>

    //积压点打卡
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/account/operator/backlogPoint/clock")
    fun 积压点打卡(@Body body: RequestBody): Call<NoBody>

    // 获取大区
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:json")
    @GET("admin/v3/operation.region/self")
    fun 获取大区(): Call<List<RegionBean>>

    // 获取大区列表
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v1/operation/region")
    fun 获取大区列表(): Call<List<Region>>

    // 获取禁停区列表
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_client", "MangoConvert:joker_client")
    @GET("client/v1/operation/polygon/prohibitedArea")
    fun 获取禁行区(): Call<List<Region>>

    // 拍照
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/stockOp")
    fun 上传车辆操作日志相关图片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    // 获取车辆操作日志
    @GET("admin/v2/record/stockOp")
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    fun 获取车辆操作日志(@Query("query") query: String,
                 @Query("limit") limit: String,
                 @Query("sort") sort: String,
                 @Query("skip") skip: String): Call<BaseGetMany<OperationLog>>

    /**
     * Goes to the domain_gps domain and uses an admin/v3 path with the dotted segment
     * operation.punchArea, where the id is passed as id/{id}. The body is built by the caller, and
     * the response is not parsed.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("admin/v3/operation.punchArea/id/{id}/punch")
    fun 巡检打卡(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    // 审核区块
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("admin/v3/operation.geojson/{id}/check")
    fun 审核区块(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    //获取扣押点列表
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:json")
    @GET("admin/v3/setting.detainedArea")
    fun 当前大区扣押点列表(@Query("query") query: JsonObject, @Query("limit") limit: Number,
                   @Query("sort") sort: JsonObject, @Query("skip") skip: Number,
                   @Query("selector") selector: String, @Query("populateSelector") populateSelector: JsonObject
    ): Call<DetainBeanTotal>

    //根据扣押点获取扣押点码点列表
    @Headers("MangoDomain:domain_gps", "MangoConvert:json")
    @GET("admin/v3/operation.punchArea/byPolygon")
    fun 获取打卡点列表(@Query("query") query: JsonObject, @Query("limit") limit: Number,
                 @Query("sort") sort: JsonObject, @Query("skip") skip: Number,
                 @Query("selector") selector: String, @Query("populateSelector") populateSelector: JsonObject
    ): Call<List<OperatorDaKa>>

    // 扣押点详情
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:json")
    @GET("admin/v3/setting.detainedArea/region/id/{id}")
    fun 当前大区扣押点详情(@Path("id") id: String, @Query("selector") selector: String,
                 @Query("populateSelector") populateSelector: JsonObject): Call<DetainBean>

    //获取联系方式列表
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/record/scanQR/newest")
    fun 获取最近扫码信息列表(@Query("stock") stockId: String): Call<List<OrderListBean>>

    // 车辆详情
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v4/ebike/stock/detail")
    fun 获取车辆详情(@Query("id") id: String,
                @Query("number") number: String,
                @Query("vin") vin: String,
                @Query("deviceId") deviceId: String): Call<Bike>

    // 车辆类型
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v4/ebike/stock/style")
    fun 获取车辆类型(): Call<MutableList<StockTypeBean>>

    /**
     * POST with no parameters, so Retrofit sends an empty body. 检测回仓剩余任务 is a separate POST under
     * backToStation/checkTask, and it returns a parsed BackFactoryAcountBean instead of NoBody.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v3/account/operator/backToStation")
    fun 回仓(): Call<NoBody>

    // 停车区详情获取
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/parkingLot/{id}")
    fun 获取停车区详情(@Path("id") id: String,
                 @Query("parkingLotId") parkingLotId: String): Call<DetainAreaDetailBean>

    // 考察
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/inspectParkingLot")
    fun 考察照片(@Part bodyMap: MultipartBody.Part): Call<ImgUpLoad>

    /**
     * The path has no operation/version prefix. The response is read as a map from String keys to
     * Int values, for the single key passed as a query parameter.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("constants")
    fun 获取常量(@Query("key") key: String): Call<HashMap<String, Int>>

    // 考察详情
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/inspectParkingLotTask/{id}")
    fun 获取考察详情(@Path("id") id: String, @Query("center") center: JSONArray): Call<StockAreaBean>

    /**
     * Returns NoBody but uses the joker_operation converter header, not nobody. 提交调整考察 has the
     * same signature and differs only by needAdjust in place of noAdjust, so the choice between
     * the two is made wholly by the caller.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @POST("operation/v3/operation/inspectParkingLotTask/{id}/noAdjust")
    fun 提交考察(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    //提交考察需要调整
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @POST("operation/v3/operation/inspectParkingLotTask/{id}/needAdjust")
    fun 提交调整考察(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    // 获取考察停车区
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/inspectParkingLotTask")
    fun 获取考察停车区(): Call<List<StockAreaListBean>>

    //获取扣款金额
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/inspectionOrder/unconfirmed/deductAmount")
    fun 获取扣款金额(): Call<backChargeMoneyBean>

    // 获取警戒中的积压点
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/account/operator/backlogPoint")
    fun 获取警戒中的积压点(): Call<List<BackLogBean>>

    // 获取骑行订单详情
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/riderOrder/{id}")
    fun 获取骑行订单详情(@Path("id") id: String): Call<RiderOrder>

    // 获取本人名下骑行订单
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/riderOrder")
    fun 获取骑行订单列表(@Query("skip") page: Int, @Query("limit") limit: Int = 30, @Query("sort") sort: JSONObject =
        JSONObject().put("_id", -1)): Call<MutableList<RiderOrder>>

    // 摆车前照片回调
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/riderOrder/uploadBeforeStockPlacePhoto")
    fun 上传摆车前照片(@Body body: RequestBody): Call<NoBody>

    // 摆车后照片回调
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/riderOrder/uploadAfterStockPlacePhoto")
    fun 上传摆车后照片(@Body body: RequestBody): Call<NoBody>

    // 摆车照
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/putStockPlace")
    fun 上传摆车照(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    //上报摆放车辆
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("operation/v3/operation/riderOrder/uploadPlaceStocks")
    fun 上传摆车车辆(@Body body: RequestBody): Call<String>

    // 摆车投放点扫码
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/riderOrder/scanCheck")
    fun 摆车扫码南寻车提示(@Query("bikeNo") bikeNo: String): Call<ScanCheckBean>

    // 创建骑行状态变更为线上待确认
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/riderOrder/{id}/affirm")
    fun 骑行状态变更为线上待确认(@Path("id") id: String): Call<NoBody>

    /** 更新盒子编号 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("operation/v4/ebike/{id}/deviceId")
    fun 修改盒子编号(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * 修改骑行订单申请
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/riderOrder/{id}/submitAudit")
    fun 修改骑行订单申请(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    // 军运会摆车打卡
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v4/operation/riderOrder/keyPoint")
    fun 军运会摆车打卡(@Body body: RequestBody): Call<NoBody>

    // 获取军运会摆车点
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v4/operation/riderOrder/keyPoint")
    fun 军运会摆车点(): Call<List<CruxBean>>

    /**
     * 获取所有案件的统计数据
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/cityTube/case")
    fun 获取案件列表(@Query("query") query: JsonObject,
                @Query("limit") limit: Number,
                @Query("sort") sort: JsonObject,
                @Query("skip") skip: Number): Call<List<CaseListBean>>

    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/cityTube/case/{caseId}")
    fun 获取案件详情(@Path(value = "caseId") id: String): Call<CaseDetailBean>

    // 上传案件图片
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/cityTube")
    fun 上传案件图片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    /**
     * The parameter named query is sent as the request body. The path adds changeState after the
     * case id, which sets it apart from the plain PUT in 处理案件.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/cityTube/case/{caseId}/changeState")
    fun 处理中案件(@Path(value = "caseId") id: String,
               @Body query: RequestBody): Call<NoBody>

    /**
     * PUT on the bare case/{caseId} URL, the same URL that 获取案件详情 reads with GET. The caller's
     * body is sent unchanged.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/cityTube/case/{caseId}")
    fun 处理案件(@Path(value = "caseId") id: String,
              @Body query: RequestBody): Call<NoBody>

    // 大区综合信息
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/parkingLot/info")
    fun 大区综合信息(@Query("region") id: String): Call<ParkingInfoBean>

    // 区外订单
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/parkingLot/outZone/order")
    fun 区外订单(@Query("region") region: String): Call<List<List<Double>>>

    // 区外车辆
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/parkingLot/outZone/stock")
    fun 区外车辆(@Query("region") region: String): Call<List<List<Double>>>

    /**
     * sw and ne are JSONArray values sent as their JSON text and then URL-encoded. For example, an
     * array holding 1 and 2 becomes [1,2], which goes out as %5B1%2C2%5D. Only parking lots are
     * returned.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/parkingLot/inBoundary")
    fun 任务页面停车区(@Query("sw") sw: JSONArray,
                 @Query("ne") ne: JSONArray): Call<List<TaskAllParkBean>>

    /**
     * Takes the same sw and ne pair as 任务页面停车区 but reads ebike/stock/inBoundary into
     * TaskAllBikeBean. Passing the same two arrays to both methods gets the parking lots and the
     * bikes for one area.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/inBoundary")
    fun 任务页面车辆(@Query("sw") sw: JSONArray,
                 @Query("ne") ne: JSONArray): Call<List<TaskAllBikeBean>>

    /**
     * 车控
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("operation/v1/ebike/box/{id}/command")
    fun 车控(@Path(value = "id") id: String,
           @Body body: RequestBody): Call<BodyCommand>

    /**
     * Uses the domain_gps domain and the dotted segment ebike.stock with id/{id}. Most other stock
     * endpoints here use ebike/stock/{id} on domain_mango instead.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v4/ebike.stock/id/{id}/stockVin/update")
    fun 修改车架号(@Path(value = "id") id: String,
             @Body body: RequestBody): Call<NoBody>

    /**
     * Same prefix and headers as 修改车架号 and differs only by the final lock segment. The body
     * content is up to the caller.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v4/ebike.stock/id/{id}/stockVin/lock")
    fun 锁定车架号(@Path(value = "id") id: String,
             @Body body: RequestBody): Call<NoBody>

    /**
     * POST with no body whose response is parsed into BackFactoryAcountBean. Its path is the 回仓
     * path with /checkTask added.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @POST("operation/v3/account/operator/backToStation/checkTask")
    fun 检测回仓剩余任务(): Call<BackFactoryAcountBean>

    /** 司机实名认证 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v3/account/operator")
    fun 司机实名认证(@Body body: RequestBody): Call<NoBody>

    /** 上传司机认证照片 */
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/driver")
    fun 上传司机认证照片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    /**
     * 巡检投放打卡接口
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/operation/trafficLightOrder/inspect")
    fun 信号灯巡检打卡(@Body query: RequestBody): Call<NoBody>

    /**
     * 信号灯上班接口
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/account/operator/backlogPoint/trafficLight/clockOn")
    fun 信号灯上班打卡(): Call<NoBody>

    /**
     * 信号灯下班接口
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/account/operator/backlogPoint/trafficLight/clockOff")
    fun 信号灯下班打卡(): Call<NoBody>

    /**
     * 获取巡检订单详情
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/trafficLightOrder/{id}")
    fun 巡检订单列表详情(@Path("id") id: String): Call<LightOrderDetailBean>

    /**
     * 获取巡检订单列表
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/trafficLightOrder")
    fun 巡检订单列表(@Query("query") query: JsonObject,
                 @Query("limit") limit: Number,
                 @Query("sort") sort: JsonObject,
                 @Query("skip") skip: Number): Call<MutableList<LightOrderBean>>

    /**
     * 获取红绿灯列表
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/trafficLightOrder/trafficLight")
    fun 获取红绿灯任务(@Query("query") query: JsonObject,
                 @Query("limit") limit: Number,
                 @Query("sort") sort: JsonObject,
                 @Query("skip") skip: Number): Call<LightBean>

    /**
     * 获取红绿灯详情列表
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/operation/trafficLightOrder/trafficLight/{id}")
    fun 获取红绿灯任务详情(@Path("id") id: String): Call<LightDetailBean>

    /**
     * 上传信号灯巡检图片
     */
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/putTrafficLightPhoto")
    fun 上传信号灯巡检图片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    /** M5限速 */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v4/ebike/stock/m5HighestSpeedConfig")
    fun M5限速设置(@Body body: RequestBody): Call<NoBody>

    /**
     * 创建巡检投放单
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("/operation/v3/order/stockReceipt/endPutOn")
    fun 创建巡检投放单(@Body stocks: RequestBody): Call<NoBody>

    /**
     * 判断能否提交巡检投放单
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("/operation/v3/order/stockReceipt/endPutOn/check")
    fun 检测巡检投放单(@Body stocks: RequestBody): Call<List<BikeCheckResultBean>>

    /**
     * 获取巡检效率统计
     */
    @GET("admin/v2/statistic/inspect")
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    fun 巡检效率统计(@Query("query") query: String,
               @Query("limit") limit: String,
               @Query("sort") sort: String,
               @Query("skip") skip: String): Call<BaseGetMany<InspectInDay>>

    /**
     * 上传修改停车区相关图片
     */
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/parkingLotPhoto")
    fun 上传修改停车区相关图片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    /**
     * 上传报损图片
     */
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/reportedDamage")
    fun 上传报损图片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

    /**
     * 提交文字及图片进行刹车检测
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/number/confirmUnUseReason")
    fun 提交UseReason(@Body body: RequestBody): Call<NoBody>

    /**
     * 提交文字及图片进行疑似损坏
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @PUT("operation/v4/ebike/stock/{id}/suspectedDamage/checkSubmit")
    fun 提交Doubt(@Path("id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * 获取疑似损坏原因
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v4/ebike/stock/suspectedDamageReason")
    fun 获取Doubt原因(): Call<List<String>>

    /**
     * The QR code is passed twice, once as the path segment and once as the QRCode query
     * parameter. The two are separate arguments, so the caller has to supply both. Passing "X" for
     * both gives operation/v3/ebike/battery/X?QRCode=X.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/battery/{QRCode}")
    fun 获取电池详情(@Path("QRCode") QRCode: String,
                @Query("QRCode") code: String): Call<BatteryOperation>


    /**
     * 获取丢失的电池列表类表
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/battery/lostList")
    fun 获取丢失电池列表(@Query("query") query: Any,
                 @Query("skip") skip: Number,
                 @Query("limit") limit: Number,
                 @Query("sort") sort: Any): Call<BaseGetMany<BatteryOperation>>

    /**
     * 获取司机附件丢失电池列表类表
     */
    @Headers("MangoDomain:domain_battery", "MangoConvert:json")
    @GET("admin/v3/ebike/battery/near/lost")
    fun 获取附近的丢失电池(@Query("center") center: String,
                   @Query("selector") selector: String): Call<List<BatteryLost>>

    /**
     * 获取断电离线原因列表
     */
    @Headers("MangoDomain:domain_battery", "MangoSign:sign_operation", "MangoConvert:json")
    @GET("admin/v3/setting.inspectionIssueReason")
    fun 获取断电离线原因列表(@Query("selector") selector: String): Call<MutableList<OnlineReason>>

    /** 打电话put */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/record/scanQR/newest/call")
    fun 打电话put(@Body body: RequestBody): Call<NoBody>

    /**
     * POST to the /check variant of the detention-add route on domain_gps. It returns a list of
     * DetainCheck, which 扣押点添加车辆 does not return.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:json")
    @POST("admin/v3/ebike.stockDetained/region/check")
    fun 扣押点添加检查(@Body body: RequestBody): Call<List<DetainCheck>>

    /**
     * Same path as 扣押点添加检查 without /check. The response is typed NoBody, so the caller sees only
     * the success status.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("admin/v3/ebike.stockDetained/region")
    fun 扣押点添加车辆(@Body body: RequestBody): Call<NoBody>

    /**
     * The /check variant of the release route, ebike.stockRelieveDetained. Like the add check, it
     * is read as a list of DetainCheck.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:json")
    @POST("admin/v3/ebike.stockRelieveDetained/region/check")
    fun 扣押点释放检查(@Body body: RequestBody): Call<List<DetainCheck>>

    /**
     * Same path as 扣押点释放检查 without /check, and it returns nothing to parse. 释放批量扣押车辆 is a separate
     * release endpoint on domain_mango.
     */
    @Headers("MangoDomain:domain_gps", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("admin/v3/ebike.stockRelieveDetained/region")
    fun 扣押点释放车辆(@Body body: RequestBody): Call<NoBody>

    /**
     * GET on findStock/check under the stock id, read into FindBikeLockBean. Its path sits beside
     * findStock/confirmLock, which 确认锁仓拍照 uses.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @GET("operation/v3/ebike/stock/{id}/findStock/check")
    fun 找车打卡开仓状态(@Path(value = "id") id: String): Call<FindBikeLockBean>

    /**
     * PUT on findStock/confirmLock for the same stock id that 找车打卡开仓状态 reads. The body is built by
     * the caller.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/findStock/confirmLock")
    fun 确认锁仓拍照(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * PUT with no body, so Retrofit sends an empty one. The id goes under battery/box/{id}, not
     * under the stock path that most bike endpoints use.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/battery/box/{id}")
    fun 电池报警(@Path(value = "id") id: String): Call<NoBody>

    /**
     * First of seven 设为投放 methods with the same shape: a stock id in the path, a caller-built body
     * and a NoBody result. Only the last path segment changes between them. 申请拖回 uses the opposite
     * segment, applyReturnBack.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/cancelReturnBack")
    fun 设为投放cancelReturnBack(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the other 设为投放 methods, with detainedFindBack as the final segment.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/detainedFindBack")
    fun 设为投放detainedFindBack(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the other 设为投放 methods, with findBack as the final segment.
     * 设为投放detainedFindBack and 设为投放suspectedLostFindBack extend this name with a prefix.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/findBack")
    fun 设为投放findBack(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the other 设为投放 methods. Its finishDispatch segment is the counterpart of
     * startDispatch in 开始调度 on the same stock path.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/finishDispatch")
    fun 设为投放finishDispatch(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the other 设为投放 methods, with putOn as the final segment.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/putOn")
    fun 设为投放putOn(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the other 设为投放 methods, with releaseOccupancy as the final segment.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/releaseOccupancy")
    fun 设为投放releaseOccupancy(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Last of the seven 设为投放 methods, with suspectedLostFindBack as the final segment and the same
     * id, body and NoBody pattern.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/suspectedLostFindBack")
    fun 设为投放suspectedLostFindBack(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Same shape as the 设为投放 family, with applyReturnBack as its segment, the counterpart of
     * cancelReturnBack in 设为投放cancelReturnBack.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/stock/{id}/applyReturnBack")
    fun 申请拖回(@Path(value = "id") id: String, @Body body: RequestBody): Call<NoBody>

    /**
     * Takes no id in the path, so the stocks to release go in the body only. It uses domain_mango
     * and a v3 stock path, while 扣押点释放车辆 releases through the domain_gps admin route.
     */
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @POST("operation/v3/ebike/stock/relieveDetained")
    fun 释放批量扣押车辆(@Body body: RequestBody): Call<NoBody>

    // 提交电池海绵垫
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @POST("operation/v3/ebike/stock/{id}/batterySpongeMat")
    fun 提交海绵垫(@Path("id") id: String): Call<NoBody>

    // 删除电池海绵垫
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:joker_operation")
    @DELETE("operation/v3/ebike/stock/{id}/batterySpongeMat")
    fun 删除海绵垫(@Path("id") id: String): Call<NoBody>

    // 更换电池
    @Headers("MangoDomain:domain_mango", "MangoSign:sign_operation", "MangoConvert:nobody")
    @PUT("operation/v3/ebike/battery")
    fun 更换电池(@Body query: RequestBody): Call<NoBody>


    /**
     * 上传打卡照片
     */
    @Headers("MangoDomain:domain_mango", "MangoConvert:json")
    @Multipart
    @POST("oss/punch")
    fun 打卡照片(@Part avator: MultipartBody.Part): Call<ImgUpLoad>

}
