/*
 * Exercises the bike arrangement tab end to end. open boots the app on the local server and starts
 * MangoService by hand from the intent the app queued. It then signs in and waits until the loads
 * started by the first location fix have been asked for. Tests drive the tab's buttons, the scan
 * screen, the map markers and the punch dialogs, then check the tab's texts, the map's overlays
 * and the server's records. The index activity and the service controller are set by open and read
 * by the helpers, so those helpers need open to have run first. Map content is read through AMap:
 * polylines grouped by z index, markers by title, and the heat map as a tile overlay.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenbeto.mango_operation.activities.place.FragmentPlace;
import com.zenbeto.mango_operation.services.MangoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;


/** Bike arrangement tab (FragmentPlace): heat map, route net, photos; scan; punches. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {
    /**
     * Operator with an inspection area; the tests look up its place order by operator id
     * 5fb500000000000000000001.
     */
    private static final String ARRANGER = "13815000001";
    /**
     * Operator without an inspection area: its route fetch is refused and it has no backlog
     * points, and its rider order is missing for uploads.
     */
    private static final String NO_AREA = "13815000002";

    /**
     * The signed-in main screen, set by open and read by view, fragment, scan and punchWithPhoto.
     */
    private Activity index;
    /**
     * Kept so tearDown can end the service that open built.
     */
    private ServiceController<MangoService> service;

    /** A device in the arrangement area of the seed (AppHarness.startApp mounts its storage card). */
    @Before
    public void setUp() throws Exception {
        // The same point, 30.2941,120.1251, is where the photo screen's camera centres and what a
        // backlog punch records; one test sets a farther point before calling open.
        System.setProperty("standin.location", "30.2941,120.1251");
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.settle();
        // The service is ended so that its timer thread and its event listener do not reach into the
        // next test. onDestroy is called without running the looper: Robolectric answers the
        // unbinding of the guard services with disconnects (which rebind), a device does not.
        if (service != null) service.get().onDestroy();
        // Both properties are cleared so no test inherits another's position or scan image.
        System.clearProperty("standin.location");
        System.clearProperty("standin.scan.image");
    }

    @Test
    public void theTabDrawsRouteNetAndHeatMapThenUploadsBeforeAndAfterPhotos() throws Exception {
        open(ARRANGER);
        // Route lines come from the service after sign-in, so the test waits for two 2-point lines
        // at z 0.4; z 0.3 then holds one 5-point line and z 0.5 the afternoon route.
        AppHarness.waitUntil("the route net", () -> lines(0.4f).equals("[2, 2]"));
        assertEquals("[5]", lines(0.3f));
        assertEquals("[0, 2]", lines(0.5f));
        // The route button starts on the afternoon route.
        assertEquals("下午\n路线", text(R.id.stock_place_map_btn_noon));
        assertEquals("附近未报备车辆：3辆", text(R.id.fragment_tv_not_feat));
        assertEquals(1, map().getTileOverlays().size());
        // The heat map is the single tile overlay, and its provider holds three points, matching
        // the three unreported nearby bikes.
        assertEquals(3, ((HeatmapTileProvider) map().getTileOverlays().get(0).getOptions().getTileProvider()).getData().size());

        String before = uploadStockPhoto(R.id.stock_place_chk_before, "确定上传此整理 前 照片");
        // After the before photo is uploaded, the kind checkbox moves on to after.
        assertTrue(((CheckBox) view(R.id.stock_place_chk_after)).isChecked());
        String after = uploadStockPhoto(R.id.stock_place_chk_after, "确定上传此整理 后 照片");
        JsonObject order = AppHarness.server().find("placeOrders", "operator", "5fb500000000000000000001");
        // Each list holds exactly the cdnUrl returned by that upload.
        assertEquals("[\"" + before + "\"]", order.get("beforePhotos").toString());
        assertEquals("[\"" + after + "\"]", order.get("afterPhotos").toString());
        // After the after photo, the kind returns to before.
        assertTrue(((CheckBox) view(R.id.stock_place_chk_before)).isChecked());
    }

    @Test
    public void photoSaveNeedsAPhotoAndAKindAndTheServerWantsTheBeforePhotoFirst() throws Exception {
        open(ARRANGER);
        click(R.id.stock_place_tv_save);
        // Saving is checked locally: a photo first, then a kind; both refusals are immediate
        // toasts.
        assertEquals("请选择或拍摄照片", AppHarness.toast());
        takeStockPhoto();
        click(R.id.stock_place_tv_save);
        assertEquals("请选择照片类型", AppHarness.toast());
        click(R.id.stock_place_chk_after);
        click(R.id.stock_place_tv_save);
        clickText(AppHarness.dialog(), "上传");
        // The server refuses an after photo while no before photo exists, and stores nothing.
        AppHarness.waitUntil("the refusal", () -> "上传失败，请先上传摆车前照片".equals(AppHarness.toast()));
        assertEquals(0, AppHarness.server().find("placeOrders", "operator", "5fb500000000000000000001").getAsJsonArray("afterPhotos").size());
    }

    @Test
    public void theMorningRouteIsAskedForFromTheRouteButton() throws Exception {
        open(ARRANGER);
        AppHarness.waitUntil("the route net", () -> lines(0.5f).equals("[0, 2]"));
        click(R.id.stock_place_map_btn_noon);
        // The route button opens a popup; picking the morning entry redraws z 0.5 from [0, 2] to
        // [3, 0] and relabels the button.
        clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "查看上午路线");
        AppHarness.waitUntil("the morning route", () -> lines(0.5f).equals("[3, 0]"));
        assertEquals("上午\n路线", text(R.id.stock_place_map_btn_noon));
    }

    @Test
    public void anOperatorWithoutInspectionAreaIsToldWhy() throws Exception {
        open(NO_AREA);
        // Both refusals arrive as toasts; afterwards the nearby count is 0 and no route lines are
        // drawn.
        AppHarness.waitUntil("the refusal", () -> ShadowToast.showedToast("获取巡检整理路线失败，未分配巡检区域"));
        AppHarness.waitUntil("no backlog points", () -> ShadowToast.showedToast("暂无积压点"));
        assertEquals("附近未报备车辆：0辆", text(R.id.fragment_tv_not_feat));
        assertEquals("[]", lines(0.4f));
    }

    @Test
    public void thePlacePhotoScreenFromItsRouteShowsTheFixAndTakesAPhoto() throws Exception {
        AppHarness.startApp();
        Activity photo = AppHarness.open("PlacePhotoActivity");
        assertTrue(AppHarness.visibleTexts(photo).contains("上传摆车照片"));
        // As in open, 7.5 seconds of main-looper time lets the next location fix arrive before the
        // map is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        AMap map = ((TextureMapView) photo.findViewById(R.id.place_photo_map)).getMap();
        // The map centres on the device position and shows a marker titled "now".
        assertEquals(new LatLng(30.2941, 120.1251), map.getCameraPosition().target);
        assertTrue(map.getMarkers().stream().anyMatch(m -> "now".equals(m.getTitle())));
        photo.findViewById(R.id.place_photo_img_new).performClick();
        AppHarness.takePhoto(photo);
        // A picture came back from the camera, so the "no picture chosen" toast never appears.
        assertFalse(ShadowToast.showedToast("未选择图片，请重试！"));
    }

    @Test
    public void scannedBikesAreQueuedAndUploadedOneByOne() throws Exception {
        open(ARRANGER);
        // The seed starts the arranged count at 1 (bike 100000410, first in placeStocks below).
        AppHarness.waitUntil("the arranged list", () -> text(R.id.operation_count).equals("已整理：  1"));
        scan("100000401");
        // While queued, the count uses a full-width colon and no spaces; after an upload it reads
        // "上传中:  n" with an ASCII colon and two spaces, so the checks must match each form
        // exactly.
        AppHarness.waitUntil("queued", () -> "上传中：1".equals(text(R.id.update_count)));
        assertTrue(ShadowToast.showedToast("正在上传"));
        // One request at a time, so the second bike's check is answered before the first bike's upload.
        okhttp3.Dispatcher calls = AppHarness.calls();
        // The normal limit is saved and restored in finally, so a failed wait does not leave the
        // client limited to one request.
        int before = calls.getMaxRequests();
        calls.setMaxRequests(1);
        try {
            scan("100000402");
            AppHarness.waitUntil("the first upload", () -> text(R.id.operation_count).equals("已整理：  2"));
        } finally {
            calls.setMaxRequests(before);
        }
        // The first upload is done and the second bike is still queued.
        assertEquals("上传中:  1", text(R.id.update_count));
        // Advances the main looper five seconds before waiting for the second upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHarness.waitUntil("the second upload", () -> text(R.id.operation_count).equals("已整理：  3"));
        assertEquals("上传中:  0", text(R.id.update_count));
        JsonArray placed = AppHarness.server().find("placeOrders", "operator", "5fb500000000000000000001").getAsJsonArray("placeStocks");
        // Stored in order: the seeded bike, then the two scans.
        assertEquals("[100000410, 100000401, 100000402]", numbers(placed).toString());
        // The server's untidy list is left holding these two numbers.
        assertEquals("[\"100000403\",\"100000411\"]", AppHarness.server().state.get("placeUntidy").toString());
    }

    @Test
    public void scansAreCheckedForUnknownHardToFindAndRepeatedBikesAndRefusedUploadsAreDropped() throws Exception {
        open(NO_AREA);
        scan("100000499");
        // An unknown bike is refused with the server's reason behind the app's scan-failure
        // prefix.
        AppHarness.waitUntil("unknown bike", () -> "扫码失败，车辆不存在".equals(AppHarness.toast()));
        scan("100000409");
        AppHarness.waitUntil("hard-to-find dialog", () -> AppHarness.dialog() != null);
        // A hard-to-find bike opens a dialog asking for a find punch first; its detail button
        // starts BikeDetailActivity.
        assertTrue(AppHarness.visibleTexts(index).contains("您扫码的车辆 100000409为难寻车辆，请先完成找车打卡"));
        clickText(AppHarness.dialog(), "车辆详情");
        assertEquals("BikeDetailActivity", AppHarness.nextRoute(index));

        scan("100000401");
        AppHarness.waitUntil("queued", () -> "上传中：1".equals(text(R.id.update_count)));
        scan("100000401");
        // A second scan of a bike already queued is refused locally.
        assertTrue(ShadowToast.showedToast("车辆已存在,请勿重复扫码"));
        // The upload is refused because this operator has no dispatched rider order; the bike is
        // dropped rather than retried, so the count falls to 0.
        AppHarness.waitUntil("the refused upload", () -> "无派单中的骑手订单，请和线上运营确认后重试".equals(AppHarness.toast()));
        AppHarness.waitUntil("dropped", () -> "上传中:  0".equals(text(R.id.update_count)));
        // the arranged-bikes list is not asked for again after the no-order reason
        assertEquals(1, AppHarness.requestCount("GET operation/v3/operation/riderOrder/self"));
    }

    @Test
    public void aScannedBikeDueABrakeCheckIsCheckedThenQueuedOrReportedAndOpened() throws Exception {
        open(ARRANGER);
        // moving the map away and back asks for the bikes nearby that are due a brake check
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.3000, 120.1251), 17f));
        AppHarness.idle();
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2941, 120.1251), 17f));
        // Moving the map to 30.3000 and back makes the tab ask for bikes due a brake check.
        AppHarness.waitUntil("the brake list", () -> AppHarness.requested("GET operation/v3/ebike/stock/near/shouldCheck"));
        AppHarness.answered();

        scan("100000404");
        // Brake normal: the check is stored (shouldCheck becomes false) and the bike is queued.
        clickText(AppHarness.dialog(), "刹车正常");
        AppHarness.waitUntil("checked and queued", () -> "上传中：1".equals(text(R.id.update_count)));
        assertTrue(ShadowToast.showedToast("操作成功"));
        assertFalse(BikeJobsTest.stock("100000404").get("shouldCheck").getAsBoolean());
        assertFalse("the loading view closes", AppHarness.visibleTexts(index).contains("正在加载中..."));

        scan("100000405");
        // Brake abnormal: the bike's state is set to 1 and its detail screen is started.
        clickText(AppHarness.dialog(), "刹车异常");
        AppHarness.waitUntil("the bike's detail", () -> {
            Intent next = shadowOf(index).getNextStartedActivity();
            // The started intent is matched on its data URI against the route for the bike's
            // detail.
            return next != null && AppHarness.route("BikeDetailActivity?number=100000405").getData().equals(next.getData());
        });
        assertEquals(1, BikeJobsTest.stock("100000405").get("state").getAsInt());
        assertFalse("the loading view closes", AppHarness.visibleTexts(index).contains("正在加载中..."));
    }

    @Test
    public void aBacklogPointOnAlertIsPunchedWithAPhoto() throws Exception {
        open(ARRANGER);
        AppHarness.waitUntil("the backlog flag", () -> markers("marker_punch").size() == 1);
        // Before the punch the flag uses the alert icon; after it, the green flag.
        assertEquals(R.drawable.marker_backlog, markers("marker_punch").get(0).getOptions().getIcon().getResourceId());
        View window = tap(markers("marker_punch").get(0));
        assertEquals("文化广场积压点", ((TextView) window.findViewById(R.id.tv_place_backlog_punch_name)).getText().toString());
        assertEquals("实际车辆：2辆，预警数量：2辆", ((TextView) window.findViewById(R.id.tv_place_backlog_punch_numbers)).getText().toString());
        window.findViewById(R.id.tv_place_backlog_punch).performClick();
        punchWithPhoto("积压点打卡", "上传照片");
        AppHarness.waitUntil("the punch", () -> "积压点打卡成功!".equals(AppHarness.toast()));
        AppHarness.waitUntil("the flag of a punched point", () -> markers("marker_punch").size() == 1
                && markers("marker_punch").get(0).getOptions().getIcon().getResourceId() == R.drawable.marker_green_flag);
        JsonArray clocks = AppHarness.server().find("backlogPoints", "_id", "5fb5000000000000000000b1").getAsJsonArray("clocks");
        assertEquals(1, clocks.size());
        assertUploaded(clocks.get(0).getAsJsonObject().get("photo").getAsString());
        // The punch location is stored longitude first.
        assertEquals("[120.1251,30.2941]", clocks.get(0).getAsJsonObject().get("lngLat").toString());
    }

    @Test
    public void aBacklogPunchNeedsAPhotoAndIsRefusedFarFromThePoint() throws Exception {
        // Set before open, this position lies beyond the 500-metre punch limit of the backlog
        // point.
        System.setProperty("standin.location", "30.2990,120.1290");
        open(ARRANGER);
        AppHarness.waitUntil("the backlog flag", () -> markers("marker_punch").size() == 1);
        tap(markers("marker_punch").get(0)).findViewById(R.id.tv_place_backlog_punch).performClick();
        clickText(AppHarness.dialog(), "上传照片");
        // Without a photo the dialog refuses at once, and no request is made.
        assertEquals("请先拍摄照片", AppHarness.toast());
        punchWithPhoto("积压点打卡", "上传照片");
        AppHarness.waitUntil("the refusal", () -> "积压点打卡失败，请在积压点500米内打卡".equals(AppHarness.toast()));
        assertEquals(0, AppHarness.server().find("backlogPoints", "_id", "5fb5000000000000000000b1").getAsJsonArray("clocks").size());
    }

    @Test
    public void theShiftIsPunchedOnAndOffWithPhotos() throws Exception {
        open(ARRANGER);
        click(R.id.btn_punch_start);
        clickText(AppHarness.dialog(), "确认打卡");
        // Clocking on without a photo is refused; after success the button is relabelled and
        // disabled.
        assertEquals("请先拍摄照片", AppHarness.toast());
        punchWithPhoto("上班打卡", "确认打卡");
        AppHarness.waitUntil("clocked on", () -> "上班打卡成功!".equals(AppHarness.toast()));
        assertEquals("上班已打卡", text(R.id.btn_punch_start));
        assertFalse(view(R.id.btn_punch_start).isEnabled());

        click(R.id.btn_punch_end);
        punchWithPhoto("下班打卡", "确认打卡");
        AppHarness.waitUntil("clocked off", () -> "下班打卡成功!".equals(AppHarness.toast()));
        assertEquals("下班已打卡", text(R.id.btn_punch_end));
        // One shift record holds both the clock-on and the clock-off photos.
        JsonObject shift = AppHarness.server().list("placeShifts").get(0).getAsJsonObject();
        assertUploaded(shift.getAsJsonObject("clockOn").get("photo").getAsString());
        assertUploaded(shift.getAsJsonObject("clockOff").get("photo").getAsString());
    }

    @Test
    public void clockingOffBeforeClockingOnIsRefused() throws Exception {
        open(ARRANGER);
        click(R.id.btn_punch_end);
        punchWithPhoto("下班打卡", "确认打卡");
        AppHarness.waitUntil("the refusal", () -> "下班打卡失败，请先上班打卡".equals(AppHarness.toast()));
        // A refused clock-off leaves the button as it was, enabled, and creates no shift.
        assertEquals("下班打卡", text(R.id.btn_punch_end));
        assertTrue(view(R.id.btn_punch_end).isEnabled());
        assertEquals(0, AppHarness.server().list("placeShifts").size());
    }

    @Test
    public void aKeyParkingPointIsPunchedWithAPhoto() throws Exception {
        open(ARRANGER);
        // Toggling key points on draws two markers and relabels the button to close.
        click(R.id.open_stop_work);
        AppHarness.waitUntil("the key points", () -> markers("marker_place").size() == 2);
        assertEquals("关闭关键停车点任务", text(R.id.open_stop_work));
        // The point is chosen by its exact longitude rather than by list order.
        Marker point = markers("marker_place").stream().filter(m -> m.getPosition().longitude == 120.1256).findFirst().get();
        View window = tap(point);
        assertEquals("延安路100号关键停车点", ((TextView) window.findViewById(R.id.tv_place_backlog_punch_name)).getText().toString());
        ((TextView) window.findViewById(R.id.tv_place_backlog_punch)).performClick();
        assertTrue(AppHarness.visibleTexts(index).contains("请在停车点200米内打卡"));
        punchWithPhoto("关键停车点摆车打卡", "上传打卡照片");
        AppHarness.waitUntil("the punch", () -> "提交成功".equals(AppHarness.toast()));
        // After the punch the reload leaves one point, and that point's dialog starts without the
        // previous photo.
        AppHarness.waitUntil("the reload", () -> markers("marker_place").size() == 1);
        tap(markers("marker_place").get(0)).findViewById(R.id.tv_place_backlog_punch).performClick();
        clickText(AppHarness.dialog(), "上传打卡照片");
        assertEquals("the next point needs a photo of its own", "请先拍摄照片", AppHarness.toast());
        JsonArray punches = AppHarness.server().find("keyPoints", "_id", "5fb5000000000000000000d1").getAsJsonArray("punches");
        assertUploaded(punches.get(0).getAsJsonObject().getAsJsonArray("photo").get(0).getAsString());

        click(R.id.open_stop_work);
        assertEquals("显示关键停车点任务", text(R.id.open_stop_work));
        // Toggling off removes the key-point markers and restores the label.
        assertEquals(0, markers("marker_place").size());
    }

    @Test
    public void unlicensedBikesShowOnlyWhenZoomedIn() throws Exception {
        open(ARRANGER);
        click(R.id.stock_place_map_btn_no_plate);
        // The button refuses below the required zoom; after zooming to 17 it shows the bikes.
        assertEquals("请放大地图", AppHarness.toast());
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2950, 120.1253), 17f));
        AppHarness.idle();
        click(R.id.stock_place_map_btn_no_plate);
        assertEquals("显示中", text(R.id.stock_place_map_btn_no_plate));
        AppHarness.waitUntil("the unlicensed bikes", () -> markers("marker_plate").size() == 2);
        View window = tap(markers("marker_plate").get(0));
        // Either of the two bikes may come first in the marker list.
        assertTrue(((TextView) window.findViewById(R.id.layout_info_stock_tv_name)).getText().toString().matches("10000040[67]"));
        click(R.id.stock_place_map_btn_no_plate);
        assertEquals(0, markers("marker_plate").size());
        assertEquals("无牌\n车辆", text(R.id.stock_place_map_btn_no_plate));
    }

    // ---- helpers ----

    /**
     * Starts the app with its background service (MangoService, which the app starts in
     * App.onCreate and which fetches the route net), signs in on the arrangement tab (the first tab
     * of these operators) and waits for the next location fix and the loads it starts.
     */
    private void open(String tel) throws Exception {
        Activity login = AppHarness.follow(AppHarness.startOnLocalServer());
        Intent service;
        // Drains started-service intents until it reaches the MangoService one.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MangoService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric records started services without running them, so the service is built from
        // that intent and given create and one start command.
        this.service = Robolectric.buildService(MangoService.class, service).create().startCommand(0, 1);
        index = AppHarness.follow(AppHarness.signIn(login, tel));
        AppHarness.waitUntil("the operator account", () -> AppHarness.requested("GET operation/v2/account/operator"));
        // 7.5 seconds of main-looper time lets the next location fix arrive and start the tab's
        // loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // Ready once both lists have been asked for and the refresh button shows its idle label.
        AppHarness.waitUntil("the backlog points and untidy bikes", () -> AppHarness.requested("GET operation/v3/account/operator/backlogPoint")
                && AppHarness.requested("GET operation/v3/ebike/stock/irregularCar")
                && "刷新\n车辆".equals(text(R.id.stock_place_map_btn_refresh)));
    }

    private FragmentPlace fragment() {
        // The tab is looked up among the support fragments; the test fails if none is a
        // FragmentPlace.
        for (Fragment f : ((FragmentActivity) index).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentPlace) return (FragmentPlace) f;
        }
        throw new AssertionError("no arrangement tab");
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Idles after each click so work posted by the click handler runs before the test reads
        // the tab.
        AppHarness.idle();
    }

    private AMap map() {
        return ((TextureMapView) view(R.id.stock_place_map)).getMap();
    }

    /** The numbers of points of the polylines drawn at this z index (one z index per kind of line). */
    private String lines(float z) {
        // Exact float match on z index; the result is the list's text, such as "[2, 2]" for two
        // lines of two points each.
        return map().getPolylines().stream().filter(l -> l.getOptions().getZIndex() == z)
                .map(l -> l.getOptions().getPoints().size()).collect(Collectors.toList()).toString();
    }

    private List<Marker> markers(String title) {
        return AppHarness.markers(map(), title);
    }

    /** Taps a marker as the map would and returns its info window. */
    private View tap(Marker marker) {
        map().getOnMarkerClickListener().onMarkerClick(marker);
        // A tap must leave the info window shown, or the returned view would not be the one the
        // user sees.
        assertTrue(marker.isInfoWindowShown());
        return marker.getInfoWindowView();
    }

    /** Takes the arrangement photo with the camera (second item of the photo picker). */
    private void takeStockPhoto() throws Exception {
        click(R.id.stock_place_img_new);
        AppHarness.takePhoto(index);
    }

    /** The latest screen the app started for a result (screens started without one are skipped). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from) {
        ShadowActivity.IntentForResult started;
        do {
            // Entries with a negative request code are skipped; the test fails if nothing was
            // started for a result.
            started = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("no screen started for a result; toast: " + AppHarness.toast(), started);
        } while (started.requestCode < 0);
        return started;
    }

    private String uploadStockPhoto(int kind, String question) throws Exception {
        // The count before the upload is the index of the new photo record.
        int photos = AppHarness.server().list("placePhotos").size();
        takeStockPhoto();
        click(kind);
        click(R.id.stock_place_tv_save);
        assertTrue(AppHarness.visibleTexts(index).contains(question));
        clickText(AppHarness.dialog(), "上传");
        AppHarness.waitUntil("the upload", () -> "上传成功".equals(AppHarness.toast()) && AppHarness.server().list("placePhotos").size() == photos + 1);
        // Clears the toasts so a later wait for "上传成功" is not met by this one.
        ShadowToast.reset();
        return AppHarness.server().list("placePhotos").get(photos).getAsJsonObject().get("cdnUrl").getAsString();
    }

    /** In the punch dialog on top (its title given): photo from the camera, then the confirm button. */
    private void punchWithPhoto(String title, String confirm) throws Exception {
        Dialog dialog = AppHarness.dialog();
        assertNotNull("no punch dialog", dialog);
        assertNotNull(title, AppHarness.find(dialog.getWindow().getDecorView(), title));
        ((com.zenbeto.mango_operation.widget.PunchDialog) dialog).getIvUpload().performClick();
        AppHarness.answerCamera(index);
        clickText(dialog, confirm);
    }

    /** Scans a bike's QR code from the arrangement tab's scan button and hands the result back. */
    private void scan(String number) throws Exception {
        // The camera is set to see a QR payload whose id parameter is the bike number.
        AppHarness.cameraSees("https://bikes.example/download.html?id=" + number);
        click(R.id.btn_scanner);
        ShadowActivity.IntentForResult started = startedForResult(index);
        // The scan button must open the scan route in place mode, not search mode.
        assertEquals(AppHarness.route("ScanActivity?isSearch=false&isPlace=true").getData(), started.intent.getData());
        Activity scanner = AppHarness.launch(new Intent(started.intent));
        AppHarness.waitUntil("the scan", scanner::isFinishing);
        // The scanner finishes itself with result code 200, and that result and its data are
        // handed back to the tab.
        assertEquals(200, shadowOf(scanner).getResultCode());
        shadowOf(index).receiveResult(started.intent, 200, shadowOf(scanner).getResultIntent());
        AppHarness.idle();
    }

    private static List<String> numbers(JsonArray placed) {
        return java.util.stream.StreamSupport.stream(placed.spliterator(), false)
                .map(e -> e.getAsJsonObject().getAsJsonObject("number").get("custom").getAsString()).collect(Collectors.toList());
    }

    private static void assertUploaded(String url) {
        // A photo counts as uploaded when some placePhotos record has this cdnUrl.
        assertNotNull("not an uploaded photo: " + url, AppHarness.server().find("placePhotos", "cdnUrl", url));
    }
}
