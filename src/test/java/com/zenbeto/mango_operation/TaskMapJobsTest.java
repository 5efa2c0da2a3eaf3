/*
 * Robolectric tests that drive the app's task map tab against the local server that AppHarness
 * keeps, checking what the tab shows and which screens it opens. Each test signs in to reach the
 * home activity, finds FragmentTask among its fragments, reads the AMap from the tab's map view,
 * and works the map through its markers, info windows and buttons. A screen the app opens is
 * checked by the route in the started intent's data URI and then opened with AppHarness.open. To
 * change data, a test edits server lists while holding server().state, and it moves time on by
 * idling the main looper. The MangoService instance is the only state kept between a test and its
 * tearDown.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.ROUTE;
import static com.zenbeto.mango_operation.AppHarness.clickText;
import static com.zenbeto.mango_operation.AppHarness.idle;
import static com.zenbeto.mango_operation.AppHarness.markers;
import static com.zenbeto.mango_operation.AppHarness.requestCount;
import static com.zenbeto.mango_operation.AppHarness.server;
import static com.zenbeto.mango_operation.AppHarness.text;
import static com.zenbeto.mango_operation.AppHarness.toast;
import static com.zenbeto.mango_operation.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbeto.mango_operation.activities.bike.CaseDetailsActivity;
import com.zenbeto.mango_operation.activities.bike.FragmentTask;
import com.zenbeto.mango_operation.activities.bike.InvestigateActivity;
import com.zenbeto.mango_operation.services.MangoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Task map tab (FragmentTask, key 0): task bikes, nearby bikes and parking areas,
 * inspection track, investigation-point punch, parking-lot investigation, cases.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskMapJobsTest {
    /**
     * The account most tests sign in as. The track tests use other operator numbers whose server
     * records differ: one is on duty with a running order, one is off duty.
     */
    private static final String ME = "13812000001";
    /**
     * Formats an Instant as a UTC timestamp with milliseconds and a literal Z. The track test
     * writes point times on the server in this form.
     */
    private static final java.time.format.DateTimeFormatter ISO =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);
    /**
     * Set only by homeWithService, from the service intent that App.onCreate started. It stays
     * null in tests that sign in through AppHarness.home, so tearDown has nothing to destroy for
     * them.
     */
    private ServiceController<MangoService> service;

    @After
    public void tearDown() throws Exception {
        // Runs before the service is destroyed and the property is cleared, so work still pending
        // from the test runs while both are still in place.
        AppHarness.settle();
        // Robolectric answers the unbind with onServiceDisconnected, whose rebinding (with the
        // connection onDestroy has dropped) it then fails on; the service itself is down by then.
        if (service != null) {
            try {
                service.destroy();
            } catch (NullPointerException robolectricRebind) {
            }
        }
        // Some tests set this property to move the device position; clearing it keeps the next
        // test from starting at that position.
        System.clearProperty("standin.location");
    }

    @Test
    public void myTaskBikesShowOnTheMapAndInTheListAndOpenTheBikeDetail() throws Exception {
        // Uses homeWithService rather than AppHarness.home because here the task list is served
        // with the background service running, as it is when the app starts normally.
        Activity index = homeWithService(ME);
        FragmentTask task = taskMap(index);
        // The task count label holds the number of tasks the server returned for this operator:
        // two for this account.
        waitUntil("the task list", () -> "当前2个任务".equals(text(task.getView(), R.id.task_tv_task_count)));

        // The list toggle shows the task list panel. Its rows come from the recycler inside that
        // panel, not from the map.
        task.getView().findViewById(R.id.task_lin_list).performClick();
        assertEquals(View.VISIBLE, task.getView().findViewById(R.id.task_list).getVisibility());
        List<View> rows = rows(task.getView().findViewById(R.id.task_list).findViewById(R.id.recycle));
        assertEquals(2, rows.size());
        // The first row carries the bike number, the plate in brackets, a bonus line and one label
        // per warning, listed in the server's order.
        assertEquals("100000101", text(rows.get(0), R.id.item_task_tv_number));
        assertEquals("[浙A10101]", text(rows.get(0), R.id.item_task_tv_number_license));
        assertEquals("难寻车辆,找到奖励5.00元", text(rows.get(0), R.id.task_list_tv_bonus));
        assertEquals(Arrays.asList("待拖回", "低电", "一天未使用"), taskNames(rows.get(0)));
        // The second task has no bonus, so its bonus line is hidden instead of showing empty text.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.task_list_tv_bonus).getVisibility());
        // Tapping a row opens the bike detail route with that bike's number as the query.
        rows.get(1).findViewById(R.id.item_task_list).performClick();
        assertEquals("BikeDetailActivity?number=100000102", route(index));

        AMap map = map(task);
        // Each task bike has one marker titled marker_stock on the map, so the marker count
        // matches the two rows.
        assertEquals(2, markers(map, "marker_stock").size());
        View info = showInfo(map, marker(map, "marker_stock", 30.2751, 120.1561));
        assertEquals("100000101", text(info, R.id.layout_info_stock_tv_name));
        // In the info window the warnings are joined with newlines, while the list row gives each
        // warning its own view.
        assertEquals("待拖回\n低电\n一天未使用", text(info, R.id.layout_info_stock_tv_warn_type));
        assertEquals("闲置", text(info, R.id.layout_info_stock_tv_locate));
        // The scan time depends on when the test runs, so only the fixed prefix is checked.
        assertTrue(text(info, R.id.layout_info_stock_tv_relive_time).startsWith("最近扫码："));
        info.findViewById(R.id.layout_info_stock_root).performClick();
        assertEquals("BikeDetailActivity?number=100000101", route(index));
    }

    @Test
    public void theTypeFilterKeepsOneTypeAndARetiredTypeIsRefused() throws Exception {
        Activity index = AppHarness.home(ME);
        FragmentTask task = taskMap(index);
        // Tapping the type button fetches the bike types and shows them in a popup. The latest
        // popup window of the application is that list.
        task.getView().findViewById(R.id.refresh_stock_bike).performClick();
        waitUntil("the type list", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup types = (ViewGroup) pop.getContentView();
        // The server's types come first and an all-types entry comes last, so child 1 is the
        // second server type.
        assertEquals(Arrays.asList("芒果单车", "芒果助力车", "所有车型"), texts(types));
        types.getChildAt(1).performClick();
        // Picking that type reloads the tasks: only one of the two is of that type, the popup
        // closes, and the button shows the chosen type's name.
        waitUntil("the tasks of that type", () -> "当前1个任务".equals(text(task.getView(), R.id.task_tv_task_count)));
        assertFalse(pop.isShowing());
        assertEquals("芒果助力车", text(task.getView(), R.id.refresh_stock_bike));
        assertEquals("100000102", text(rows(task.getView().findViewById(R.id.recycle)).get(0), R.id.item_task_tv_number));

        // Removes the chosen type from the server's stockStyles while holding the state lock. The
        // next refresh then asks for a type the server no longer has.
        synchronized (server().state) {
            server().list("stockStyles").remove(1);
        }
        task.getView().findViewById(R.id.task_btn_refresh).performClick();
        // On the refusal the app shows the server's reason in a toast. It also restores the
        // refresh label and puts an error text in the tab.
        waitUntil("the refusal", () -> "获取任务列表失败，车辆类型不存在".equals(toast()));
        assertEquals("刷新\n任务", text(task.getView(), R.id.task_btn_refresh));
        assertEquals("加载失败,刷新任务失败", text(task.getView(), R.id.error_tv));
    }

    @Test
    public void nearbyBikesAndParkingAreasShowOnlyCloseUp() throws Exception {
        Activity index = AppHarness.home(ME);
        FragmentTask task = taskMap(index);
        AMap map = map(task);
        // At the start, two investigation point markers and the case count in the case button are
        // already shown. Waiting for them means the first loading is done before the zoom checks
        // run.
        waitUntil("the first layers", () -> markers(map, "marker_daka").size() == 2
                && "刷新\n案件(2)".equals(text(task.getView(), R.id.task_btn_refresh_case)));
        View view = task.getView();
        // At the default zoom the nearby bike button only asks the user to zoom in, and no
        // boundary request reaches the server.
        view.findViewById(R.id.task_btn_refresh_stock).performClick();
        assertEquals("请放大地图", toast());
        assertFalse(server().requests.contains("GET operation/v3/ebike/stock/inBoundary"));

        // At zoom 17 the view is small enough. idle lets the camera move finish before the layer
        // buttons are tapped.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2745, 120.1556), 17f));
        idle();
        view.findViewById(R.id.task_btn_refresh_stock).performClick();
        view.findViewById(R.id.task_btn_refresh_park).performClick();
        assertEquals("显示中", text(view, R.id.task_btn_refresh_stock));
        // Nearby bikes arrive as marker_near_stock markers and parking areas as polygons. At least
        // two polygons must be present before the checks below run.
        waitUntil("nearby bikes and parks", () -> !markers(map, "marker_near_stock").isEmpty() && map.getPolygons().size() >= 2);
        assertNotNull(marker(map, "marker_near_stock", 30.2743, 120.1553));
        // The server also has a bike near latitude 39.9. It must not appear while the view is over
        // the first place, which shows the request is bounded by the visible area.
        assertTrue(markers(map, "marker_near_stock").stream().noneMatch(m -> m.getPosition().latitude > 39));
        assertTrue(map.getPolygons().stream().anyMatch(p -> p.getOptions().getPoints().contains(new LatLng(30.2738, 120.1548))));

        // A settled move reloads both layers for the new view; switching off removes them.
        long asked = requestCount("GET operation/v3/ebike/stock/inBoundary");
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 17f));
        // Moving the camera far away fires exactly one more boundary request once the move
        // settles. The bike layer is then replaced by the single bike in the new view.
        waitUntil("the bikes of the new view", () -> requestCount("GET operation/v3/ebike/stock/inBoundary") == asked + 1
                && markers(map, "marker_near_stock").size() == 1 && markers(map, "marker_near_stock").get(0).getPosition().latitude > 39);
        view.findViewById(R.id.task_btn_refresh_stock).performClick();
        // Switching the layer off restores the button label and removes every nearby bike marker.
        assertEquals("查看\n车辆", text(view, R.id.task_btn_refresh_stock));
        assertTrue(markers(map, "marker_near_stock").isEmpty());

        view.findViewById(R.id.task_btn_map_type).performClick();
        // One tap moves from the normal map to satellite, and the label then names the mode that
        // comes next.
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("夜间\n地图", text(view, R.id.task_btn_map_type));
        view.findViewById(R.id.task_btn_location).performClick();
        // The location button recentres the camera on the device position and puts its label back
        // when it is done.
        waitUntil("my position", () -> "我的\n位置".equals(text(view, R.id.task_btn_location))
                && new LatLng(30.2741, 120.1551).equals(map.getCameraPosition().target));
    }

    @Test
    public void aDriverFollowsTheRunningOrdersTrackUntilTheShiftEnds() throws Exception {
        Activity index = AppHarness.home("13812000002");
        AMap map = map(taskMap(index));
        // Track polylines are the ones drawn 5 wide. The running order's track starts with three
        // points.
        waitUntil("the running order's track", () -> trackLines(map).size() == 1 && trackLines(map).get(0).getOptions().getPoints().size() == 3);
        // The first untitled marker marks where the track starts.
        assertEquals(new LatLng(30.2700, 120.1500), trackMarkers(map).get(0).getPosition());

        synchronized (server().state) {
            // gpsLngLat is stored longitude first, so the map should show LatLng(30.2735,
            // 120.1560). The point is dated five seconds back so it falls inside the current
            // track.
            JsonObject p = new JsonObject();
            p.addProperty("box", "868120000000902");
            p.addProperty("time", ISO.format(Instant.now().minusSeconds(5)));
            p.add("gpsLngLat", JsonParser.parseString("[120.1560, 30.2735]"));
            server().list("trackPoints").add(p);
            // A point for the same box with no gpsLngLat. It comes after the fixed point and must
            // not become the end of the track.
            JsonObject noFix = new JsonObject();
            noFix.addProperty("box", "868120000000902");
            noFix.addProperty("time", ISO.format(Instant.now().minusSeconds(4)));
            server().list("trackPoints").add(noFix);
        }
        // One minute passes, which lets the track reload while the operator is still on duty.
        minute();
        waitUntil("the track a minute later", () -> trackLines(map).stream().anyMatch(l -> l.getOptions().getPoints().contains(new LatLng(30.2735, 120.1560))));

        synchronized (server().state) {
            // Ends the driver's shift on the server, so the next reload finds the operator off
            // duty.
            server().find("operators", "tel", "13812000002").addProperty("isWorking", false);
        }
        minute();
        // Once off duty, the app loads the previous order's path and adds an end marker, making
        // two untitled markers.
        waitUntil("the end of the track", () -> trackMarkers(map).size() == 2);
        assertTrue(server().requests.contains("GET operation/v3/record/stockPoint/lastPathsInPrevInspectionOrder"));
        // The end marker sits on the last point with a fix. The point without gpsLngLat, added a
        // second later, is not used.
        assertEquals(new LatLng(30.2735, 120.1560), trackMarkers(map).get(1).getPosition());
    }

    @Test
    public void aRiderOffDutySeesTheLastOrderAndOnDutyWithoutAnOrderIsTold() throws Exception {
        Activity index = AppHarness.home("13812000003");
        AMap map = map(taskMap(index));
        // Off duty, the rider gets the last order's path, with start and end markers, at the first
        // load.
        waitUntil("the last order's track", () -> trackLines(map).size() == 1 && trackMarkers(map).size() == 2);
        assertEquals(Arrays.asList(new LatLng(30.2800, 120.1600), new LatLng(30.2790, 120.1620), new LatLng(30.2780, 120.1640)),
                trackLines(map).get(0).getOptions().getPoints());
        // The current order history is never asked for while the operator is off duty.
        assertFalse(server().requests.contains("GET operation/v3/record/stockPoint/historyPointInCurrentInspectionOrder"));

        synchronized (server().state) {
            // Puts the rider on duty with no running order on the server.
            server().find("operators", "tel", "13812000003").addProperty("isWorking", true);
        }
        minute();
        // A minute later the app asks for the current order, and the server's refusal appears as a
        // toast.
        waitUntil("the duty state a minute later", () -> "获取巡检轨迹失败，当前没有进行中的订单".equals(toast()));
        minute();
        minute();
        // After two more minutes the count is still one, so the app does not ask again after this
        // refusal.
        assertEquals(1, requestCount("GET operation/v3/record/stockPoint/historyPointInCurrentInspectionOrder"));
    }

    @Test
    public void punchAtAnInvestigationPointWithAPhotoAndARemark() throws Exception {
        Activity index = AppHarness.home(ME);
        AMap map = map(taskMap(index));
        // The ME account sees two investigation points as marker_daka markers.
        waitUntil("the investigation points", () -> markers(map, "marker_daka").size() == 2);
        View info = showInfo(map, marker(map, "marker_daka", 30.2742, 120.1552));
        assertEquals("文三路口考察点", text(info, R.id.layout_info_daka_tv_name));
        // This point shows 是 in its info window and opens the punch screen. The other point shows
        // 否 and is refused in the next test.
        assertEquals("是", text(info, R.id.layout_info_daka_tv_istake));
        info.findViewById(R.id.layout_info_daka_root).performClick();
        Activity punch = follow(index, "OperatorDaKaActivity?lat=120.1552&lng=30.2742&id=5f8120000000000000000501");
        assertTrue(AppHarness.visibleTexts(punch).contains("考察点"));

        punch.findViewById(R.id.operator_daka_location).performClick();
        TextView take = punch.findViewById(R.id.operator_tv_take);
        // After locating, the button reads 打卡 and is enabled only when the position is within
        // range of the point.
        waitUntil("the position", () -> "打卡".contentEquals(take.getText()) && take.isEnabled());
        // The remark field starts empty, so nothing is sent as a remark unless the user types one.
        assertEquals("no remark unless one is typed", "", text(punch.getWindow().getDecorView(), R.id.operator_daka_remark));
        punch.findViewById(R.id.operator_daka_remark).performClick();
        // The remark is typed in a dialog. Its button puts the text back on the punch screen.
        View remark = AppHarness.dialog().getWindow().getDecorView();
        ((TextView) remark.findViewById(R.id.rename_dialog_edt)).setText("路口已清理");
        remark.findViewById(R.id.rename_dialog_btn).performClick();
        punch.findViewById(R.id.operator_daka_img).performClick();
        AppHarness.takePhoto(punch);
        take.performClick();
        waitUntil("the punch", () -> "打卡成功".equals(toast()));
        // A successful punch turns the button off, so it cannot be sent twice from this screen.
        assertFalse(take.isEnabled());
        // The server adds the punch to the point's punches list. The photo must be the address of
        // the most recent punch upload.
        JsonObject done = server().find("punchAreas", "_id", "5f8120000000000000000501").getAsJsonArray("punches").get(0).getAsJsonObject();
        assertEquals("5f8120000000000000000001", done.get("operator").getAsString());
        assertEquals("路口已清理", done.get("remark").getAsString());
        assertEquals(upload("punch"), done.get("photo").getAsString());
    }

    @Test
    public void aPointIsPunchedOnlyInRangeAndOnlyOnce() throws Exception {
        Activity index = AppHarness.home(ME);
        AMap map = map(taskMap(index));
        waitUntil("the investigation points", () -> markers(map, "marker_daka").size() == 2);
        View info = showInfo(map, marker(map, "marker_daka", 30.2711, 120.1601));
        assertEquals("否", text(info, R.id.layout_info_daka_tv_istake));
        info.findViewById(R.id.layout_info_daka_root).performClick();
        // The app refuses a point that has already been punched with a toast, and no screen is
        // opened.
        assertEquals("当前考察点已经打过卡。", toast());
        assertNull(shadowOf(index).getNextStartedActivity());

        // Opened all the same (as the route takes it): far from the point the button is off, and
        // at the point the server refuses a second punch.
        Activity punch = AppHarness.open("OperatorDaKaActivity?lat=120.1601&lng=30.2711&id=5f8120000000000000000502");
        TextView take = punch.findViewById(R.id.operator_tv_take);
        // A position some distance from the point, so the range check fails.
        System.setProperty("standin.location", "30.2741,120.1551");
        punch.findViewById(R.id.operator_daka_location).performClick();
        waitUntil("the position far away", () -> "当前不在打卡范围内".contentEquals(take.getText()) && !take.isEnabled());
        // One ten-thousandth of a degree of latitude from the point (30.2712 against 30.2711),
        // which is close enough to turn the button on.
        System.setProperty("standin.location", "30.2712,120.1601");
        punch.findViewById(R.id.operator_daka_location).performClick();
        waitUntil("the position at the point", () -> take.isEnabled());
        take.performClick();
        waitUntil("the refusal", () -> "打卡失败，当前考察点已经打过卡".equals(toast()));
        // The refusal leaves the point with its single earlier punch.
        assertEquals(1, server().find("punchAreas", "_id", "5f8120000000000000000502").getAsJsonArray("punches").size());
    }

    @Test
    public void aParkingLotThatNeedsNoAdjustmentIsSubmittedWithItsPhoto() throws Exception {
        Activity index = AppHarness.home(ME);
        FragmentTask task = taskMap(index);
        AMap map = map(task);
        // Turns on the parking areas waiting for investigation. The label then offers to close
        // them and shows how many there are: two.
        task.getView().findViewById(R.id.refresh_in_tv).performClick();
        waitUntil("the tasks to investigate", () -> "关闭待考察停车区  2".equals(text(task.getView(), R.id.refresh_in_tv)));
        assertEquals("获取考察区域成功", toast());
        View info = showInfo(map, marker(map, "marker_area", 30.2745, 120.1571));
        // The info window of an area marker shows the task id in its name field.
        assertEquals("5f8120000000000000000601", text(info, R.id.layout_info_stock_tv_name));
        info.findViewById(R.id.layout_info_stock_root).performClick();
        Activity investigate = follow(index, "InvestigateActivity?id=5f8120000000000000000601");
        waitUntil("the task", () -> "任务编号：5f8120000000000000000601".equals(text(investigate.getWindow().getDecorView(), R.id.investigate_order_id_tv)));

        // Chooses the no-adjustment answer. That path needs only photos.
        investigate.findViewById(R.id.investigate_order_no_lin).performClick();
        // tap waits out the commit button's block first. Without a photo the submission is refused
        // in the app, before any request is sent.
        tap(investigate.findViewById(R.id.investigate_order_commit_tv));
        assertEquals("至少拍摄一张照片", toast());
        investigate.findViewById(R.id.investigate_photo_left).performClick();
        AppHarness.takePhoto(investigate);
        tap(investigate.findViewById(R.id.investigate_order_commit_tv));
        // Success finishes the investigate screen.
        waitUntil("the submission", () -> "提交成功".equals(toast()) && investigate.isFinishing());
        JsonObject result = server().find("inspectParkingLotTasks", "_id", "5f8120000000000000000601").getAsJsonObject("result");
        // A no-adjustment submission leaves the task in state 1. Its result holds the area's
        // position as [longitude, latitude] and the uploaded photo addresses.
        assertEquals(1, server().find("inspectParkingLotTasks", "_id", "5f8120000000000000000601").get("state").getAsInt());
        assertEquals("[120.1571,30.2745]", result.get("lngLat").toString());
        assertEquals("[\"" + upload("inspectParkingLot") + "\"]", result.get("photos").toString());
    }

    @Test
    public void anAdjustmentItemIsCheckedSavedAndSubmitted() throws Exception {
        AppHarness.home(ME);
        // Built with a controller so the test can stop it while the adjustment screen is open and
        // resume it afterwards, as returning to it would.
        ActivityController<InvestigateActivity> controller = Robolectric.buildActivity(InvestigateActivity.class,
                AppHarness.route("InvestigateActivity?id=5f8120000000000000000602")).setup();
        Activity investigate = controller.get();
        // Chooses the adjustment answer. That path needs at least one saved adjustment item.
        investigate.findViewById(R.id.investigate_order_lin).performClick();
        tap(investigate.findViewById(R.id.investigate_order_commit_tv));
        assertEquals("请添加调整项", toast());
        investigate.findViewById(R.id.investigate_order_add_tv).performClick();
        controller.pause().stop();
        Activity adjust = follow(investigate, "AdjustmentActivity?id=5f8120000000000000000602");
        TextView location = adjust.findViewById(R.id.tv_location);
        // The address of the map centre is filled in after the screen opens, so the test waits
        // until the text is not empty.
        waitUntil("the address of the map centre", () -> location.getText().length() > 0);

        // The checks run in order: photo first, then the way of adjustment, then the item is
        // saved.
        tap(adjust.findViewById(R.id.adjustment_add));
        assertEquals("至少拍摄一张照片", toast());
        adjust.findViewById(R.id.adjustment_photo_left).performClick();
        AppHarness.takePhoto(adjust);
        tap(adjust.findViewById(R.id.adjustment_add));
        assertEquals("请选择调整方式", toast());
        // This choice is stored as adjustmentWay 0 and is listed as 增加停车区.
        tap(adjust.findViewById(R.id.adjustment_order_lin));
        ((TextView) adjust.findViewById(R.id.adjustment_et)).setText("路口新增停车区");
        tap(adjust.findViewById(R.id.adjustment_add));
        waitUntil("the saved item", adjust::isFinishing);

        // On resume the investigate screen lists the saved item along with the address the
        // adjustment screen found.
        controller.restart().start().resume();
        List<View> items = rows(investigate.findViewById(R.id.add_adjustment_list));
        assertEquals(1, items.size());
        assertEquals("增加停车区", text(items.get(0), R.id.item_adjustment_type));
        assertEquals(location.getText().toString(), text(items.get(0), R.id.item_adjustment_location));
        // Tapping an item asks before it deletes anything. Cancel leaves the list as it was.
        items.get(0).findViewById(R.id.item_adjustment_lin).performClick();
        idle();
        assertTrue(AppHarness.visibleTexts(investigate).contains("是否确认删除"));
        clickText(AppHarness.dialog(), "取消");
        assertEquals(1, rows(investigate.findViewById(R.id.add_adjustment_list)).size());
        tap(investigate.findViewById(R.id.investigate_order_commit_tv));
        waitUntil("the submission", () -> "提交成功".equals(toast()) && investigate.isFinishing());
        // Each item goes into result.data with its way, description, address and photo addresses.
        JsonObject item = server().find("inspectParkingLotTasks", "_id", "5f8120000000000000000602")
                .getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(0, item.get("adjustmentWay").getAsInt());
        assertEquals("路口新增停车区", item.get("description").getAsString());
        assertEquals(location.getText().toString(), item.getAsJsonObject("location").get("address").getAsString());
        assertEquals("[\"" + upload("inspectParkingLot") + "\"]", item.get("photos").toString());
    }

    @Test
    public void anInvestigatedTaskIsRefusedAndLeavingAChoiceAsksFirst() throws Exception {
        AppHarness.home(ME);
        Activity investigate = AppHarness.open("InvestigateActivity?id=5f8120000000000000000603");
        investigate.findViewById(R.id.investigate_order_no_lin).performClick();
        investigate.findViewById(R.id.investigate_photo_right).performClick();
        AppHarness.takePhoto(investigate);
        tap(investigate.findViewById(R.id.investigate_order_commit_tv));
        // The server refuses a task that has already been submitted, and the screen stays open
        // with the choice still made.
        waitUntil("the refusal", () -> "提交失败，该考察任务已提交".equals(toast()));

        // Leaving with an unsaved choice opens a confirmation dialog instead of closing the
        // screen.
        investigate.findViewById(R.layout.titleview_bt_left).performClick();
        assertTrue(AppHarness.visibleTexts(investigate).contains("您的单据尚未保存提交，是否确认退出"));
        assertFalse(investigate.isFinishing());
        clickText(AppHarness.dialog(), "确认");
        // Only the confirm button closes the screen.
        assertTrue(investigate.isFinishing());
    }

    @Test
    public void aCaseIsTakenInHandThenFinished() throws Exception {
        Activity index = AppHarness.home(ME);
        FragmentTask task = taskMap(index);
        AMap map = map(task);
        // The case button shows how many cases the map holds: two.
        waitUntil("the cases", () -> "刷新\n案件(2)".equals(text(task.getView(), R.id.task_btn_refresh_case)));
        View info = showInfo(map, marker(map, "marker_case", 30.2738, 120.1545));
        assertEquals("乱停乱放", text(info, R.id.layout_info_case_tv_name));
        info.findViewById(R.id.layout_info_case_root).performClick();
        String detailRoute = "CaseDetailsActivity?id=5f8120000000000000000701";
        Activity detail = follow(index, detailRoute);
        View screen = detail.getWindow().getDecorView();
        // The type and the place are shown on one line, joined by three spaces.
        waitUntil("the case", () -> "乱停乱放   人行道".equals(text(screen, R.id.activity_case_details_type)));
        assertEquals("王城管", text(screen, R.id.activity_case_details_person));
        assertEquals("文三路人行道上乱停5辆", text(screen, R.id.activity_case_details_message));
        // The finish button is refused until the case has been taken in hand.
        detail.findViewById(R.id.activity_case_details_button).performClick();
        assertEquals("请提交处理中案件", toast());
        detail.findViewById(R.id.activity_case_details_start_button).performClick();
        // Taking a case in hand opens the handling screen with state=1. Finishing one uses
        // state=2.
        Activity handle = follow(detail, "HandleCaseActivity?caseId=5f8120000000000000000701&state=1");
        assertTrue(AppHarness.visibleTexts(handle).contains("处理中"));
        handle.findViewById(R.id.activity_handle_case_button).performClick();
        // The checks run in order: description first, then photos.
        assertEquals("描述不能为空", toast());
        ((TextView) handle.findViewById(R.id.activity_handle_case_edittext)).setText("已挪走3辆");
        // The counter shows characters left out of 140. The five characters of the description
        // leave 135.
        assertEquals("135/140", text(handle.getWindow().getDecorView(), R.id.apply_stop_count));
        handle.findViewById(R.id.activity_handle_case_button).performClick();
        assertEquals("请添加照片", toast());
        addCasePhoto(handle);
        handle.findViewById(R.id.activity_handle_case_button).performClick();
        waitUntil("the case in hand", () -> "提交处理中案件成功".equals(toast()) && handle.isFinishing());
        JsonObject c = server().find("cases", "_id", "5f8120000000000000000701");
        // Taking a case in hand sets state 1 and stores the description and photo addresses under
        // handleingInfo.
        assertEquals(1, c.get("state").getAsInt());
        assertEquals("已挪走3辆", c.getAsJsonObject("handleingInfo").get("description").getAsString());
        assertEquals("[\"" + upload("cityTube") + "\"]", c.getAsJsonObject("handleingInfo").get("photos").toString());

        // Reopened after the case is in hand, the detail screen now refuses start and allows
        // finish.
        detail = AppHarness.open(detailRoute);
        detail.findViewById(R.id.activity_case_details_start_button).performClick();
        assertEquals("请提交处理完成案件", toast());
        detail.findViewById(R.id.activity_case_details_button).performClick();
        Activity finish = follow(detail, "HandleCaseActivity?caseId=5f8120000000000000000701&state=2");
        assertTrue(AppHarness.visibleTexts(finish).contains("处理完成"));
        ((TextView) finish.findViewById(R.id.activity_handle_case_edittext)).setText("已全部挪走");
        addCasePhoto(finish);
        finish.findViewById(R.id.activity_handle_case_button).performClick();
        waitUntil("the case finished", () -> "提交处理完成案件成功".equals(toast()) && finish.isFinishing());
        // Finishing sends the user back to the home route, which must again show the account's
        // tabs.
        Activity home = follow(finish, "IndexActivity");
        assertTrue("the home screen shows the account's tabs", ((ViewGroup) home.findViewById(R.id.index_tabs)).getChildCount() > 0);
        assertEquals(2, c.get("state").getAsInt());
        // The finishing details go under handleInfo, apart from the earlier handleingInfo.
        assertEquals("已全部挪走", c.getAsJsonObject("handleInfo").get("description").getAsString());
        // routes without their ids still open the screens; a closed case screen stops following the compass
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Robolectric has no orientation sensor until one is added, so the screen would have
        // nothing to register with.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        int listening = shadowOf(sensors).getListeners().size();
        ActivityController<CaseDetailsActivity> bare = Robolectric.buildActivity(CaseDetailsActivity.class, AppHarness.route("CaseDetailsActivity")).setup();
        // Opening the case screen registers one listener, even with no case id in the route.
        assertEquals(listening + 1, shadowOf(sensors).getListeners().size());
        bare.pause().stop().destroy();
        // Destroying the screen removes the listener it added.
        assertEquals(listening, shadowOf(sensors).getListeners().size());
        // Passes as long as the handling screen opens without a case id or state.
        AppHarness.open("HandleCaseActivity");
    }

    @Test
    public void aCaseFinishedMeanwhileIsRefused() throws Exception {
        AppHarness.home(ME);
        synchronized (server().state) {
            // Marks the case as finished on the server before the app submits it as in hand.
            server().find("cases", "_id", "5f8120000000000000000702").addProperty("state", 2);
        }
        Activity handle = AppHarness.open("HandleCaseActivity?caseId=5f8120000000000000000702&state=1");
        ((TextView) handle.findViewById(R.id.activity_handle_case_edittext)).setText("去现场");
        addCasePhoto(handle);
        handle.findViewById(R.id.activity_handle_case_button).performClick();
        waitUntil("the refusal", () -> "提交处理中案件失败，案件已处理完成".equals(toast()));
        // After the refusal the screen stays open and the server writes no handling info.
        assertFalse(handle.isFinishing());
        assertFalse(server().find("cases", "_id", "5f8120000000000000000702").has("handleingInfo"));
    }

    // ---- helpers ----

    /** Signs in as the app runs: with the background service that App.onCreate starts serving the task requests. */
    private Activity homeWithService(String tel) throws Exception {
        // Starts the app on the local server. App.onCreate has already asked for its services at
        // that point.
        Activity welcome = AppHarness.startOnLocalServer();
        Application app = RuntimeEnvironment.getApplication();
        // Takes every started service intent in turn and builds only MangoService, with start
        // flags 0 and start id 1. Other intents are dropped from the queue.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MangoService.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(MangoService.class, started).create().startCommand(0, 1);
            }
        }
        assertNotNull("the background service App.onCreate starts", service);
        // Moves from the welcome screen to sign in, then follows the route sign-in opens to the
        // home screen.
        Activity index = AppHarness.follow(AppHarness.signIn(AppHarness.follow(welcome), tel));
        // The home tabs depend on the operator account, so the test waits until that request has
        // reached the server.
        waitUntil("the operator account", () -> server().requests.contains("GET operation/v2/account/operator"));
        return index;
    }

    private static FragmentTask taskMap(Activity index) {
        // Returns the first FragmentTask attached to the home activity, and fails the test if the
        // tab is not there.
        for (Fragment f : ((FragmentActivity) index).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTask) return (FragmentTask) f;
        }
        throw new AssertionError("no task map tab");
    }

    private static AMap map(FragmentTask task) {
        return ((TextureMapView) task.getView().findViewById(R.id.task_map)).getMap();
    }

    private static Marker marker(AMap map, String title, double lat, double lng) {
        for (Marker m : markers(map, title)) {
            // A marker matches when both coordinates are within 1e-6 degrees. For example,
            // 30.2751,120.1561 finds only the marker at that point among those with the title, and
            // with no match the test fails.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return m;
        }
        throw new AssertionError("no " + title + " marker at " + lat + "," + lng);
    }

    /** The track's start and end markers (the only markers without a title). */
    private static List<Marker> trackMarkers(AMap map) {
        return map.getMarkers().stream().filter(m -> m.getTitle() == null).collect(Collectors.toList());
    }

    private static List<Polyline> trackLines(AMap map) {
        // Only track lines are drawn exactly 5 wide, so other polylines on the map are left out.
        return map.getPolylines().stream().filter(l -> l.getOptions().getWidth() == 5f).collect(Collectors.toList());
    }

    /** Taps the marker as a user does and returns the info window the app gives for it. */
    private static View showInfo(AMap map, Marker m) {
        // Calls the map's own click listener, as a tap would. The listener must return true,
        // meaning it handled the tap, and must have built an info window.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(m));
        assertNotNull("an info window for " + m.getTitle(), m.getInfoWindowView());
        return m.getInfoWindowView();
    }

    /** The route (name and query) of the screen `from` opened last. */
    private static String route(Activity from) {
        // getNextStartedActivity takes the intent out of the queue, so each call checks a
        // different opened screen. With no screen opened, the test fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        Uri uri = next.getData();
        assertTrue(uri.toString(), uri.toString().startsWith(ROUTE));
        // Removes the ROUTE prefix. A URI of ROUTE followed by BikeDetailActivity?number=100000102
        // gives BikeDetailActivity?number=100000102.
        return uri.toString().substring(ROUTE.length());
    }

    /** Checks the route `from` opened and opens its screen. */
    private static Activity follow(Activity from, String route) throws Exception {
        assertEquals(route, route(from));
        return AppHarness.open(route);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        // Casts every child to TextView, so this fits only lists made of text views, such as the
        // type popup.
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    private static List<String> taskNames(View row) {
        ViewGroup container = row.findViewById(R.id.item_task_list_lin_container);
        List<String> out = new ArrayList<>();
        // Each child of the container is a task label view, and its text is read from
        // layout_task_item_tv_1.
        for (int i = 0; i < container.getChildCount(); i++) out.add(text(container.getChildAt(i), R.id.layout_task_item_tv_1));
        return out;
    }

    /** The rows of a list, laid out on a phone-sized screen. */
    private static List<View> rows(RecyclerView list) {
        // Without a measure and layout pass a RecyclerView has no child views. A fixed width of
        // 480 and an unbounded height give every item a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** Taps a button the app blocks for a few seconds after each tap, after those seconds. */
    private static void tap(View v) {
        // Six seconds go past before the tap so the block from the last tap has ended. idle
        // afterwards runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        v.performClick();
        idle();
    }

    private static void minute() {
        // 61 seconds, just over a minute, so a reload that runs every minute fires once per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** The address of the last upload of this kind the server kept. */
    private static String upload(String kind) {
        String url = null;
        for (JsonElement f : server().list("files")) {
            // Keeps overwriting url, so the last matching upload in the server's list is returned.
            if (kind.equals(f.getAsJsonObject().get("kind").getAsString())) url = f.getAsJsonObject().get("cdnUrl").getAsString();
        }
        assertNotNull("no " + kind + " upload", url);
        return url;
    }

    /** Adds a photo to the case photo wall (its add tile) and waits for its upload. */
    private static void addCasePhoto(Activity handle) throws Exception {
        // The file count before the photo, so the wait below can tell when exactly one new upload
        // has arrived.
        int uploads = server().list("files").size();
        // Row 0 of the photo wall is the add tile while the wall has no photos yet.
        rows(handle.findViewById(R.id.activity_handle_case_recycler)).get(0).findViewById(R.id.ivAddPhoto).performClick();
        AppHarness.takePhoto(handle);
        // photoList is private, so it is read by reflection. The upload is done only when the
        // server has the file and the screen's list holds the one photo.
        java.lang.reflect.Field photos = handle.getClass().getDeclaredField("photoList");
        photos.setAccessible(true);
        waitUntil("the photo upload", () -> {
            try {
                return server().list("files").size() == uploads + 1 && photos.get(handle) != null && ((List<?>) photos.get(handle)).size() == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
