/*
 * Robolectric tests drive the app's battery screens end to end against the in-process HTTP server
 * from AppHarness: replacing and confirming a bike's battery, unbinding it, reporting it lost,
 * listing carried batteries and tracking lost ones. Each test logs in through AppHarness.home,
 * opens a screen by its route, and acts on views, dialogs and toasts. It then reads the server's
 * JSON lists ("bikes", "batteries", "batteryLostReports", "boxAlarms") to check what was stored.
 * The static helpers are package-visible so MaintenanceJobsTest can reuse them. The one field
 * holds a started MangoService so the @After step can stop it.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.alert;
import static com.zenbeto.mango_operation.AppHarness.cameraSees;
import static com.zenbeto.mango_operation.AppHarness.open;
import static com.zenbeto.mango_operation.AppHarness.pickItem;
import static com.zenbeto.mango_operation.AppHarness.press;
import static com.zenbeto.mango_operation.AppHarness.requested;
import static com.zenbeto.mango_operation.AppHarness.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Batteries: replace, confirm, unbind, report lost, carried, tracking. */
@RunWith(RobolectricTestRunner.class)
public class BatteryJobsTest {
    /**
     * Operator phone number every test logs in with through AppHarness.home.
     */
    static final String TEL = "13813000001";
    /**
     * Stock ids of test bikes, used both in screen routes and to look bikes up in the server's
     * "bikes" list.
     */
    static final String B201 = "5f8130000000000000000b01";
    static final String B202 = "5f8130000000000000000b02";
    static final String B204 = "5f8130000000000000000b04";
    /**
     * Set only by the carried-batteries test, which starts the service; null in every other test,
     * so settle skips the destroy.
     */
    private org.robolectric.android.controller.ServiceController<com.zenbeto.mango_operation.services.MangoService> service;

    @After
    public void settle() throws Exception {
        // Runs the harness's shared cleanup before the service is stopped.
        AppHarness.settle();
        // The service's 30 s timer would otherwise tick on into later tests (a light snapshot is a position snapshot).
        if (service != null) service.get().onDestroy();
    }

    // ---- helpers shared with MaintenanceJobsTest ----

    /** Taps the photo view, picks 拍照 and answers the camera. */
    static void takePhoto(Activity a, int photoView) throws Exception {
        // Opening the photo view first makes the screen ask for a picture; the harness then
        // answers that request.
        a.findViewById(photoView).performClick();
        AppHarness.takePhoto(a);
    }

    /**
     * Reads the text of the platform message view of the current alert. Returns null when the
     * alert has a custom layout without that view, so callers compare with equals on the expected
     * text.
     */
    static String alertMessage() {
        TextView m = alert().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static void waitAlert(String message) {
        // The alert() != null check must come first, because alertMessage dereferences the alert
        // without checking it.
        AppHarness.waitUntil("dialog " + message, () -> alert() != null && message.equals(alertMessage()));
    }

    /**
     * Scans the server's "bikes" list in order and matches the nested stock._id, not the bike's
     * own id. Returns null when no bike has that stock.
     */
    static JsonObject bike(String stockId) {
        for (JsonElement e : AppHarness.server().list("bikes")) {
            if (stockId.equals(e.getAsJsonObject().getAsJsonObject("stock").get("_id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject battery(String code) {
        // Looks a battery up by its QRCode field, the same code the camera is made to see or the
        // operator types in.
        return AppHarness.server().find("batteries", "QRCode", code);
    }

    /** Whether the stand-in server has a route for the path (another area's endpoint may not be in yet). */
    static boolean served(String method, String path) throws Exception {
        // Sends a real request to the harness server's base URL joined with the path, with no
        // body.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHarness.server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        int code = c.getResponseCode();
        c.disconnect();
        // Any status except 404 counts as served, so a 400 or 500 still lets the dependent test
        // run; the test is skipped only when the route is missing.
        return code != 404;
    }

    // ---- replace a bike's battery ----

    @Test
    public void aScannedCarriedBatteryReplacesTheBikesBattery() throws Exception {
        // The camera must be set before the scan screen opens so the first spot reads this code
        // and raises the confirm dialog.
        AppHarness.home(TEL);
        cameraSees("E100000220");
        Activity scan = open("BatteryScanActivity?stock=" + B201);
        waitAlert("确定更换电池：\nE100000220");
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("更换成功");
        assertTrue(scan.isFinishing());
        // After the swap the bike carries the scanned battery, the scanned one moves to locate 2,
        // and the old battery E100000201 goes back to locate 1 with a holder set.
        assertEquals("E100000220", bike(B201).get("battery").getAsString());
        assertEquals(2, battery("E100000220").get("locate").getAsInt());
        assertEquals(1, battery("E100000201").get("locate").getAsInt());
        assertEquals("5f8130000000000000000001", battery("E100000201").get("holder").getAsString());
    }

    @Test
    public void batteryInputChecksTheCodeAndShowsTheServersRefusal() throws Exception {
        AppHarness.home(TEL);
        // type=1 opens the input screen for a battery mark; with an empty field a tap shows a
        // toast and no confirm dialog.
        Activity mark = open("BatteryInputActivity?stock=" + B201 + "&type=1&requestType=0");
        mark.findViewById(R.id.battery_input_tv).performClick();
        assertEquals("请输入电池标识", AppHarness.toast());
        // type=0 is the code mode: the typed digits are prefixed with "E" in the confirm dialog,
        // so "12345" is shown as E12345.
        Activity code = open("BatteryInputActivity?stock=" + B201 + "&type=0&requestType=0");
        ((TextView) code.findViewById(R.id.battery_input_edt)).setText("12345");
        code.findViewById(R.id.battery_input_tv).performClick();
        waitAlert("确定输入是否正确:\nE12345");
        press(DialogInterface.BUTTON_POSITIVE);
        // The typed code is refused with a toast after confirming, so the bike's battery stays as
        // it was.
        assertEquals("输入不能为空", AppHarness.toast());
        // A battery another operator carries is refused with the server's reason.
        ((TextView) code.findViewById(R.id.battery_input_edt)).setText("100000230");
        code.findViewById(R.id.battery_input_tv).performClick();
        // This time the toast comes back from the server asynchronously, hence waitToast instead
        // of reading the last toast.
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("该电池不在您的携带列表中");
        assertEquals("E100000201", bike(B201).get("battery").getAsString());
        // A refusal keeps the input screen open so the operator can type again.
        assertFalse(code.isFinishing());
    }

    @Test
    public void aBatteryIsReplacedByItsMark() throws Exception {
        AppHarness.home(TEL);
        // In mark mode the server resolves the mark to the battery it belongs to: mark
        // MK00000000000221 ends up as E100000221 on the bike.
        Activity input = open("BatteryInputActivity?stock=" + B201 + "&type=1&requestType=0");
        ((TextView) input.findViewById(R.id.battery_input_edt)).setText("MK00000000000221");
        input.findViewById(R.id.battery_input_tv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("更换成功");
        assertEquals("E100000221", bike(B201).get("battery").getAsString());
        assertTrue(input.isFinishing());
    }

    @Test
    public void aWrongCodeIsRescannedAndARefusalIsShownInADialog() throws Exception {
        AppHarness.home(TEL);
        // Cleared before the screen opens so the first automatic spot finds no code and the test
        // decides when the camera sees one.
        System.clearProperty("standin.scan.image");
        Activity scan = open("BatteryScanActivity?stock=" + B201);
        // Under a camera the app rescans at once, so the code is taken away after one answer.
        cameraSees("http://example.com/not-a-battery");
        ((cn.bingoogolapple.qrcode.core.QRCodeView) scan.findViewById(R.id.battery_scan_zxingview)).startSpot();
        while (!"扫描的二维码不正确".equals(AppHarness.toast())) shadowOf(Looper.getMainLooper()).runOneTask();
        // Cleared at once so the app's immediate rescan stops reading the invalid link and the
        // looper can settle.
        System.clearProperty("standin.scan.image");
        AppHarness.idle();
        // The bike needs confirming first: the server refuses, the dialog offers a rescan.
        cameraSees("E100000222");
        // Bike B202 has a battery that still needs confirming, so the server refuses the
        // replacement.
        Activity other = open("BatteryScanActivity?stock=" + B202);
        waitAlert("确定更换电池：\nE100000222");
        press(DialogInterface.BUTTON_POSITIVE);
        waitAlert("请先执行确认电池操作");
        // The negative button of the refusal dialog ends the scan screen; the battery stays at
        // locate 1, and the first scan screen is untouched.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
        assertEquals(1, battery("E100000222").get("locate").getAsInt());
        assertFalse(scan.isFinishing());
    }

    // ---- confirm the battery ----

    @Test
    public void theScannedBatteryIsConfirmedOnTheBike() throws Exception {
        AppHarness.home(TEL);
        cameraSees("E100000202");
        // Unlike the replace screens, this route takes its bike as stockId.
        Activity confirm = open("ConfirmBatteryActivity?stockId=" + B202);
        waitAlert("确定电池：\nE100000202");
        // The scanned code is also written into the screen's code view before the confirm dialog
        // is answered.
        assertEquals("E100000202", ((TextView) confirm.findViewById(R.id.battery_confirm_scan_tv_cap_qrcode)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("确认成功");
        assertTrue(confirm.isFinishing());
        assertEquals("E100000202", bike(B202).get("battery").getAsString());
    }

    @Test
    public void aBatteryTypedOnTheConfirmScreenIsConfirmed() throws Exception {
        AppHarness.home(TEL);
        // No camera code, so the confirm screen stays waiting and the manual entry button can be
        // used.
        System.clearProperty("standin.scan.image");
        Activity confirm = open("ConfirmBatteryActivity?stockId=" + B202);
        confirm.findViewById(R.id.battery_confirm_scan_tv_code).performClick();
        // follow returns the activity the confirm screen started, here the input screen in confirm
        // mode, whose button reads 确认.
        Activity input = AppHarness.follow(confirm);
        assertEquals("确认", ((TextView) input.findViewById(R.id.battery_input_tv)).getText().toString());
        ((TextView) input.findViewById(R.id.battery_input_edt)).setText("100000231");
        input.findViewById(R.id.battery_input_tv).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitToast("确认成功");
        assertEquals("E100000231", bike(B202).get("battery").getAsString());
        // Confirming binds both ways: the bike holds the battery and the battery's stock points
        // back to B202.
        assertEquals(B202, battery("E100000231").get("stock").getAsString());
        // Back on the confirm screen, the flag the input screen set closes it.
        new android.app.Instrumentation().callActivityOnResume(confirm);
        assertTrue(confirm.isFinishing());
    }

    // ---- unbind (from the bike detail screen) ----

    @Test
    public void theBikeDetailUnbindsTheBatteryUnlessItNeedsConfirming() throws Exception {
        // Skipped, not failed, when the bike detail route has not been added to the server.
        org.junit.Assume.assumeTrue("bike detail endpoint (bike area)", served("GET", "operation/v4/ebike/stock/detail"));
        AppHarness.home(TEL);
        Activity doubt = open("BikeDetailActivity?number=100000202");
        AppHarness.waitUntil("bike 100000202", () -> doubt.findViewById(R.id.bike_btn_battery_unbind) != null
                && doubt.findViewById(R.id.bike_btn_battery_unbind).isShown());
        doubt.findViewById(R.id.bike_btn_battery_unbind).performClick();
        // For bike 100000202, whose battery needs confirming, the refusal is a local toast and no
        // dialog is shown.
        assertEquals("请先执行确认电池操作", AppHarness.toast());
        Activity detail = open("BikeDetailActivity?number=100000203");
        AppHarness.waitUntil("bike 100000203", () -> detail.findViewById(R.id.bike_btn_battery_unbind) != null
                && detail.findViewById(R.id.bike_btn_battery_unbind).isShown());
        detail.findViewById(R.id.bike_btn_battery_unbind).performClick();
        assertTrue(AppHarness.visibleTexts(detail).contains("卸下车辆电池"));
        // The unbind request must not leave before the dialog's 确定 is tapped.
        assertFalse("asked before it is sent", requested("PUT operation/v3/ebike/battery/unbind"));
        AppHarness.clickText(AppHarness.dialog(), "确定");
        AppHarness.waitUntil("unbind", () -> requested("PUT operation/v3/ebike/battery/unbind"));
        // Unbinding empties the bike's battery field (stock b03 belongs to bike 100000203) and
        // returns E100000203 to locate 1.
        AppHarness.waitUntil("battery taken off", () -> bike("5f8130000000000000000b03").get("battery").getAsString().isEmpty());
        assertEquals(1, battery("E100000203").get("locate").getAsInt());
    }

    // ---- report a lost battery ----

    @Test
    public void reportingALostBatteryChecksTheFormFirst() throws Exception {
        AppHarness.home(TEL);
        // Set only while the screen opens and cleared in finally so later tests get the default
        // address again.
        System.setProperty("standin.address", "");
        Activity lost;
        try {
            lost = open("ReportBatteryLostActivity?stock=" + B204 + "&number=100000204&stockLat=30.2745&stockLng=120.1555");
        } finally {
            System.clearProperty("standin.address");
        }
        assertTrue(AppHarness.visibleTexts(lost).contains("当前车辆：100000204"));
        ((TextView) lost.findViewById(R.id.battery_lost_edt_address)).setText("");
        lost.findViewById(R.id.battery_lost_tv_submit).performClick();
        // The submit checks run in a fixed order: address, then whether the compartment is intact,
        // then the compartment photo. Each failure stops at its own toast.
        assertEquals("请补充地址信息", AppHarness.toast());
        ((TextView) lost.findViewById(R.id.battery_lost_edt_address)).setText("文三路100号");
        lost.findViewById(R.id.battery_lost_tv_submit).performClick();
        assertEquals("请选择电池仓是否完好", AppHarness.toast());
        lost.findViewById(R.id.battery_lost_chk_find_1).performClick();
        lost.findViewById(R.id.battery_lost_tv_submit).performClick();
        assertEquals("请拍摄电池仓照片", AppHarness.toast());
        // No lost-report request is sent while any check fails.
        assertFalse(requested("PUT operation/v3/ebike/battery/lost"));
    }

    @Test
    public void aLostBatteryIsReportedWithThePhotoOfItsCompartment() throws Exception {
        // The compartment photo is uploaded before the report, so the test is skipped when the
        // upload route is missing.
        org.junit.Assume.assumeTrue("photo upload oss/stockOp (bike actions area)", served("POST", "oss/stockOp"));
        AppHarness.home(TEL);
        Activity lost = open("ReportBatteryLostActivity?stock=" + B204 + "&number=100000204&stockLat=30.2745&stockLng=120.1555");
        ((TextView) lost.findViewById(R.id.battery_lost_edt_address)).setText("文三路100号");
        assertTrue(AppHarness.visibleTexts(lost).containsAll(List.of("电池仓是否完好", "不完好", "完好")));
        // The second choice is the intact one, and it is stored as isIntact true.
        lost.findViewById(R.id.battery_lost_chk_find_2).performClick();
        assertEquals("完好", AppHarness.text(lost, R.id.battery_lost_chk_find_2));
        ((TextView) lost.findViewById(R.id.battery_lost_edt_remark)).setText("电池仓锁被撬");
        takePhoto(lost, R.id.battery_lost_img_1);
        lost.findViewById(R.id.battery_lost_tv_submit).performClick();
        waitToast("报失成功");
        // After the report succeeds a list dialog asks whether to fit a new battery; the wait
        // holds until that dialog has its list.
        AppHarness.waitUntil("new battery?", () -> alert() != null && alert().getListView() != null);
        pickItem("否");
        assertTrue(lost.isFinishing());
        JsonObject report = AppHarness.server().list("batteryLostReports").get(0).getAsJsonObject();
        assertTrue(report.get("isIntact").getAsBoolean());
        assertEquals("文三路100号", report.get("address").getAsString());
        assertEquals("电池仓锁被撬", report.get("remark").getAsString());
        // The report stores the uploaded photo's URL, which the server serves under its own files/
        // path.
        assertTrue(report.getAsJsonArray("batteryImages").get(0).getAsString().startsWith(AppHarness.server().baseUrl() + "files/"));
        // Reporting moves the battery to locate 3 and clears it from bike B204.
        assertEquals(3, battery("E100000204").get("locate").getAsInt());
        assertEquals("", bike(B204).get("battery").getAsString());
    }

    @Test
    public void aNewBatteryIsScannedOnceTheCameraIsAllowed() throws Exception {
        AppHarness.home(TEL);
        Activity lost = open("ReportBatteryLostActivity?stock=" + B204 + "&number=100000204&stockLat=30.2745&stockLng=120.1555");
        ((TextView) lost.findViewById(R.id.battery_lost_edt_address)).setText("文三路100号");
        lost.findViewById(R.id.battery_lost_chk_find_2).performClick();
        takePhoto(lost, R.id.battery_lost_img_1);
        // Denied before submitting so choosing "是" (yes) makes the screen ask for the camera
        // instead of opening the scanner.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        lost.findViewById(R.id.battery_lost_tv_submit).performClick();
        waitToast("报失成功");
        AppHarness.waitUntil("new battery?", () -> alert() != null && alert().getListView() != null);
        pickItem("是");
        assertFalse("the screen waits for the camera permission", lost.isFinishing());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Robolectric does not deliver the grant itself, so the result is passed back by hand with
        // the request code the screen last used.
        lost.onRequestPermissionsResult(shadowOf(lost).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("BatteryScanActivity", AppHarness.nextRoute(lost));
        assertTrue(lost.isFinishing());
    }

    // ---- the batteries I carry ----

    @Test
    public void theBatteryTabListsTheBatteriesICarryAndFiltersThem() throws Exception {
        Activity index = AppHarness.home(TEL);
        // Started so that the service's periodic list request runs alongside the tab's; kept in
        // the field so settle destroys it.
        service = org.robolectric.Robolectric.buildService(com.zenbeto.mango_operation.services.MangoService.class).create().startCommand(0, 1);
        AppHarness.openTab(index, "电池");
        AppHarness.waitUntil("carried batteries", () -> AppHarness.visibleTexts(index).contains("E100000222"));
        AppHarness.answered(); // the tab and the service each ask for the list
        List<String> texts = AppHarness.visibleTexts(index);
        assertTrue(texts.toString(), texts.containsAll(List.of("E100000220", "E100000221", "充电中", "馈电", "满电", "损坏", "巡检人员携带")));
        // E100000230 is carried by another operator, so it is absent from this operator's list.
        assertFalse(texts.contains("E100000230"));
        ((TextView) index.findViewById(R.id.fragment_battery_edt)).setText("100000221");
        AppHarness.idle();
        assertTrue(AppHarness.visibleTexts(index).contains("E100000221"));
        assertFalse(AppHarness.visibleTexts(index).contains("E100000220"));
        ((TextView) index.findViewById(R.id.fragment_battery_edt)).setText("999");
        AppHarness.idle();
        assertTrue(AppHarness.visibleTexts(index).contains("未携带该电池"));
    }

    // ---- track stolen or lost batteries ----

    @Test
    public void theTrackTabFindsLostBatteriesNearbyAndTracksOne() throws Exception {
        Activity index = AppHarness.home(TEL);
        AppHarness.openTab(index, "追踪");
        // The tab's nearby search finds two lost batteries around the logged-in position.
        AppHarness.waitUntil("nearby lost batteries", () -> AppHarness.visibleTexts(index).contains("搜索结果 2 个"));
        index.findViewById(R.id.track_lin_list).performClick();
        Activity list = AppHarness.follow(index);
        // The full lost list counts three batteries, more than the two found nearby.
        AppHarness.waitUntil("lost list", () -> AppHarness.visibleTexts(list).contains("共 3 块"));
        android.support.v7.widget.RecyclerView rows = ((com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView) list.findViewById(R.id.battery_track_list)).getRecyclerView();
        // The first row is taken from the layout manager after the list has loaded; E100000240 is
        // expected first.
        android.view.View first = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("E100000240", ((TextView) first.findViewById(R.id.item_battery_track_tv_number)).getText().toString());
        first.findViewById(R.id.item_battery_track_root).performClick();
        Activity track = AppHarness.follow(list);
        AppHarness.waitUntil("battery track", () -> AppHarness.visibleTexts(track).contains("1.2.0"));
        // The track screen shows up to 50 points and reports that three exist; the signal field
        // reads 3.0.
        assertTrue(AppHarness.visibleTexts(track).contains("显示点位数量50（共3）"));
        assertEquals("3.0", AppHarness.text(track, R.id.battery_trace_tv_signal));
        track.findViewById(R.id.track_music).performClick();
        waitToast("播放成功");
        // Playing the alarm stores a boxAlarms entry for the box fitted to the tracked battery.
        assertEquals("5f8130000000000000000c40", AppHarness.server().list("boxAlarms").get(0).getAsJsonObject().get("box").getAsString());
    }

    @Test
    public void theTimeFilterKeepsTheBatteriesReportedWithinTheHour() throws Exception {
        Activity index = AppHarness.home(TEL);
        // The edit is made under the lock on the server's state, as other edits of it in these
        // tests are.
        synchronized (AppHarness.server().state) {
            // The time is written as an ISO UTC timestamp with milliseconds, 1800 seconds before
            // now, well inside the hour window.
            battery("E100000240").getAsJsonObject("location").addProperty("time",
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)
                            .format(java.time.Instant.now().minusSeconds(1800)));
        }
        // Opened only after the edit so the tab's first search already sees the new time.
        AppHarness.openTab(index, "追踪");
        AppHarness.waitUntil("nearby lost batteries", () -> AppHarness.visibleTexts(index).contains("搜索结果 2 个"));
        index.findViewById(R.id.track_tv_filter_time).performClick();
        android.widget.PopupWindow times = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup rows = times.getContentView().findViewById(R.id.layout_pop_battery_lost_container);
        // Walks the popup's option rows and clicks only the one whose label is 一小时上报 (reported
        // within an hour).
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.layout_tv_battery_lost);
            if ("一小时上报".contentEquals(label.getText())) label.performClick();
        }
        // Of the two nearby batteries only the one reported 30 minutes ago remains after the
        // filter.
        assertTrue(AppHarness.visibleTexts(index).containsAll(List.of("一小时上报", "搜索结果 1 个")));
    }

    @Test
    public void theLostListSearchesByNumberAndAnUnknownBatteryIsRefused() throws Exception {
        AppHarness.home(TEL);
        Activity list = open("BatteryTrackListActivity");
        list.findViewById(R.id.battery_track_search).performClick();
        // An empty number is refused on the list screen with a toast and nothing is started.
        assertEquals("请输入电池编号", AppHarness.toast());
        ((TextView) list.findViewById(R.id.battery_track_edt)).setText("100000999");
        list.findViewById(R.id.battery_track_search).performClick();
        // The track screen opens even for an unknown number and shows it prefixed with "E", while
        // the server's refusal appears as a toast.
        Activity track = AppHarness.follow(list);
        waitToast("请求失败，电池不存在");
        assertEquals("E100000999", ((TextView) track.findViewById(R.id.battery_track_number)).getText().toString());
    }
}
