/*
 * Robolectric tests that sign in through AppHarness, open the bike detail screen by QR scan, typed
 * number, frame number or device number, and check what it shows against the in-process server's
 * state. They cover the map and track picker, the Bluetooth rescan, errors and refresh, and the
 * scan-record, more-record, find-punch and dispatch lists. Before each test, phoneReady turns
 * Bluetooth on and starts recording every created activity in the static opened list; after it,
 * settle lets the harness finish and then pauses the recorded screens that are finishing. Tests
 * that edit server data take the lock on server().state, as stock does when it reads.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.cameraSees;
import static com.zenbeto.mango_operation.AppHarness.clickText;
import static com.zenbeto.mango_operation.AppHarness.dialogs;
import static com.zenbeto.mango_operation.AppHarness.find;
import static com.zenbeto.mango_operation.AppHarness.first;
import static com.zenbeto.mango_operation.AppHarness.follow;
import static com.zenbeto.mango_operation.AppHarness.home;
import static com.zenbeto.mango_operation.AppHarness.nextRoute;
import static com.zenbeto.mango_operation.AppHarness.open;
import static com.zenbeto.mango_operation.AppHarness.pickItem;
import static com.zenbeto.mango_operation.AppHarness.requested;
import static com.zenbeto.mango_operation.AppHarness.server;
import static com.zenbeto.mango_operation.AppHarness.text;
import static com.zenbeto.mango_operation.AppHarness.toast;
import static com.zenbeto.mango_operation.AppHarness.visibleTexts;
import static com.zenbeto.mango_operation.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbeto.mango_operation.activities.bike.BikeDetailActivity;
import com.zenbeto.mango_operation.activities.bike.OrderDetailActivity;
import com.zenbeto.mango_operation.activities.index.InputCodeActivity;
import com.zenbeto.mango_operation.activities.index.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** Bike lookup and the bike detail screen. */
@RunWith(RobolectricTestRunner.class)
public class BikeJobsTest {
    /** 王运营: an on-duty operator of the 线上运营 type. */
    static final String OPERATOR = "13811000001";
    /** 周骑行: an on-duty rider (骑行) inspector. */
    static final String RIDER = "13811000002";

    /** The phone's Bluetooth is on (the detail screen scans for the bike's box). */
    @Before
    public void bluetoothOn() {
        // Runs before every test, so Bluetooth is on before any detail screen starts its
        // discovery, which the Bluetooth test asserts.
        phoneReady();
    }

    /**
     * Every activity created since the last phoneReady, in creation order. It is cleared per test
     * so settleDown only pauses this test's screens, and it is static so the static helpers can
     * reach it.
     */
    private static final List<Activity> opened = new java.util.ArrayList<>();

    static void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        opened.clear();
        // Only creation is recorded; the other hooks are empty. Screens opened through the harness
        // and screens built directly with Robolectric both land in the list.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { opened.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void settle() throws Exception {
        // The harness settles first, and the recorded screens are paused only after that.
        AppHarness.settle();
        settleDown();
    }

    /** Pauses the finished screens the test built itself, as the system does (the login screen stops its SMS countdown). */
    static void settleDown() throws Exception {
        // The instrumentation is looked up by reflection on the class name, so if that class is
        // absent the lookup throws out of the @After method instead of failing to compile.
        android.app.Instrumentation system = (android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null);
        for (Activity a : opened) {
            // Screens still running are left alone; only those already finishing get the pause the
            // system would send them.
            if (a.isFinishing()) system.callActivityOnPause(a);
        }
    }

    // ---- helpers shared with BikeActionJobsTest ----

    /** Waits until the detail screen shows the bike with this number. */
    static void loaded(Activity detail, String number) {
        // Polls until the number view's text equals the number; the first argument is the
        // description waitUntil receives.
        waitUntil("the detail of " + number, () -> number.equals(text(detail, R.id.bike_detail_tv_bike_number)));
    }

    /** Signs in, opens the detail screen of the bike as the app opens it and waits for it. */
    static Activity detail(String tel, String number) throws Exception {
        // home signs in with the phone number; the route string carries the number as a query
        // parameter, the same shape the app's router takes.
        home(tel);
        Activity detail = open("BikeDetailActivity?number=" + number);
        loaded(detail, number);
        return detail;
    }

    /** The stock of the bike with this number in the server's state. */
    static JsonObject stock(String number) {
        // Reading under the server state's lock keeps the bike list from changing while it is
        // iterated. Bikes are matched on stock.number.custom, so stock("100000001") returns the
        // stock whose custom number is that string.
        synchronized (server().state) {
            for (JsonElement e : server().list("bikes")) {
                JsonObject st = e.getAsJsonObject().getAsJsonObject("stock");
                if (number.equals(st.getAsJsonObject("number").get("custom").getAsString())) return st;
            }
        }
        // Reached only when no bike carries the number; the AssertionError fails the test.
        throw new AssertionError("no bike " + number);
    }

    static void waitRequest(String request) {
        // The request is named as method plus path, in the same form as "GET
        // operation/v4/ebike/stock/detail" in the scan test.
        waitUntil(request, () -> requested(request));
    }

    /** Taps the button (or any text) with this label on the latest showing dialog that has it, once one shows it. */
    static void clickDialog(String label) {
        // A one-element array lets the polling lambda hand the found view out, because a lambda
        // can only capture effectively final locals.
        View[] found = new View[1];
        waitUntil("a dialog with " + label, () -> {
            for (Dialog d : dialogs()) {
                if ((found[0] = find(d.getWindow().getDecorView(), label)) != null) return true;
            }
            return false;
        });
        // The click happens after the wait, and idle then lets the dialog's handlers run before
        // the caller asserts.
        found[0].performClick();
        AppHarness.idle();
    }

    /** The number of rows in the screen's (first) list. */
    static int rows(Activity a) {
        android.support.v7.widget.RecyclerView list = first(a.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        // Gives -1 when there is no list or no adapter yet, so that case stays distinct from a
        // list with 0 rows.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Activity scanScreen(String tel, boolean search) throws Exception {
        Activity index = home(tel);
        // true taps the search button and false the scan button; both lead to the scan screen, but
        // the search one also shows the number box used by the typing test.
        index.findViewById(search ? R.id.index_btn_search : R.id.index_btn_scan).performClick();
        Activity scan = follow(index);
        assertEquals(ScanActivity.class, scan.getClass());
        return scan;
    }

    @Test
    public void scanningABikesQrCodeOpensItsDetail() throws Exception {
        // The code is set before the scan screen opens so the scanner reads it as soon as it
        // starts; its last path segment, 100000001, is the number the detail screen must show.
        cameraSees("http://weixin.qq.com/r/100000001");
        Activity scan = scanScreen(OPERATOR, false);
        Activity detail = follow(scan);
        assertEquals(BikeDetailActivity.class, detail.getClass());
        loaded(detail, "100000001");
        assertTrue(requested("GET operation/v4/ebike/stock/detail"));
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("车辆详情", "[浙A10001]", "闲置", "杭州市西湖区文三路1号")));
    }

    @Test
    public void aCodeOfTheDownloadPageAlsoNamesTheBikeButOtherCodesAreRefused() throws Exception {
        cameraSees("https://bikes.example/download.html?id=100000003");
        Activity scan = scanScreen(OPERATOR, false);
        // nextRoute only reads the route the scan screen asks for, so no detail screen is built
        // here.
        assertEquals("BikeDetailActivity", nextRoute(scan));
        // Cleared so the second scan screen does not read the download-page code again.
        System.clearProperty("standin.scan.image");
        scan = scanScreen(OPERATOR, false);
        // An eight-digit number, one digit short of the accepted ones, must be answered with the
        // refusal toast.
        spotOnce(scan.findViewById(R.id.activity_scan_zxingview), "http://weixin.qq.com/r/10000000", "扫描二维码不正确请重试");
        // A refused code must start no screen.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    /**
     * The camera sees this code once: a screen that rescans at once after a bad code would see it
     * again and again, so the camera is turned away as soon as the screen has answered.
     */
    static void spotOnce(View zxing, String code, String answer) throws Exception {
        // The camera only sees the code from here until the clear below.
        cameraSees(code);
        ((QRCodeView) zxing).startSpot();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one by one and stops as soon as the expected toast shows. The cap
        // of 100 bounds the loop if it never shows, in which case the assertion below fails with
        // the actual toast.
        for (int i = 0; i < 100 && !answer.equals(toast()); i++) main.runOneTask();
        // Clearing the property turns the camera away, so a rescan after idle finds nothing.
        System.clearProperty("standin.scan.image");
        AppHarness.idle();
        assertEquals(answer, toast());
    }

    @Test
    public void typingTheNinthCharacterOpensTheBikeAndShortNumbersAreRefused() throws Exception {
        Activity scan = scanScreen(OPERATOR, true);
        // With the search button, the first visible text is the label of the number box.
        assertEquals("车辆编号", visibleTexts(scan).get(0));
        // Tapping done with an empty box gives the empty-number toast.
        scan.findViewById(R.id.input_code_tv_done).performClick();
        assertEquals("请输入车辆编号", toast());
        ((TextView) scan.findViewById(R.id.input_code_edt)).setText("10000000");
        scan.findViewById(R.id.input_code_tv_done).performClick();
        assertEquals("请输入正确的车辆编号", toast());
        ((TextView) scan.findViewById(R.id.input_code_edt)).setText("100000002");
        Activity detail = follow(scan);
        loaded(detail, "100000002");
        assertEquals("待拖回", text(detail, R.id.bike_detail_tv_locate));
    }

    @Test
    public void aBikeIsFoundByItsFrameNumberOrItsDeviceNumber() throws Exception {
        Activity scan = scanScreen(OPERATOR, true);
        // The damaged-code link leads from the scan screen to the frame and device number screen.
        scan.findViewById(R.id.qrcode_damage_text).performClick();
        Activity input = follow(scan);
        assertEquals(InputCodeActivity.class, input.getClass());
        ((TextView) input.findViewById(R.id.input_code_frame_edt)).setText("LMG100000000002");
        input.findViewById(R.id.search_bike_frame_text).performClick();
        Activity byVin = follow(input);
        loaded(byVin, "100000002");
        assertEquals("LMG100000000002", text(byVin, R.id.bike_detail_lin_vin_number));
        ((TextView) input.findViewById(R.id.input_code_gps_edt)).setText("868100000000003");
        input.findViewById(R.id.search_bike_gps_text).performClick();
        loaded(follow(input), "100000003");
    }

    @Test
    public void frameAndDeviceNumbersAreCheckedBeforeSearching() throws Exception {
        home(OPERATOR);
        // Opened straight by its route, without passing through the scan screen.
        Activity input = open("InputCodeActivity");
        input.findViewById(R.id.search_bike_frame_text).performClick();
        assertEquals("请输入车架编号", toast());
        ((TextView) input.findViewById(R.id.input_code_frame_edt)).setText("LMG10000000000");
        input.findViewById(R.id.search_bike_frame_text).performClick();
        assertEquals("请输入正确的车架编号", toast());
        input.findViewById(R.id.search_bike_gps_text).performClick();
        assertEquals("请输入车机编号", toast());
        ((TextView) input.findViewById(R.id.input_code_gps_edt)).setText("868100000000");
        input.findViewById(R.id.search_bike_gps_text).performClick();
        assertEquals("请输入正确的车机编号", toast());
        // None of the refused searches may have started a screen.
        assertEquals(null, shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void theDetailShowsTheBikeItsRecordsAndItsMapAndNavigatesToIt() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("[围栏内]", "[骑行区]", "当前巡检人员：[王运营] 13811000001",
                "电量80%", "电压48.5V", "续航35.0km", "在线", "接电", "已设防", "电池仓锁定", "无", "添加海绵垫", "---", "车机号：V2.1.1",
                "难寻车辆,找到奖励5.00元", "周骑行  找到", "在路边", "B100001")));
        assertEquals("2024-04-20 10:00:00", text(detail, R.id.brake_data));
        assertEquals("周骑行", text(detail, R.id.brake_men));
        assertEquals("撤防", text(detail, R.id.bike_tv_unlock));
        assertEquals("启动", text(detail, R.id.bike_tv_start));
        // map: the bike, the last order route and the latest 100 track points of the box
        TextureMapView map = detail.findViewById(R.id.bike_map);
        // Waits for both the track request and the history button's label, which shows the loaded
        // point count, a space, a newline and the word.
        waitUntil("the track", () -> requested("GET operation/v2/record/stockPoint/latestPath/latestPathWithTime")
                && "100 \n轨迹".equals(text(detail, R.id.bike_btn_histroy_route)));
        List<String> titles = map.getMap().getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
        // The marker titled stock is the bike's own marker.
        assertTrue(titles.toString(), titles.contains("stock"));
        // The camera is centred on the bike; this latitude is the same one that appears in the
        // navigation address asserted below.
        assertEquals(30.2741, map.getMap().getCameraPosition().target.latitude, 1e-6);
        detail.findViewById(R.id.bike_btn_navi).performClick();
        // Picks the map-app entry from the chooser that the navigate button shows.
        pickItem("高德地图");
        // no map app and no browser on the phone: the route's web address is copied
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address must be the route web address whose destination holds the bike's
        // longitude, latitude and number.
        String url = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(url, url.startsWith("http://uri.amap.com/navigation?") && url.contains("to=120.1561,30.2741,100000001"));
    }

    @Test
    public void theLayerSwitchesAndTheTrackPickerDrawOnTheMap() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        AMap map = ((TextureMapView) detail.findViewById(R.id.bike_map)).getMap();
        waitUntil("the track", () -> "100 \n轨迹".equals(text(detail, R.id.bike_btn_histroy_route)));
        ((CompoundButton) detail.findViewById(R.id.bike_detail_switch_route_latest)).setChecked(true);
        ((CompoundButton) detail.findViewById(R.id.bike_detail_switch_region_maybe_point)).setChecked(true);
        List<String> titles = map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
        // Exactly five track markers must be drawn once the latest route is on.
        assertEquals(titles.toString(), 5, titles.stream().filter("marker_gps"::equals).count());
        assertTrue(titles.toString(), titles.contains("maybePoint"));
        detail.findViewById(R.id.bike_btn_histroy_route).performClick();
        // The track picker is a popup window, taken as the latest one the shadow application
        // recorded.
        PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing 300 reloads the track, and the button label then shows 300.
        find(times.getContentView(), "300").performClick();
        waitUntil("300 points", () -> "300 \n轨迹".equals(text(detail, R.id.bike_btn_histroy_route)));
        detail.findViewById(R.id.bike_btn_histroy_route).performClick();
        // The other option opens a time dialog; confirming it without choosing a time must give
        // the choose-a-time toast.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "其他").performClick();
        clickDialog("确定");
        assertEquals("请选择时间", toast());
    }

    @Test
    public void aBluetoothScanThatFindsNoBoxSaysSoAndScansAgain() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // Opening the detail screen has started Bluetooth discovery.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // The test ends the scan itself: it cancels discovery and sends the finished broadcast the
        // screen listens for.
        detail.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHarness.idle();
        // The signal-strength line reports that no box was found and that scanning goes on;
        // discovery must then be running again.
        assertEquals("未扫描到蓝牙，扫描中...", text(detail, R.id.rssi_tv));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void anUnknownNumberShowsTheServersReasonAndRetries() throws Exception {
        home(OPERATOR);
        // A number the server does not hold, so detail() cannot be used because loaded would never
        // match.
        Activity detail = open("BikeDetailActivity?number=100000098");
        waitUntil("the error view", () -> visibleTexts(detail).contains("请求失败，车辆不存在，点击重试"));
        // The toast carries the server's reason without the tap-to-retry wording shown in the
        // error view.
        assertEquals("请求失败，车辆不存在", toast());
    }

    @Test
    public void refreshingReloadsTheBikeAndForcesAPositionReport() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // The last position time recorded for the bike before the refresh.
        String before = stock("100000001").getAsJsonObject("location").get("locatedAt").getAsString();
        clickText(detail, "刷新页面");
        // The refresh forces the box to report, which changes the position time in the server's
        // state.
        waitUntil("the forced report", () -> !before.equals(stock("100000001").getAsJsonObject("location").get("locatedAt").getAsString()));
        // The report is asked with a PUT command addressed to the bike's box device number.
        assertTrue(requested("PUT operation/v1/ebike/box/868100000000001/command"));
    }

    @Test
    public void recentUserScansAreListedAndTheUserCanBeCalled() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        synchronized (server().state) {
            // deepCopy keeps the original record untouched; the copy gets its own id, an empty
            // user name and a later creation time.
            JsonObject nameless = server().find("scanRecords", "_id", "5fb100000000000000000601").deepCopy();
            nameless.addProperty("_id", "5fb100000000000000000609");
            nameless.addProperty("userName", "");
            nameless.addProperty("createdAt", "2024-04-28T09:00:00.000Z");
            server().list("scanRecords").add(nameless);
        }
        detail.findViewById(R.id.bike_tv_scan).performClick();
        // The scan-record button asks for confirmation first.
        clickDialog("确认");
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the record screen from
        // it; setup takes it through create, start and resume.
        Activity scans = org.robolectric.Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        waitUntil("the scans", () -> visibleTexts(scans).contains("赵先生"));
        List<String> texts = visibleTexts(scans);
        assertTrue(texts.toString(), texts.containsAll(List.of("扫码记录信息", "钱女士", "先生", "是", "否", "0次", "2次")));
        ViewGroup rows = scans.findViewById(R.id.order_list);
        // The phone view of the first row calls that user.
        rows.getChildAt(0).findViewById(R.id.item_order_list_tel).performClick();
        // The call is counted on the original record in the server before the dialer intent with
        // the user's tel: address shows up.
        waitUntil("the call", () -> server().find("scanRecords", "_id", "5fb100000000000000000601").get("callCount").getAsInt() == 1);
        waitUntil("the phone call", () -> {
            Intent call = shadowOf(scans).getNextStartedActivity();
            return call != null && "tel:13900000001".equals(String.valueOf(call.getData()));
        });
    }

    @Test
    public void aRiderSeesTheMoreRecordsOfABike() throws Exception {
        Activity detail = detail(RIDER, "100000001");
        // The more-records button is visible to a rider inspector.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bike_detail_btn_find_more).getVisibility());
        detail.findViewById(R.id.bike_detail_btn_find_more).performClick();
        Activity more = follow(detail);
        waitUntil("the records", () -> visibleTexts(more).contains("在路边"));
        List<String> texts = visibleTexts(more);
        assertTrue(texts.toString(), texts.containsAll(List.of("更多记录", "周骑行", "2024-04-30 11:00:00", "找到", "查看照片")));
        // The two stock records in the server's state give two rows.
        assertEquals(2, rows(more));
        AppHarness.rowsWrap(more);
        synchronized (server().state) {
            // A copy of an existing record with its own id, a later operation time and a new
            // remark, so the refresh has one more row to bring back.
            JsonObject newer = server().find("stockRecords", "_id", "5fb100000000000000000402").deepCopy();
            newer.addProperty("_id", "5fb100000000000000000409");
            newer.addProperty("operatedAt", "2024-05-01T03:00:00.000Z");
            newer.addProperty("operateRemark", "在桥下");
            server().list("stockRecords").add(newer);
        }
        android.support.v4.widget.SwipeRefreshLayout swipe = first(more.getWindow().getDecorView(), android.support.v4.widget.SwipeRefreshLayout.class);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil("the refreshed records", () -> visibleTexts(more).contains("在桥下"));
        // After the refresh the list holds the two old records and the new one.
        assertEquals(3, rows(more));
    }

    @Test
    public void findPunchAndDispatchRecordListsOpenFromTheirRoutes() throws Exception {
        home(OPERATOR);
        // The record lists open from routes that carry the bike's stock id as a query parameter.
        Activity finds = open("FindStockListActivity?stockId=5fb100000000000000000101");
        waitUntil("the find punches", () -> visibleTexts(finds).contains("周骑行"));
        assertTrue(visibleTexts(finds).toString(), visibleTexts(finds).containsAll(List.of("找车打卡列表", "找到", "2024-04-30 03:00:00")));
        assertEquals(2, rows(finds));
        AppHarness.rowsWrap(finds);
        Activity dispatches = open("DisPatchRecordActivity?stockId=5fb100000000000000000101");
        waitUntil("the dispatches", () -> visibleTexts(dispatches).contains("投放车辆"));
        assertTrue(visibleTexts(dispatches).containsAll(List.of("调度记录列表", "吴司机")));
        // A bike with no dispatch records shows the empty-list text.
        Activity empty = open("DisPatchRecordActivity?stockId=5fb100000000000000000104");
        waitUntil("the empty list", () -> visibleTexts(empty).contains("暂无调度记录列表"));
        // An unknown stock id makes the server refuse, and the screen shows the reason in a toast.
        open("DisPatchRecordActivity?stockId=5fb1000000000000000009ff");
        AppHarness.waitToast("获取失败，车辆不存在");

        // The dispatch-page request for that bike, counted below to see the next pages asked.
        String pages = "GET operation/v3/ebike/stock/5fb100000000000000000104/dispatch";
        synchronized (server().state) {
            // Twenty dispatch records with distinct ids and operation times one minute apart,
            // enough to fill the first page so that scrolling asks for more.
            for (int i = 0; i < 20; i++) {
                JsonObject rec = new JsonObject();
                rec.addProperty("_id", String.format("5fb1000000000000000e%04d", i));
                rec.addProperty("stock", "5fb100000000000000000104");
                rec.addProperty("type", "dispatch");
                rec.addProperty("operatedAt", String.format("2024-04-01T10:%02d:00.000Z", i));
                rec.addProperty("description", "投放车辆");
                server().list("stockRecords").add(rec);
            }
        }
        Activity full = open("DisPatchRecordActivity?stockId=5fb100000000000000000104");
        waitUntil("a full page", () -> rows(full) == 20);
        synchronized (server().state) {
            // Changing the bike's stock id in the server makes the next page request for the old
            // id fail.
            server().bike("5fb100000000000000000104").getAsJsonObject("stock").addProperty("_id", "5fb1000000000000000009fe");
        }
        android.support.v7.widget.RecyclerView list = first(full.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        long asked = AppHarness.requestCount(pages);
        // Reset so waitToast sees the new failure toast, not the one from the unknown-id screen.
        org.robolectric.shadows.ShadowToast.reset();
        // Scrolling far past the end asks for the next page, and that request fails with the
        // toast.
        list.scrollBy(0, 100000);
        AppHarness.waitToast("获取失败，车辆不存在");
        list.scrollBy(0, -1);
        // Scrolling back by one pixel asks for the page again, so the count must be two above the
        // one taken before the first scroll.
        waitUntil("the further page asked again", () -> AppHarness.requestCount(pages) == asked + 2);
        // Without a stockId the list shows its load-error text right away, with no wait.
        Activity none = open("FindStockListActivity");
        assertTrue(visibleTexts(none).contains("加载失败，数据有误"));
    }
}
