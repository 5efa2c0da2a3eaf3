/*
 * Drives the app's detention-point, parking-area and block-review screens under Robolectric and
 * checks both what each screen shows and what the harness server holds afterwards. A test signs in
 * with AppHarness.home or tile, opens a screen by tile or by route string, enters bike numbers
 * through the input dialog with type, and then polls with waitUntil for the toast or text that
 * marks an answer's arrival. Effects are read back from the server's records through list and
 * find, wrapped here as locate and stocksOf, so each test checks server state rather than screen
 * text alone. The @After hook drains answers still in flight, so one test's traffic does not reach
 * the next test's looper.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.clickText;
import static com.zenbeto.mango_operation.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbeto.mango_operation.activities.detain.ChangeAreaActivity;
import com.zenbeto.mango_operation.activities.detain.DetainActivity;
import com.zenbeto.mango_operation.activities.detain.DetainAreaDetailActivity;
import com.zenbeto.mango_operation.activities.detain.DetainDetailActivity;
import com.zenbeto.mango_operation.activities.detain.DetainStopActivity;
import com.zenbeto.mango_operation.activities.detain.DetainStopDetailActivity;
import com.zenbeto.mango_operation.activities.detain.RemoveDetainActivity;
import com.zenbeto.mango_operation.app.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Detention points and parking areas: browse, release, add detained bikes; manage, view, edit and review parking areas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")  // tall enough for the scan screens to show three rows under the scanner
public class DetainJobsTest {
    /**
     * Sign-in numbers passed to AppHarness.home. With the first account, the detain screens open
     * on 西湖大区 and can switch to 滨江大区. The second has no region, which the no-region test relies
     * on.
     */
    private static final String OPERATOR = "13800000001";
    private static final String NO_REGION_OPERATOR = "13814000001";
    /**
     * Record ids used in route query strings (detainId for points, id for the lot and the block)
     * and in server find lookups. The tests only compare them and never parse them.
     */
    private static final String REGION_XIHU = "5f00000000000000000d0001";
    private static final String POINT_WENSAN = "5f00000000000000000d1001";
    private static final String POINT_GUDUN = "5f00000000000000000d1002";
    private static final String POINT_JIANGNAN = "5f00000000000000000d1003";
    private static final String LOT_WENSAN = "5f00000000000000000d3001";
    private static final String BLOCK = "5f00000000000000000d5001";

    /**
     * Runs before each test because a system property lives for the whole JVM, so a value set
     * elsewhere would otherwise carry into these tests.
     */
    @Before
    public void noScanImage() {
        // The scan views read this on every spot; these tests type their numbers.
        System.clearProperty("standin.scan.image");
    }

    @After
    public void settle() throws Exception {
        // Settles the harness first, then gives the main looper time to draw, before the drain
        // loop below starts counting requests.
        AppHarness.settle();
        // An answer still on its way when a test ends would reach the main looper at the start of
        // the next test, before its app exists, and lay out this test's screens there: let the
        // screens draw, then let answers in until no new request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The loop stops only after a full pass in which the request count did not change. For
        // example, if idling delivers an answer whose handler sends a follow-up request, the count
        // moves from n to n+1 and the loop runs again until a pass adds nothing.
        int seen;
        do {
            seen = AppHarness.server().requests.size();
            // The sleep gives answers on other threads time to arrive before idle lets them into
            // the looper; without it the count could look stable while an answer was still on its
            // way.
            Thread.sleep(150);
            AppHarness.idle();
        } while (seen != AppHarness.server().requests.size());
    }

    // ---- browse detention points ----

    @Test
    public void browseDetentionPointsFromTheDetainTab() throws Exception {
        // Signs in, opens the 扣押 tab and taps the detention tile, returning the screen that tile
        // started.
        Activity detain = tile(OPERATOR, R.id.fragment_detain_ky);
        assertEquals(DetainActivity.class, detain.getClass());
        // The count label reads two points only after both the region list and that region's
        // points have arrived, so this wait covers both requests.
        AppHarness.waitUntil("the points of the first region", () -> "当前2个扣押点".equals(text(detain, R.id.detain_tv_task_count)));
        assertEquals("西湖大区", text(detain, R.id.detain_tv_filter_region));
        // Markers are filtered by the detain marker title, so other markers on the map do not
        // count; two markers match the two points in the label.
        assertEquals(2, markers(detain, R.id.detain_map, Constant.INSTANCE.getMARKER_DETAIN()).size());
        // Switches to the list view; layout lets a frame pass so the rows exist before
        // visibleTexts reads them.
        detain.findViewById(R.id.detain_lin_list).performClick();
        layout();
        List<String> rows = AppHarness.visibleTexts(detain);
        assertTrue(rows.toString(), rows.containsAll(List.of("古墩路扣押点", "文三路扣押点", "文三路100号")));
        // Row order is checked by comparing indexes in the visible text list: the Gudun point must
        // come before the Wensan point.
        assertTrue("newest point first", rows.indexOf("古墩路扣押点") < rows.indexOf("文三路扣押点"));

        clickText(detain, "文三路扣押点");
        Activity detail = AppHarness.follow(detain);
        assertEquals(DetainDetailActivity.class, detail.getClass());
        AppHarness.waitUntil("the point's detail", () -> "文三路扣押点".equals(text(detail, R.id.activity_detain_tv_name)));
        // The detail must show the region, the held count, the managing body, contact name and
        // phone, and the two bike numbers held at this point.
        assertTrue(AppHarness.visibleTexts(detail).containsAll(List.of("西湖大区", "2", "西湖区城管执法局", "王城管", "0571-88880001", "100000300", "100000301")));
    }

    @Test
    public void aPointsMarkerOpensItsDetailAndAnotherRegionListsItsOwnPoints() throws Exception {
        Activity detain = tile(OPERATOR, R.id.fragment_detain_ky);
        AppHarness.waitUntil("points", () -> "当前2个扣押点".equals(text(detain, R.id.detain_tv_task_count)));
        // The first marker's info window must name the Gudun point. Tapping the window's root view
        // starts the detail route with that point's id.
        Marker marker = markers(detain, R.id.detain_map, Constant.INSTANCE.getMARKER_DETAIN()).get(0);
        marker.showInfoWindow();
        assertEquals("古墩路扣押点", ((TextView) marker.getInfoWindowView().findViewById(R.id.layout_info_detain_tv_name)).getText().toString());
        marker.getInfoWindowView().findViewById(R.id.layout_info_detain_root).performClick();
        // getNextStartedActivity reads the intent the tap produced without starting it, so the
        // test checks the exact route URI only.
        assertEquals("mango://com.zenbeto.mango_operation/DetainDetailActivity?detainId=" + POINT_GUDUN,
                shadowOf(detain).getNextStartedActivity().getData().toString());

        // The region label opens a popup. popup takes the most recent popup window from the
        // application shadow and fails if there is none.
        detain.findViewById(R.id.detain_tv_filter_region).performClick();
        clickText(popup().getContentView(), "滨江大区");
        // The count falls from two to one, which shows the points were fetched again for the newly
        // chosen region and the markers redrawn to match.
        AppHarness.waitUntil("the other region's points", () -> "当前1个扣押点".equals(text(detain, R.id.detain_tv_task_count)));
        assertEquals(1, markers(detain, R.id.detain_map, Constant.INSTANCE.getMARKER_DETAIN()).size());
    }

    @Test
    public void anOperatorWithoutRegionIsToldSoOnBothDetainScreens() throws Exception {
        assertEquals(DetainActivity.class, tile(NO_REGION_OPERATOR, R.id.fragment_detain_ky).getClass());
        AppHarness.waitUntil("no region message", () -> "当前没有所属大区".equals(AppHarness.toast()));
        // With no region, the screen must not ask the server for the detention-area setting at
        // all. Any recorded request starting with that path fails the test.
        assertFalse(AppHarness.server().requests.stream().anyMatch(r -> r.startsWith("GET admin/v3/setting.detainedArea")));
        // The parking screen reports the same condition in its region label rather than as a
        // toast.
        Activity stop = AppHarness.open("DetainStopActivity");
        AppHarness.waitUntil("no region label", () -> "当前没有所属大区".equals(text(stop, R.id.detain_tv_filter_region)));
    }

    @Test
    public void aPointWithoutBikesOffersNoReleaseAndAnUnknownPointIsRefused() throws Exception {
        AppHarness.home(OPERATOR);
        // The Gudun point holds no bikes (the add test also expects its stocks to start empty).
        // The release tap must be refused locally with a toast and start no screen.
        Activity empty = AppHarness.open("DetainDetailActivity?detainId=" + POINT_GUDUN);
        AppHarness.waitUntil("detail", () -> "古墩路扣押点".equals(text(empty, R.id.activity_detain_tv_name)));
        empty.findViewById(R.id.activity_detain_tv_remove).performClick();
        assertEquals("当前扣押点没有车辆", AppHarness.toast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        // An id the server does not know makes the detail request fail. The server's own message
        // appears after the app's prefix in the toast.
        AppHarness.open("DetainDetailActivity?detainId=5f00000000000000000dffff");
        AppHarness.waitUntil("refusal", () -> "获取扣押点详情失败，扣押点不存在".equals(AppHarness.toast()));
    }

    // ---- release detained bikes ----

    @Test
    public void releaseADetainedBikeFromItsPoint() throws Exception {
        AppHarness.home(OPERATOR);
        Activity detail = AppHarness.open("DetainDetailActivity?detainId=" + POINT_WENSAN);
        // Waiting for the count of two ensures the detail, including its bikes, has loaded; before
        // that the release button could still see an empty point.
        AppHarness.waitUntil("detail", () -> "2".equals(text(detail, R.id.activity_detain_tv_count)));
        detail.findViewById(R.id.activity_detain_tv_remove).performClick();
        Activity remove = AppHarness.follow(detail);
        assertEquals(RemoveDetainActivity.class, remove.getClass());
        // Pressing release with no numbers entered is refused with a prompt, and no check request
        // is sent.
        remove.findViewById(R.id.activity_detain_tv_remove).performClick();
        assertEquals("请扫描或者输入车辆编号", AppHarness.toast());

        type(remove, R.id.activity_detain_remove_tv_input, "100000300");
        // Entering the same number a second time is rejected with a toast, so the list still holds
        // one entry for it.
        type(remove, R.id.activity_detain_remove_tv_input, "100000300");
        assertEquals("这个已经添加过了", AppHarness.toast());
        remove.findViewById(R.id.activity_detain_tv_remove).performClick();
        AppHarness.waitUntil("check result", () -> AppHarness.visibleTexts(remove).contains("检测车辆全部合格"));
        // The check dialog's positive button confirms the release. Only after that does the
        // release request go out and the success toast appear.
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitUntil("released", () -> "释放扣押成功".equals(AppHarness.toast()));
        // A released bike's locate drops to 0. The point keeps only one stock id, since bike
        // 100000301 is still held there.
        assertEquals(0, locate("100000300"));
        assertEquals(List.of("5f00000000000000000d2301"), stocksOf(POINT_WENSAN));
        assertFalse(AppHarness.visibleTexts(remove).contains("100000300"));
    }

    @Test
    public void bikesNotHeldAtThePointFailTheCheckAndNothingIsReleased() throws Exception {
        AppHarness.home(OPERATOR);
        Activity remove = AppHarness.open("RemoveDetainActivity?detainId=" + POINT_WENSAN);
        // Mixed input: 100000301 is held at this point, 100000302 is held at another point, and
        // 100000304 is not held anywhere, as the add test relies on. Two of the three fail the
        // check, which matches the count of 2 in the message.
        type(remove, R.id.activity_detain_remove_tv_input, "100000301");
        type(remove, R.id.activity_detain_remove_tv_input, "100000302");
        type(remove, R.id.activity_detain_remove_tv_input, "100000304");
        remove.findViewById(R.id.activity_detain_tv_remove).performClick();
        AppHarness.waitUntil("check result", () -> AppHarness.visibleTexts(remove).contains("检查结果"));
        layout();
        List<String> texts = AppHarness.visibleTexts(remove);
        assertTrue(texts.toString(), texts.containsAll(List.of("车辆不在该扣押点", "车辆未被扣押",
                "2个车辆对应的状态不正确，修改车辆状态或点击删除该车辆，再检测。直到所有车辆状态合适再释放扣押。")));
        // A failed check offers no release button, sends no region release request, and leaves
        // 100000301 at locate 8, the value a held bike has here.
        assertFalse(texts.contains("释放扣押"));
        assertTrue(AppHarness.server().requests.stream().noneMatch(r -> r.equals("POST admin/v3/ebike.stockRelieveDetained/region")));
        assertEquals(8, locate("100000301"));
    }

    @Test
    public void releaseWithoutAPointFreesBikesWhereverTheyAreHeld() throws Exception {
        Activity detain = tile(OPERATOR, R.id.fragment_detain_ky);
        AppHarness.waitUntil("points", () -> "当前2个扣押点".equals(text(detain, R.id.detain_tv_task_count)));
        detain.findViewById(R.id.detain_lin_list).performClick();
        // The list view's release button opens the remove screen without a detainId, so bikes are
        // checked against whatever point holds them.
        detain.findViewById(R.id.detain_btn_release).performClick();
        Activity remove = AppHarness.follow(detain);
        type(remove, R.id.activity_detain_remove_tv_input, "100000300");
        type(remove, R.id.activity_detain_remove_tv_input, "100000302");
        remove.findViewById(R.id.activity_detain_tv_remove).performClick();
        AppHarness.waitUntil("check result", () -> AppHarness.visibleTexts(remove).contains("检测车辆全部合格"));
        layout();
        // Each bike's row shows the address of the point that holds it, and the two bikes here
        // come from two different points.
        assertTrue(AppHarness.visibleTexts(remove).containsAll(List.of("文三路100号", "江南大道300号")));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitUntil("released", () -> "释放扣押成功".equals(AppHarness.toast()));
        // Without a point id, the app calls the stock relieveDetained endpoint instead of the
        // region endpoint named in the previous test.
        assertTrue(AppHarness.server().requests.contains("POST operation/v3/ebike/stock/relieveDetained"));
        assertEquals(0, locate("100000302"));
        // Both points lose their released bike. Jiangnan ends empty, and Wensan keeps the one
        // stock id for the bike not entered here.
        assertEquals(List.of(), stocksOf(POINT_JIANGNAN));
        assertEquals(List.of("5f00000000000000000d2301"), stocksOf(POINT_WENSAN));
    }

    // ---- add bikes to a detention point ----

    @Test
    public void addAnIdleBikeToADetentionPoint() throws Exception {
        AppHarness.home(OPERATOR);
        Activity add = AppHarness.open("AddDetainActivity?detainId=" + POINT_GUDUN);
        // 100000304 is a bike not held anywhere, so it passes the add check.
        type(add, R.id.activity_detain_tv_input, "100000304");
        add.findViewById(R.id.activity_detain_tv_add_check).performClick();
        AppHarness.waitUntil("check result", () -> AppHarness.visibleTexts(add).contains("检测车辆全部合格"));
        assertTrue(AppHarness.visibleTexts(add).contains("添加扣押"));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitUntil("added", () -> "添加扣押成功".equals(AppHarness.toast()));
        // Adding sets the bike's locate to 8, and its stock id becomes the Gudun point's only
        // entry.
        assertEquals(8, locate("100000304"));
        assertEquals(List.of("5f00000000000000000d2304"), stocksOf(POINT_GUDUN));
    }

    @Test
    public void detainedRentedAndUnknownBikesFailTheAddCheck() throws Exception {
        AppHarness.home(OPERATOR);
        Activity add = AppHarness.open("AddDetainActivity?detainId=" + POINT_GUDUN);
        // A check with no numbers is refused with the same prompt as on the remove screen, before
        // any request.
        add.findViewById(R.id.activity_detain_tv_add_check).performClick();
        assertEquals("请扫描或者输入车辆编号", AppHarness.toast());
        // Three numbers, each failing for its own reason: one already held, one rented, one the
        // server has no record of. The summary counts all 3.
        for (String n : new String[]{"100000300", "100000305", "100000399"}) type(add, R.id.activity_detain_tv_input, n);
        add.findViewById(R.id.activity_detain_tv_add_check).performClick();
        AppHarness.waitUntil("check result", () -> AppHarness.visibleTexts(add).contains("检查结果"));
        layout();
        assertTrue(AppHarness.visibleTexts(add).containsAll(List.of("车辆已被扣押", "车辆租用中，无法扣押", "车辆不存在",
                "3个车辆对应的状态不正确，修改车辆状态或点击删除该车辆，再检测。直到所有车辆状态合适再添加扣押。")));
        // A failed check changes nothing: the rented bike keeps locate 1 and the Gudun point stays
        // empty.
        assertEquals(1, locate("100000305"));
        assertEquals(List.of(), stocksOf(POINT_GUDUN));
    }

    @Test
    public void addingWithoutAPointIsRefusedByTheServer() throws Exception {
        AppHarness.home(OPERATOR);
        // Opened without a detainId, the check request goes out anyway and the server refuses it.
        // The bike is therefore never added and keeps locate 0.
        Activity add = AppHarness.open("AddDetainActivity");
        type(add, R.id.activity_detain_tv_input, "100000304");
        add.findViewById(R.id.activity_detain_tv_add_check).performClick();
        AppHarness.waitUntil("refusal", () -> "添加扣押检查失败，扣押点id不能为空".equals(AppHarness.toast()));
        assertEquals(0, locate("100000304"));
    }

    // ---- parking areas on the map ----

    @Test
    public void manageParkingAreasOfARegionOnTheMap() throws Exception {
        // The parking tile opens DetainStopActivity, and it starts with the operator's first
        // region in its label.
        Activity stop = tile(OPERATOR, R.id.fragment_stop);
        assertEquals(DetainStopActivity.class, stop.getClass());
        AppHarness.waitUntil("the first region", () -> "西湖大区".equals(text(stop, R.id.detain_tv_filter_region)));
        AMap map = ((MapView) stop.findViewById(R.id.detain_map)).getMap();
        // The screen moves the camera to the inspection area once it has loaded. Later steps wait
        // for this so they work from a known map position.
        AppHarness.waitUntil("camera on the inspection area", () -> map.getCameraPosition().target.equals(new LatLng(30.27, 120.15)));
        // The label already shows a region, yet the out-of-area bikes button asks for one until a
        // region is picked from the popup.
        stop.findViewById(R.id.detain_btn_qw_bike).performClick();
        assertEquals("请选择大区", AppHarness.toast());

        stop.findViewById(R.id.detain_tv_filter_region).performClick();
        clickText(popup().getContentView(), "西湖大区");
        // Picking the region loads its figures. The density label is checked exactly once its
        // prefix shows that the figures have arrived.
        AppHarness.waitUntil("region figures", () -> text(stop, R.id.detain_tv_task_md).startsWith("停车区密度"));
        assertEquals("停车区密度：0.0167个/千米", text(stop, R.id.detain_tv_task_md));
        stop.findViewById(R.id.detain_btn_qw_bike).performClick();
        AppHarness.waitUntil("bikes outside", () -> "获取区外车辆成功".equals(AppHarness.toast()));
        stop.findViewById(R.id.detain_btn_qw_order).performClick();
        AppHarness.waitUntil("orders outside", () -> "获取区外订单成功".equals(AppHarness.toast()));
        // Markers titled "bike" are the out-of-area bikes. A bike inside a parking area and a
        // rented bike must both be left off the map.
        List<LatLng> bikes = positions(stop, "bike");
        assertTrue(bikes.toString(), bikes.contains(new LatLng(30.26, 120.17)));
        assertFalse("a bike in a parking area", bikes.contains(new LatLng(30.2702, 120.1502)));
        assertFalse("a rented bike", bikes.contains(new LatLng(30.265, 120.165)));
        // Markers titled "order" work the same way: an order that ended inside a parking area is
        // left off the map.
        List<LatLng> orders = positions(stop, "order");
        assertTrue(orders.contains(new LatLng(30.26, 120.17)));
        assertFalse("an order ended in a parking area", orders.contains(new LatLng(30.2701, 120.1503)));

        // The list button opens the region info screen, which shows the same density as the label
        // plus the other region figures.
        stop.findViewById(R.id.detain_lin_list).performClick();
        Activity info = AppHarness.follow(stop);
        assertEquals(DetainStopDetailActivity.class, info.getClass());
        AppHarness.waitUntil("region info", () -> "西湖大区".equals(text(info, R.id.activity_detain_tv_name)));
        assertTrue(AppHarness.visibleTexts(info).containsAll(List.of("120.0km", "2.0个", "35.0个停车位", "5.71%", "0.0167个/千米")));
    }

    @Test
    public void drawAndSubmitANewParkingArea() throws Exception {
        AppHarness.home(OPERATOR);
        Activity stop = AppHarness.open("DetainStopActivity");
        AMap map = ((MapView) stop.findViewById(R.id.detain_map)).getMap();
        AppHarness.waitUntil("camera on the inspection area", () -> map.getCameraPosition().target.equals(new LatLng(30.27, 120.15)));
        // Before zooming in, the new-area button is refused with a toast and the marking overlay
        // stays hidden.
        stop.findViewById(R.id.detain_new).performClick();
        assertEquals("请放大地图", AppHarness.toast());
        assertEquals(View.GONE, stop.findViewById(R.id.mark_size).getVisibility());

        // Two zoom steps, each waiting for its own in-boundary request and answer, so areas get
        // drawn twice over the same view.
        zoomTo(map, map.getCameraPosition().target, 17f);
        zoomTo(map, map.getCameraPosition().target, 18f);
        assertTrue("areas drawn", map.getPolygons().size() > 0);
        // Counting distinct point lists and comparing that count with the polygon count shows the
        // second zoom did not draw any area a second time.
        assertEquals("each area drawn once", map.getPolygons().stream().map(p -> p.getOptions().getPoints()).distinct().count(), map.getPolygons().size());
        // The lot count is taken before drawing, so the test can require exactly one new lot after
        // submitting.
        int lots = AppHarness.server().list("parkingLots").size();
        Point topLeft = drawRectangle(stop);
        // Submitting sends the drawn rectangle, and the server appends the new lot to the end of
        // its list, where the next lines read it.
        stop.findViewById(R.id.detain_btn_com).performClick();
        AppHarness.waitUntil("submitted", () -> "提交成功".equals(AppHarness.toast()));
        JsonArray all = AppHarness.server().list("parkingLots");
        assertEquals(lots + 1, all.size());
        JsonObject lot = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(REGION_XIHU, lot.get("region").getAsString());
        assertTrue(lot.get("area").getAsInt() > 0);
        // Reads the first point of the polygon's first ring, which is stored in longitude,
        // latitude order, as in GeoJSON.
        JsonArray corner = lot.getAsJsonObject("polygon").getAsJsonObject("gcj02Geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray().get(0).getAsJsonArray();
        // Maps the rectangle's top-left screen corner back to map coordinates through the same
        // projection the app used, so the submitted corner can be compared with it.
        LatLng drawn = map.getProjection().fromScreenLocation(topLeft);
        // The app's GCJ-02 to WGS-84 step is a one-pass estimate, good to a few metres.
        assertEquals(drawn.longitude, corner.get(0).getAsDouble(), 5e-5);
        assertEquals(drawn.latitude, corner.get(1).getAsDouble(), 5e-5);
        // After a successful submit the new-area button is visible again, ready for another
        // drawing.
        assertEquals(View.VISIBLE, stop.findViewById(R.id.detain_new).getVisibility());
    }

    @Test
    public void anAreaOutsideTheOperatorsRegionsIsRefusedAndCancellingDropsTheDrawing() throws Exception {
        AppHarness.home(OPERATOR);
        Activity stop = AppHarness.open("DetainStopActivity");
        AMap map = ((MapView) stop.findViewById(R.id.detain_map)).getMap();
        AppHarness.waitUntil("camera on the inspection area", () -> map.getCameraPosition().target.equals(new LatLng(30.27, 120.15)));
        // Moves the view to a point outside the operator's regions, so the server refuses the area
        // drawn there and the lot count stays unchanged.
        zoomTo(map, new LatLng(39.908692, 116.397477), 18f);
        int lots = AppHarness.server().list("parkingLots").size();
        drawRectangle(stop);
        stop.findViewById(R.id.detain_btn_com).performClick();
        AppHarness.waitUntil("refusal", () -> "提交失败，停车区不在所属大区内".equals(AppHarness.toast()));
        assertEquals(lots, AppHarness.server().list("parkingLots").size());

        // Draws a second rectangle and notes the polygon count. Cancelling and confirming must
        // remove exactly that one polygon and hide the overlay again.
        drawRectangle(stop);
        int polygons = map.getPolygons().size();
        stop.findViewById(R.id.detain_btn_cancel).performClick();
        assertTrue(AppHarness.visibleTexts(stop).contains("确认退出编辑停车区，编辑后的停车区将不会保存"));
        AppHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(polygons - 1, map.getPolygons().size());
        assertEquals(View.GONE, stop.findViewById(R.id.mark_size).getVisibility());
    }

    // ---- view and edit a parking area ----

    @Test
    public void viewAndEditAParkingAreaWithANewPhoto() throws Exception {
        AppHarness.home(OPERATOR);
        // The area detail shows capacity, buffer, status, the bike count inside, and that bike's
        // number, figure and condition.
        Activity area = AppHarness.open("DetainAreaDetailActivity?id=" + LOT_WENSAN);
        assertEquals(DetainAreaDetailActivity.class, area.getClass());
        AppHarness.waitUntil("area detail", () -> "文三路停车区".equals(text(area, R.id.detain_area_name)));
        assertTrue(AppHarness.visibleTexts(area).containsAll(List.of("容量：20", "缓冲：2", "启用中", "区内车辆：1", "100000303", "76.0", "疑似损坏")));

        // The edit button opens ChangeAreaActivity, and the fields are then overwritten directly
        // with new name, capacity and buffer.
        area.findViewById(R.id.detain_area_bj).performClick();
        Activity change = AppHarness.follow(area);
        assertEquals(ChangeAreaActivity.class, change.getClass());
        ((EditText) change.findViewById(R.id.change_area_edit_name)).setText("文三路北停车区");
        ((EditText) change.findViewById(R.id.change_area_edit_rl)).setText("30");
        ((EditText) change.findViewById(R.id.change_area_edit_hc)).setText("3");
        // Tapping the photo button and then takePhoto supplies a picture. Saving uploads it and
        // writes its files/ URL onto the lot.
        change.findViewById(R.id.stock_place_img_new).performClick();
        AppHarness.takePhoto(change);
        change.findViewById(R.id.detain_new).performClick();
        AppHarness.waitUntil("saved", () -> "保存成功".equals(AppHarness.toast()));
        // A successful save finishes the edit screen, and the server lot carries all three new
        // field values.
        assertTrue(change.isFinishing());
        JsonObject lot = AppHarness.server().find("parkingLots", "_id", LOT_WENSAN);
        assertEquals("文三路北停车区", lot.get("name").getAsString());
        assertEquals(30, lot.get("artificialCapacity").getAsInt());
        assertEquals(3, lot.get("buffer").getAsInt());
        assertTrue(lot.get("photo").getAsString().startsWith(AppHarness.server().baseUrl() + "files/"));
    }

    @Test
    public void savingNeedsAPhotoAndANameAndAnUnknownAreaIsRefused() throws Exception {
        AppHarness.home(OPERATOR);
        // Opened with an empty photo parameter and no new picture, saving fails at the photo
        // upload step, before any field is sent.
        Activity change = AppHarness.open("ChangeAreaActivity?id=" + LOT_WENSAN + "&photo=");
        ((EditText) change.findViewById(R.id.change_area_edit_name)).setText("新名字");
        change.findViewById(R.id.detain_new).performClick();
        AppHarness.waitUntil("no photo", () -> "上传图片失败".equals(AppHarness.toast()));
        change.findViewById(R.id.stock_place_img_new).performClick();
        // With a photo but an empty name, the server refuses the save, and the stored name stays
        // as it was.
        AppHarness.takePhoto(change);
        ((EditText) change.findViewById(R.id.change_area_edit_name)).setText("");
        change.findViewById(R.id.detain_new).performClick();
        AppHarness.waitUntil("no name", () -> "保存失败，停车区名称不能为空".equals(AppHarness.toast()));
        assertEquals("文三路停车区", AppHarness.server().find("parkingLots", "_id", LOT_WENSAN).get("name").getAsString());

        // An unknown area id makes the detail request fail. The refusal arrives as a toast.
        AppHarness.open("DetainAreaDetailActivity?id=5f00000000000000000dffff");
        AppHarness.waitUntil("unknown area", () -> "获取停车区综合信息失败，停车区不存在".equals(AppHarness.toast()));
    }

    // ---- review a block ----

    @Test
    public void reviewABlockAsQualified() throws Exception {
        AppHarness.home(OPERATOR);
        // status=0 opens with the first box checked. Tapping the second box clears the first, so
        // only one choice is checked at a time.
        Activity plan = AppHarness.open("BlockPlanActivity?id=" + BLOCK + "&status=0");
        assertTrue(((CheckBox) plan.findViewById(R.id.activity_block_plan_checkbox1)).isChecked());
        plan.findViewById(R.id.activity_block_plan_checkbox2).performClick();
        assertFalse(((CheckBox) plan.findViewById(R.id.activity_block_plan_checkbox1)).isChecked());
        plan.findViewById(R.id.activity_block_plan_submit).performClick();
        AppHarness.waitUntil("submitted", () -> "提交成功".equals(AppHarness.toast()));
        assertTrue(plan.isFinishing());
        // Submitting with the second box checked stores checkStatus 1 on the block.
        assertEquals(1, AppHarness.server().find("blocks", "_id", BLOCK).get("checkStatus").getAsInt());
    }

    @Test
    public void aBlockReviewNeedsItsParametersAndAKnownBlockAndSendsThePhotoFirst() throws Exception {
        AppHarness.home(OPERATOR);
        // Opened without a status parameter, submit sends no geojson request at all.
        Activity missing = AppHarness.open("BlockPlanActivity?id=" + BLOCK);
        missing.findViewById(R.id.activity_block_plan_submit).performClick();
        assertTrue(AppHarness.server().requests.stream().noneMatch(r -> r.contains("operation.geojson")));

        // With a status but an id the server does not know, the submit is refused with a toast.
        Activity unknown = AppHarness.open("BlockPlanActivity?id=5f00000000000000000dffff&status=2");
        unknown.findViewById(R.id.activity_block_plan_submit).performClick();
        AppHarness.waitUntil("refusal", () -> "提交失败，区块不存在".equals(AppHarness.toast()));

        Activity plan = AppHarness.open("BlockPlanActivity?id=" + BLOCK + "&status=2");
        plan.findViewById(R.id.activity_block_plan_photo).performClick();
        AppHarness.takePhoto(plan);
        plan.findViewById(R.id.activity_block_plan_submit).performClick();
        // The photo is uploaded first. The block gains its photo field only afterwards, so the two
        // waits run in that order.
        AppHarness.waitUntil("the photo upload", () -> AppHarness.server().requests.contains("POST oss/reportedDamage"));
        AppHarness.waitUntil("the photo on the review", () -> AppHarness.server().find("blocks", "_id", BLOCK).has("photo"));
        assertTrue(AppHarness.server().find("blocks", "_id", BLOCK).get("photo").getAsString().startsWith(AppHarness.server().baseUrl() + "files/"));
    }

    // ---- helpers ----

    /** Signs in, opens the 扣押 tab and taps one of its tiles; returns the screen it opens. */
    private static Activity tile(String tel, int tileId) throws Exception {
        // Signs in, opens the 扣押 tab, taps the given tile, and returns the screen that the tap
        // started.
        Activity index = AppHarness.home(tel);
        AppHarness.openTab(index, "扣押");
        index.findViewById(tileId).performClick();
        return AppHarness.follow(index);
    }

    /** Lets a frame pass so lists lay out their rows. */
    private static void layout() {
        // Idling the main looper for 100 ms is enough for lists to bind and lay out their visible
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PopupWindow popup() {
        // The latest popup shown in the application. The assertion turns a missing popup into a
        // clear failure instead of a null pointer later.
        PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup", p);
        return p;
    }

    /** Types a bike number in the StockNumberDialog that the input button opens. */
    private static void type(Activity a, int inputId, String number) {
        // The input button opens the number dialog. Filling its edit field and tapping its button
        // hands the number to the screen, and idle lets the screen process it before the next
        // call.
        a.findViewById(inputId).performClick();
        Dialog d = AppHarness.dialog();
        ((EditText) d.findViewById(R.id.rename_dialog_edt)).setText(number);
        d.findViewById(R.id.rename_dialog_btn).performClick();
        AppHarness.idle();
    }

    /**
     * Detention maps may be a MapView or a TextureMapView. Any view that is not a MapView is cast
     * to TextureMapView before its map is read.
     */
    private static List<Marker> markers(Activity a, int mapId, String title) {
        View v = a.findViewById(mapId);
        return AppHarness.markers(v instanceof MapView ? ((MapView) v).getMap() : ((TextureMapView) v).getMap(), title);
    }

    /** Zooms as the user does; the screen then asks for the parking areas in view (another area's endpoint), and its answer is let in. */
    private static void zoomTo(AMap map, LatLng target, float zoom) throws Exception {
        // Counts in-boundary requests before animating. The wait ends only once a new one has gone
        // out, and answered then lets its reply in so the areas get drawn.
        long asked = AppHarness.requestCount("GET operation/v3/operation/parkingLot/inBoundary");
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        AppHarness.waitUntil("parking areas asked for", () -> AppHarness.requestCount("GET operation/v3/operation/parkingLot/inBoundary") > asked);
        AppHarness.answered();
    }

    /**
     * Returns the positions of the markers with the given title, so tests can check which
     * coordinates are on the map.
     */
    private static List<LatLng> positions(Activity stop, String title) {
        return markers(stop, R.id.detain_map, title).stream().map(Marker::getPosition).toList();
    }

    /** Taps 新建停车区 and drags a 60x50 px rectangle on the marking overlay; returns its top-left corner. */
    private static Point drawRectangle(Activity stop) {
        // The overlay must be visible after tapping new. The three touch events then draw from
        // (100,100) through (130,120) to (160,150), a 60 by 50 pixel rectangle.
        stop.findViewById(R.id.detain_new).performClick();
        View mark = stop.findViewById(R.id.mark_size);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // One down time shared by all three events, with event times 50 ms apart, so the overlay
        // sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 120, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 150, 0));
        // Lifting the finger ends the drawing and hides the overlay. The returned point is the
        // down position, the rectangle's top-left corner.
        assertEquals(View.GONE, mark.getVisibility());
        return new Point(100, 100);
    }

    /**
     * Scans every bike for a matching custom number and returns its stock's locate value. A number
     * with no bike throws AssertionError, so a typo fails loudly.
     */
    private static int locate(String number) {
        for (JsonElement e : AppHarness.server().list("bikes")) {
            JsonObject stock = e.getAsJsonObject().getAsJsonObject("stock");
            if (number.equals(stock.getAsJsonObject("number").get("custom").getAsString())) return stock.get("locate").getAsInt();
        }
        throw new AssertionError("no bike " + number);
    }

    /**
     * Copies the point's stocks array into a list of id strings, so tests can compare it with
     * List.of(...) using equals.
     */
    private static List<String> stocksOf(String point) {
        List<String> ids = new java.util.ArrayList<>();
        for (JsonElement e : AppHarness.server().find("detainedAreas", "_id", point).getAsJsonArray("stocks")) ids.add(e.getAsString());
        return ids;
    }
}
