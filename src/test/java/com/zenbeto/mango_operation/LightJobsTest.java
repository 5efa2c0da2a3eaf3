/*
 * Drives the traffic-light inspection screens under Robolectric against the harness's local
 * server. Each test signs an operator in with AppHarness.home and waits for the light markers on
 * the inspection map. It then opens a marker's info window to work the punch dialog, or follows it
 * to a detail screen. Results are checked through toasts, visible texts and the records the server
 * stores. The helpers keep the dialog flow in one place: infoWindow taps markers until the wanted
 * number shows, openPunch insists the punch button is visible before tapping it, takePhoto fills
 * one slot through the harness's camera answer, and openOrder reads the order in state 0.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Traffic-light inspection: the light map and its punches, inspection orders. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    /**
     * Operator the tests expect to be on duty, so the map shows task counts and punches are
     * accepted.
     */
    private static final String ON_DUTY = "13818000001";
    /**
     * Operator that starts off duty: counts stay at zero, refresh answers with a resting toast,
     * and punches are refused until it clocks on from the account tab.
     */
    private static final String OFF_DUTY = "13800000003";

    @After
    public void settle() throws Exception {
        AppHarness.settle();
    }

    @Test
    public void punchingALightWithThreePhotosRecordsTheInspection() throws Exception {
        Activity index = AppHarness.home(ON_DUTY);
        AMap map = lightMap(index);
        // Markers arrive asynchronously after sign-in, so every map test waits for at least four
        // before tapping any of them.
        AppHarness.waitUntil("the light markers", () -> map.getMarkers().size() >= 4);
        // One line per bucket; the seed puts one light in each of the 3-day, 1-day and overdue
        // buckets, with none inspected yet.
        assertEquals("3天待巡检：1\n2天待巡检：0\n1天待巡检：1\n超时未巡检：1\n已巡检：0", text(index, R.id.light_num_tv));
        View window = infoWindow(map, "XHD-001");
        assertEquals("待巡检(3天)", text(window, R.id.light_marker_operation_tv));
        Dialog punch = openPunch(window);
        // A signal light needs three photos, so slots 0, 1 and 2 each get their own camera answer.
        for (int slot = 0; slot < 3; slot++) takePhoto(index, punch, slot);
        AppHarness.clickText(punch, "提交");
        // The toast read right after the tap is the in-progress one; the success toast only comes
        // once the server answers, hence the wait.
        assertEquals("提交中...", AppHarness.toast());
        AppHarness.waitUntil("the punch accepted", () -> ShadowToast.showedToast("提交成功"));
        JsonObject light = AppHarness.server().find("trafficLights", "number", "XHD-001");
        // A punch without a fault stores state 0; compare state 5 after a fault report and the
        // unchanged 3 when the punch is refused off duty.
        assertEquals(0, light.get("state").getAsInt());
        // The punch is recorded in the operator's open order, one entry per inspected light, each
        // carrying its photo list.
        JsonObject order = openOrder();
        JsonObject entry = order.getAsJsonArray("inspectedTrafficLights").get(0).getAsJsonObject();
        assertEquals(3, entry.getAsJsonArray("photos").size());
        // Each photo is uploaded on its own, so three photos leave three upload records.
        assertEquals(3, AppHarness.server().list("uploads").size());
        // The counts panel reloads after the punch; only its last bucket is checked, which moves
        // from 0 to 1.
        AppHarness.waitUntil("the reloaded counts", () -> text(index, R.id.light_num_tv).endsWith("已巡检：1"));
    }

    @Test
    public void theLightDetailShowsStateFaultAndLog() throws Exception {
        Activity index = AppHarness.home(ON_DUTY);
        AMap map = lightMap(index);
        AppHarness.waitUntil("the light markers", () -> map.getMarkers().size() >= 4);
        // Clicking the window's root, not its punch button, starts the light's detail screen,
        // which AppHarness.follow picks up.
        infoWindow(map, "XHD-004").findViewById(R.id.layout_info_light_root).performClick();
        Activity detail = AppHarness.follow(index);
        // The fault-type line is the last part to load, so waiting on it means the other texts are
        // in place before they are read.
        AppHarness.waitUntil("the fault type", () -> text(detail, R.id.light_detail_type_tv).equals("故障类型：黄闪"));
        List<String> texts = AppHarness.visibleTexts(detail);
        // Expected lines come from the seeded light XHD-004, including its last log entry and its
        // state change from waiting two days to awaiting repair.
        for (String t : new String[]{"信号灯详情", "待维修", "编号：XHD-004", "类型：信号灯", "路口：天目山路/古翠路", "辖区：西湖区",
                "维护单位：玖益", "品牌：西门子", "赵巡灯   巡检打卡，上报故障：黄闪", "信号灯状态：待巡检(2天)->待维修"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
    }

    @Test
    public void inspectionOrdersListAndDetail() throws Exception {
        Activity index = AppHarness.home(ON_DUTY);
        AppHarness.openTab(index, "账户");
        // The account tab's light entry opens the inspection order list.
        index.findViewById(R.id.account_lin_light).performClick();
        Activity list = AppHarness.follow(index);
        // The row with an inspection count of 1 is the sign the list has loaded.
        AppHarness.waitUntil("the order rows", () -> AppHarness.visibleTexts(list).contains("巡检数量：1"));
        List<String> rows = AppHarness.visibleTexts(list);
        assertTrue(rows.toString(), rows.contains("巡检单列表") && rows.contains("赵巡灯") && rows.contains("已完成"));
        AppHarness.rowsWrap(list);
        list.findViewById(R.id.item_light_operation_order).performClick();
        Activity detail = AppHarness.follow(list);
        // The detail has loaded once the seeded order's number line appears.
        AppHarness.waitUntil("the order detail", () -> AppHarness.visibleTexts(detail).contains("订单编号：5f0000000000000000001d01"));
        List<String> texts = AppHarness.visibleTexts(detail);
        for (String t : new String[]{"巡检单详情", "已完成", "巡检数量：1", "绑定车机号:860000000001801", "车机轨迹里程：12.5",
                "有效巡检里程：10.2", "XHD-004", "天目山路/古翠路", "待巡检(2天)->待维修"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        AppHarness.rowsWrap(detail);
    }

    @Test
    public void aSignalLightNeedsThreePhotosAndAFaultNeedsItsCause() throws Exception {
        Activity index = AppHarness.home(ON_DUTY);
        AMap map = lightMap(index);
        AppHarness.waitUntil("the light markers", () -> map.getMarkers().size() >= 4);
        Dialog punch = openPunch(infoWindow(map, "XHD-001"));
        // Submitting without photos is refused locally, before any request is made.
        assertEquals("请拍摄照片", submit(punch));
        imageViews(punch.getWindow().getDecorView()).get(0).performClick();
        // Cancelling the camera answers the started intent with RESULT_CANCELED and no data; the
        // slot stays empty, so the next submit is refused in the same way.
        shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("未选择图片，请重试！", AppHarness.toast());
        assertEquals("请拍摄照片", submit(punch));
        takePhoto(index, punch, 0);
        takePhoto(index, punch, 0);
        takePhoto(index, punch, 0);
        // Three shots into slot 0 replace one another, so only one slot is filled and submit asks
        // for three.
        assertEquals("需拍摄三张", submit(punch));
        takePhoto(index, punch, 1);
        takePhoto(index, punch, 2);
        // Ticking the fault box makes a cause required, so submit now asks for one.
        AppHarness.first(punch.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        assertEquals("请选择故障原因", submit(punch));
        ((View) findText(punch.getWindow().getDecorView(), "请选择").getParent()).performClick();
        AppHarness.waitUntil("the failure causes", () -> AppHarness.dialog() instanceof android.support.v7.app.AlertDialog);
        android.widget.ListView causes = ((android.support.v7.app.AlertDialog) AppHarness.dialog()).getListView();
        // The cause is chosen by its label rather than by position, so a reordered list still
        // picks 黄闪.
        for (int i = 0; i < causes.getAdapter().getCount(); i++) {
            if ("黄闪".equals(causes.getAdapter().getItem(i).toString())) causes.performItemClick(null, i, i);
        }
        assertNotNull(findText(punch.getWindow().getDecorView(), "黄闪"));
        assertEquals("提交中...", submit(punch));
        AppHarness.waitUntil("the punch accepted", () -> ShadowToast.showedToast("提交成功"));
        JsonObject light = AppHarness.server().find("trafficLights", "number", "XHD-001");
        // With a fault reported, the light moves to state 5, cause 2 is stored, and the log's last
        // entry names the fault.
        assertEquals(5, light.get("state").getAsInt());
        assertEquals(2, light.get("causeOfFailure").getAsInt());
        JsonArray log = light.getAsJsonArray("operationLog");
        assertEquals("巡检打卡，上报故障：黄闪", log.get(log.size() - 1).getAsJsonObject().get("operationContent").getAsString());
    }

    @Test
    public void aGuidanceScreenNeedsOnePhotoAndOnlyLightsInReachCanBePunched() throws Exception {
        Activity index = AppHarness.home(ON_DUTY);
        AMap map = lightMap(index);
        AppHarness.waitUntil("the light markers", () -> map.getMarkers().size() >= 4);
        View far = infoWindow(map, "XHD-003");
        // XHD-003 is out of reach: its punch button is hidden and the distance to the punch area
        // is shown instead, which the pattern pins to 180–189.x metres.
        assertEquals(View.GONE, far.findViewById(R.id.light_operation_dk_tv).getVisibility());
        assertEquals(View.VISIBLE, far.findViewById(R.id.light_radius_now).getVisibility());
        assertTrue(text(far, R.id.light_radius_now).matches("您距离打卡区：18\\d\\.\\d+米"));
        // A guidance screen (YDP-002) takes a single photo; slot 1 alone is enough to pass
        // validation.
        Dialog punch = openPunch(infoWindow(map, "YDP-002"));
        assertEquals("请拍摄照片", submit(punch));
        takePhoto(index, punch, 1);
        assertEquals("提交中...", submit(punch));
        AppHarness.waitUntil("the punch accepted", () -> ShadowToast.showedToast("提交成功"));
        assertEquals(0, AppHarness.server().find("trafficLights", "number", "YDP-002").get("state").getAsInt());
        // The order entry for YDP-002 holds that one photo.
        assertEquals(1, openOrder().getAsJsonArray("inspectedTrafficLights").get(0).getAsJsonObject().getAsJsonArray("photos").size());
    }

    @Test
    public void offDutyTheMapRestsAndPunchesAreRefusedUntilClockingOn() throws Exception {
        Activity index = AppHarness.home(OFF_DUTY);
        AMap map = lightMap(index);
        AppHarness.waitUntil("the light markers", () -> map.getMarkers().size() >= 4);
        index.findViewById(R.id.light_stock_place_map_btn_refresh).performClick();
        // Off duty, refresh answers at once with a resting toast, and every count stays at zero.
        assertEquals("休息中...", AppHarness.toast());
        assertEquals("3天待巡检：0\n2天待巡检：0\n1天待巡检：0\n超时未巡检：0\n已巡检：0", text(index, R.id.light_num_tv));
        Dialog punch = openPunch(infoWindow(map, "XHD-001"));
        for (int slot = 0; slot < 3; slot++) takePhoto(index, punch, slot);
        submit(punch);
        AppHarness.waitUntil("the refusal", () -> ShadowToast.showedToast("提交失败，休息中，请先上班打卡"));
        // The refused punch leaves the light at its seeded state 3.
        assertEquals(3, AppHarness.server().find("trafficLights", "number", "XHD-001").get("state").getAsInt());

        AppHarness.openTab(index, "账户");
        AppHarness.answered(); // the tab's account answer, before the clock-on's
        TextView clock = index.findViewById(R.id.account_tv_working_up);
        // The clock button shows its clock-on label only once the account answer has arrived.
        AppHarness.waitUntil("the clock button", () -> "上班打卡".contentEquals(clock.getText()));
        clock.performClick();
        TextView duty = index.findViewById(R.id.account_tv_light_working);
        // Both the toast and the duty label must show the clock-on before the test goes on.
        AppHarness.waitUntil("clocked on", () -> ShadowToast.showedToast("上班成功") && "上班中".contentEquals(duty.getText()));
        assertEquals("下班打卡", clock.getText().toString());
        assertTrue(AppHarness.server().find("operators", "tel", OFF_DUTY).get("isWorking").getAsBoolean());
        AppHarness.openTab(index, "巡检");
        index.findViewById(R.id.light_stock_place_map_btn_refresh).performClick();
        // Back on the inspection tab, refresh now loads the tasks, and the 3-day bucket shows the
        // seeded light.
        AppHarness.waitUntil("the refreshed lights", () -> ShadowToast.showedToast("刷新任务成功"));
        assertEquals("刷新", text(index, R.id.light_stock_place_map_btn_refresh));
        assertTrue(text(index, R.id.light_num_tv).startsWith("3天待巡检：1"));
    }

    @Test
    public void unknownLightsAndOrdersAreRefusedWithTheServersReason() throws Exception {
        AppHarness.home(ON_DUTY);
        // The id matches no seeded light; the toast carries the server's reason after the app's
        // failure prefix, and the same happens for the order below.
        AppHarness.open("LightDetailActivity?id=5f00000000000000000000ff");
        AppHarness.waitUntil("the refusal", () -> "获取详情失败，信号灯不存在".equals(AppHarness.toast()));
        AppHarness.open("LightListDetailActivity?id=5f0000000000000000001b01");
        AppHarness.waitUntil("the refusal", () -> "获取详情失败，巡检单不存在".equals(AppHarness.toast()));
    }

    // ---- helpers ----

    private static String submit(Dialog punch) {
        // Returns the latest toast right after the tap: either a local validation message or the
        // in-progress toast.
        AppHarness.clickText(punch, "提交");
        return AppHarness.toast();
    }

    private static AMap lightMap(Activity index) {
        return ((TextureMapView) index.findViewById(R.id.light_map)).getMap();
    }

    /** Taps the light marker whose window shows this number, as the user does, and returns the window. */
    private static View infoWindow(AMap map, String number) {
        // Loops over a copy, so markers the click handler adds or removes do not disturb the
        // iteration.
        for (Marker m : new ArrayList<>(map.getMarkers())) {
            // Calls the map's click listener as a tap would, so the app builds the window; windows
            // without a light number field are skipped.
            map.getOnMarkerClickListener().onMarkerClick(m);
            View w = m.getInfoWindowView();
            if (w != null && w.findViewById(R.id.light_info_id) != null && number.equals(text(w, R.id.light_info_id))) return w;
        }
        throw new AssertionError("no light " + number);
    }

    private static Dialog openPunch(View window) {
        // Checking visibility first makes an out-of-reach light fail here with a clear message.
        assertEquals(View.VISIBLE, window.findViewById(R.id.light_operation_dk_tv).getVisibility());
        window.findViewById(R.id.light_operation_dk_tv).performClick();
        Dialog punch = AppHarness.dialog();
        assertNotNull("the punch dialog", punch);
        return punch;
    }

    /** Taps a photo slot of the punch dialog; the camera writes a picture where the app asked and returns. */
    private static void takePhoto(Activity index, Dialog punch, int slot) throws Exception {
        // Slots are the dialog's ImageViews in the depth-first order that imageViews returns.
        imageViews(punch.getWindow().getDecorView()).get(slot).performClick();
        AppHarness.answerCamera(index);
    }

    private static JsonObject openOrder() {
        for (com.google.gson.JsonElement e : AppHarness.server().list("trafficLightOrders")) {
            JsonObject o = e.getAsJsonObject();
            // The first order in state 0 is taken as the open one; orders in any other state are
            // skipped.
            if (o.get("state").getAsInt() == 0) return o;
        }
        throw new AssertionError("no open order");
    }

    private static View findText(View root, String label) {
        // AppHarness.find gives null when no view shows the label; this turns that into a failure
        // that names the label.
        View found = AppHarness.find(root, label);
        if (found == null) throw new AssertionError("no " + label);
        return found;
    }

    private static List<ImageView> imageViews(View v) {
        List<ImageView> out = new ArrayList<>();
        // Pre-order walk: a view itself first, then its children by index, so the list follows the
        // layout order.
        if (v instanceof ImageView) out.add((ImageView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(imageViews(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
