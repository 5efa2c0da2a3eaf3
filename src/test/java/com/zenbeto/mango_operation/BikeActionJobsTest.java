/*
 * Robolectric tests of the actions an operator, driver or rider starts from a bike's detail
 * screen: remote commands to the box, find punches and placement changes through
 * OperationActivity, brake checks, doubt prompts, the sponge mat, M5 speed limiting, the frame
 * number and device replace or unbind. Most tests open the detail through BikeJobsTest.detail, tap
 * a control, answer the dialogs with clickDialog or pickItem, and wait for a toast or a refreshed
 * view. They then read the server's stock JSON and its "stockRecords" and "deviceChanges" lists to
 * check the stored result. Edits and scans of server data hold the lock on server().state. Each
 * test needs phoneReady before it and the harness and BikeJobsTest cleanup after it.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.cameraSees;
import static com.zenbeto.mango_operation.AppHarness.dialogs;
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
import static com.zenbeto.mango_operation.AppHarness.waitToast;
import static com.zenbeto.mango_operation.AppHarness.waitUntil;
import static com.zenbeto.mango_operation.BikeJobsTest.OPERATOR;
import static com.zenbeto.mango_operation.BikeJobsTest.RIDER;
import static com.zenbeto.mango_operation.BikeJobsTest.clickDialog;
import static com.zenbeto.mango_operation.BikeJobsTest.detail;
import static com.zenbeto.mango_operation.BikeJobsTest.loaded;
import static com.zenbeto.mango_operation.BikeJobsTest.phoneReady;
import static com.zenbeto.mango_operation.BikeJobsTest.rows;
import static com.zenbeto.mango_operation.BikeJobsTest.spotOnce;
import static com.zenbeto.mango_operation.BikeJobsTest.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenbeto.mango_operation.activities.bike.BrakeListActivity;
import com.zenbeto.mango_operation.activities.bike.ChangeDevicePhoneActivity;
import com.zenbeto.mango_operation.activities.bike.OperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Actions on a bike from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class BikeActionJobsTest {
    /** 吴司机: an on-duty driver. */
    private static final String DRIVER = "13811000003";
    /** 郑休息: an operator who is off duty. */
    private static final String OFF_DUTY = "13811000004";

    /**
     * Runs before every test so screens that check the phone's radios find them ready.
     */
    @Before
    public void bluetoothOn() {
        phoneReady();
    }

    @After
    public void settle() throws Exception {
        // The harness's cleanup runs first, then the cleanup BikeJobsTest shares with these tests.
        AppHarness.settle();
        BikeJobsTest.settleDown();
    }

    /**
     * Scans the whole "stockRecords" list and keeps overwriting the match, so the latest record of
     * that type for the stock in list order wins. Returns null when the stock has none.
     */
    private static JsonObject lastRecord(String stockId, String type) {
        synchronized (server().state) {
            JsonObject last = null;
            for (JsonElement e : server().list("stockRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (stockId.equals(r.get("stock").getAsString()) && type.equals(r.get("type").getAsString())) last = r;
            }
            return last;
        }
    }

    /**
     * Reads the stock's locate field from the server by bike number; compared against the values
     * the server sets after each action.
     */
    private static int locate(String number) {
        return stock(number).get("locate").getAsInt();
    }

    /** Taps the button and opens the OperationActivity it starts. */
    private static Activity operation(Activity detail, int button) throws Exception {
        // Most detail buttons start OperationActivity, which serves several operation types chosen
        // by the intent.
        detail.findViewById(button).performClick();
        Activity op = follow(detail);
        assertEquals(OperationActivity.class, op.getClass());
        return op;
    }

    /** Takes a photo with the camera the app asks for: writes the picture where it wants it. */
    private static void takePhoto(Activity op) throws Exception {
        // The photo view makes the screen ask the camera for a picture; the harness then writes
        // one where it was asked.
        op.findViewById(R.id.operation_img).performClick();
        AppHarness.takePhoto(op);
    }

    @Test
    public void remoteCommandsChangeTheBikeAndTheScreenFollows() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // The unlock button disarms; the alarm state label and the button's own text both flip
        // once the server answers.
        detail.findViewById(R.id.bike_tv_unlock).performClick();
        waitUntil("disarmed", () -> "未设防".equals(text(detail, R.id.bike_tv_jingbao)));
        assertFalse(stock("100000001").get("lockOn").getAsBoolean());
        assertEquals("设防", text(detail, R.id.bike_tv_unlock));
        detail.findViewById(R.id.bike_tv_start).performClick();
        waitUntil("started", () -> "电门开".equals(text(detail, R.id.bike_tv_dianmen)));
        assertTrue(stock("100000001").get("accOn").getAsBoolean());
        assertEquals("关闭", text(detail, R.id.bike_tv_start));
        assertFalse(ShadowToast.showedToast("撤防失败") || ShadowToast.showedToast("启动失败"));
        // The server records each command in order: the disarm, then the start.
        assertEquals("[5,0]", stock("100000001").get("commands").toString());
    }

    @Test
    public void theBatteryBoxOpensAfterAWarning() throws Exception {
        Activity detail = detail(OPERATOR, "100000009");
        detail.findViewById(R.id.bike_tv_battery_lock).performClick();
        // Opening the battery box needs the warning dialog's 打开 (open) button; the box stays
        // locked until it is pressed.
        clickDialog("打开");
        waitToast("打开电池仓锁成功");
        assertFalse(stock("100000009").get("batteryLockOn").getAsBoolean());
        assertEquals("电池仓未锁定", text(detail, R.id.bike_tv_battery_lock_state));
    }

    @Test
    public void aBoxThatStopsAnsweringShowsTheCommandFailed() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        synchronized (server().state) {
            // Taken offline under the state lock so the next command finds the box not answering.
            stock("100000001").addProperty("isOnline", false);
        }
        detail.findViewById(R.id.bike_tv_unlock).performClick();
        waitToast("撤防失败");
        assertTrue(stock("100000001").get("lockOn").getAsBoolean());
        // On failure the button keeps its 撤防 (disarm) label so it can be pressed again.
        assertEquals("撤防", text(detail, R.id.bike_tv_unlock));
        synchronized (server().state) {
            stock("100000001").addProperty("isOnline", true);
        }
        // The same button retries once the box is back online; the failure did not disable it.
        detail.findViewById(R.id.bike_tv_unlock).performClick();
        waitUntil("the disarm sent again", () -> !stock("100000001").get("lockOn").getAsBoolean());
    }

    @Test
    public void commandsNeedAnOnDutyOperatorAndAnOnlineBox() throws Exception {
        Activity offDuty = detail(OFF_DUTY, "100000001");
        // An off-duty operator gets the command buttons disabled, including find.
        assertFalse(offDuty.findViewById(R.id.bike_tv_find).isEnabled());
        assertFalse(offDuty.findViewById(R.id.bike_tv_unlock).isEnabled());
        Activity offline = detail(OPERATOR, "100000004");
        // With the box of bike 100000004 offline, find stays enabled, start is disabled and the
        // row for restarting the GPS is shown.
        assertTrue(offline.findViewById(R.id.bike_tv_find).isEnabled());
        assertFalse(offline.findViewById(R.id.bike_tv_start).isEnabled());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.bike_tv_restart_gps_lin).getVisibility());
    }

    @Test
    public void aFindPunchRecordsTheBikeAsFoundAndPaysTheBonus() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        Activity op = operation(detail, R.id.bike_detail_btn_find_old);
        assertTrue(visibleTexts(op).containsAll(List.of("找车打卡", "当前车辆：100000001")));
        // Submitting before choosing found or not found is refused locally.
        op.findViewById(R.id.operation_tv_submit).performClick();
        assertEquals("请选择是否找到车辆", toast());
        op.findViewById(R.id.operation_chk_find_1).performClick();
        ((TextView) op.findViewById(R.id.operation_edt_remark)).setText("停在树下");
        op.findViewById(R.id.operation_tv_submit).performClick();
        // After the punch the server pays a bonus, shown in a dialog; the screen closes only after
        // 确定.
        waitUntil("the bonus", () -> !dialogs().isEmpty()
                && visibleTexts(op).contains("找到难寻车辆，奖励5.00元"));
        clickDialog("确定");
        assertTrue(op.isFinishing());
        JsonObject rec = lastRecord("5fb100000000000000000101", "findStock");
        assertEquals("停在树下", rec.get("operateRemark").getAsString());
        assertTrue(rec.getAsJsonObject("findStock").get("hasFind").getAsBoolean());
        // Paying the bonus resets the stock's bonus to "0", and the findStock record keeps the
        // remark and hasFind.
        assertEquals("0", stock("100000001").get("bonus").getAsString());
    }

    @Test
    public void aPunchChecksTheNotFoundReasonTheAddressAndTheOfflineReason() throws Exception {
        Activity detail = detail(OPERATOR, "100000004");
        Activity op = operation(detail, R.id.bike_detail_btn_find_old);
        // Bike 100000004 is offline, so the form adds an offline power-off reason row.
        assertTrue(visibleTexts(op).contains("离线断电原因"));
        op.findViewById(R.id.operation_chk_find_2).performClick();
        // The checks run in a fixed order: the reason a bike was not found, the address, then the
        // offline reason.
        op.findViewById(R.id.operation_tv_submit).performClick();
        assertEquals("请选择未找到原因", toast());
        // Choosing "not found" opens a reason list; picking one moves the check on to the address.
        pickItem("定位点无车");
        ((TextView) op.findViewById(R.id.operation_edt_address)).setText("");
        op.findViewById(R.id.operation_tv_submit).performClick();
        assertEquals("请填写详细地址", toast());
        // Switching to found still leaves the offline reason unanswered.
        op.findViewById(R.id.operation_chk_find_1).performClick();
        op.findViewById(R.id.operation_tv_submit).performClick();
        assertEquals("请确认离线断电原因", toast());
        op.findViewById(R.id.operation_tv_online).performClick();
        // The offline reasons are fetched from the inspectionIssueReason setting when the row is
        // tapped, not loaded with the screen.
        waitUntil("the reasons", () -> requested("GET admin/v3/setting.inspectionIssueReason") && !dialogs().isEmpty());
        pickItem("车机故障");
        op.findViewById(R.id.operation_tv_submit).performClick();
        waitToast("操作成功");
        JsonObject rec = lastRecord("5fb100000000000000000104", "findStock");
        assertTrue(rec.getAsJsonObject("findStock").get("hasFind").getAsBoolean());
        // The chosen reason is stored by its id in the record.
        assertEquals("5fb100000000000000000801", rec.get("inspectionIssueReason").getAsString());
    }

    @Test
    public void anUnlockedBatteryCoverIsPhotographedAndConfirmed() throws Exception {
        Activity detail = detail(DRIVER, "100000006");
        // For this driver and bike 100000006, whose battery cover is unlocked, the find button
        // first asks for a lock-and-photo confirmation instead of opening the form at once.
        detail.findViewById(R.id.bike_detail_btn_find_old).performClick();
        clickDialog("确认锁仓拍照");
        Activity op = follow(detail);
        assertTrue(visibleTexts(op).contains("电池仓找车打卡"));
        op.findViewById(R.id.operation_chk_find_1).performClick();
        op.findViewById(R.id.operation_tv_submit).performClick();
        // On this form a photo of the cover is required before submitting.
        assertEquals("请上传仓盖照片", toast());
        takePhoto(op);
        op.findViewById(R.id.operation_tv_submit).performClick();
        waitToast("操作成功");
        assertTrue(op.isFinishing());
        // The photo upload and the confirmLock call for that stock are both sent, and the stock
        // ends with its battery lock on.
        assertTrue(requested("POST oss/stockOp") && requested("PUT operation/v3/ebike/stock/5fb100000000000000000106/findStock/confirmLock"));
        assertTrue(stock("100000006").get("batteryLockOn").getAsBoolean());
        String photo = lastRecord("5fb100000000000000000106", "findStock").getAsJsonObject("findStock").get("photo").getAsString();
        assertTrue(photo, photo.startsWith(server().baseUrl() + "files/"));
    }

    @Test
    public void aRiderMustAddAPhotoAndAWrongBatteryIsConfirmedFirst() throws Exception {
        Activity detail = detail(RIDER, "100000001");
        Activity op = operation(detail, R.id.bike_detail_btn_find_old);
        op.findViewById(R.id.operation_chk_find_1).performClick();
        // A rider has to add a photo even after choosing found.
        op.findViewById(R.id.operation_tv_submit).performClick();
        assertEquals("请上传照片", toast());
        // Bike 100000010 carries a battery that needs confirming, so its find button raises a
        // warning instead of the form.
        Activity wrong = open("BikeDetailActivity?number=100000010");
        loaded(wrong, "100000010");
        wrong.findViewById(R.id.bike_detail_btn_find_old).performClick();
        waitUntil("the warning", () -> !dialogs().isEmpty());
        clickDialog("确认电池");
        // The warning's 确认电池 button routes to the battery confirm screen.
        assertEquals("ConfirmBatteryActivity", nextRoute(wrong));
    }

    @Test
    public void aBikeInTransportIsPutIntoService() throws Exception {
        Activity detail = detail(OPERATOR, "100000003");
        // The first placement button on a bike in transport opens the form as 投放车辆 (put into
        // service).
        Activity op = operation(detail, R.id.bike_detail_tv_set_locate_1);
        assertTrue(visibleTexts(op).contains("投放车辆"));
        op.findViewById(R.id.operation_tv_submit).performClick();
        waitToast("操作成功");
        // Putting it into service calls finishDispatch for that stock and sets locate to 0.
        assertTrue(requested("PUT operation/v3/ebike/stock/5fb100000000000000000103/finishDispatch"));
        assertEquals(0, locate("100000003"));
        // The detail screen reloads after the form closes, and its placement label reads 闲置.
        waitUntil("the refreshed detail", () -> "闲置".equals(text(detail, R.id.bike_detail_tv_locate)));
    }

    @Test
    public void aFoundBikeStartsItsTransportOrIsMarkedForTowBack() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // Bike 100000001 is not in transport, so it cannot be put into service from here.
        assertFalse(detail.findViewById(R.id.bike_detail_tv_set_locate_1).isEnabled());
        Activity tow = operation(detail, R.id.bike_detail_tv_set_locate_3);
        ((TextView) tow.findViewById(R.id.operation_edt_remark)).setText("车把断裂");
        tow.findViewById(R.id.operation_tv_submit).performClick();
        waitToast("操作成功");
        // Marking it for tow back sets locate 9 and stores a fixedLocation on the stock.
        assertEquals(9, locate("100000001"));
        assertTrue(stock("100000001").has("fixedLocation"));
        // A fresh detail is opened so the buttons follow the new placement.
        Activity again = open("BikeDetailActivity?number=100000001");
        loaded(again, "100000001");
        Activity transport = operation(again, R.id.bike_detail_tv_set_locate_2);
        assertTrue(visibleTexts(transport).contains("开始运输"));
        transport.findViewById(R.id.operation_tv_submit).performClick();
        waitUntil("the screen closed", transport::isFinishing);
        // Starting transport then moves the bike to locate 6.
        assertEquals(6, locate("100000001"));
    }

    @Test
    public void transportAndTowBackNeedTheBikeFoundAndTheServerChecksTheState() throws Exception {
        Activity detail = detail(OPERATOR, "100000008");
        // Bike 100000008 has not been found, so transport and tow back are refused locally with
        // the same toast.
        detail.findViewById(R.id.bike_detail_tv_set_locate_2).performClick();
        assertEquals("车辆未找到，请进行找车打卡", toast());
        detail.findViewById(R.id.bike_detail_tv_set_locate_3).performClick();
        assertEquals("车辆未找到，请进行找车打卡", toast());
        // Neither refusal starts another screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // The form is opened directly with a put-into-service route for bike 100000001, which is
        // idle, so the check falls to the server.
        Activity op = open("OperationActivity?locate=6&stockLng=120.1561&stockLat=30.2741"
                + "&number=100000001&operationType=投放车辆&stockId=5fb100000000000000000101&reason=&shouldCheck=false&showButton=false");
        op.findViewById(R.id.operation_tv_submit).performClick();
        waitToast("操作失败，车辆闲置，无法投放");
        // The server's refusal leaves the bike at locate 0.
        assertEquals(0, locate("100000001"));
    }

    @Test
    public void brakesAreCheckedAndTheHistoryListsTheChecks() throws Exception {
        home(OPERATOR);
        // The detail can also be opened by device id; loaded waits until it shows bike 100000001.
        Activity detail = open("BikeDetailActivity?deviceId=868100000000001");
        loaded(detail, "100000001");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_brake).getVisibility());
        detail.findViewById(R.id.check_brake).performClick();
        clickDialog("刹车正常");
        waitToast("操作成功");
        // A normal check hides the brake panel and clears shouldCheck on the stock.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_brake).getVisibility());
        assertFalse(stock("100000001").get("shouldCheck").getAsBoolean());
        detail.findViewById(R.id.brake_detial).performClick();
        // The history screen is built from the intent the detail started, then waited on until its
        // three rows load.
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(BrakeListActivity.class, next).setup().get();
        waitUntil("the history", () -> rows(history) == 3);
        // The rows are wrapped so visibleTexts can read the text inside each row.
        AppHarness.rowsWrap(history);
        assertTrue(visibleTexts(history).toString(), visibleTexts(history).containsAll(List.of("检查历史", "王运营", "检查结果为好")));
    }

    @Test
    public void aFaultyBrakeIsReportedOnceAndASecondCheckIsRefused() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        detail.findViewById(R.id.check_brake).performClick();
        clickDialog("刹车异常");
        // A faulty brake is reported through checkDisqualified and sets the stock's state to 1.
        waitUntil("the report", () -> requested("PUT operation/v3/ebike/stock/number/checkDisqualified"));
        waitUntil("the refreshed detail", () -> detail.findViewById(R.id.rl_brake).getVisibility() == View.GONE);
        assertEquals(1, stock("100000001").get("state").getAsInt());
        // The panel is hidden now, but the button is pressed again to show that the server refuses
        // a second check.
        detail.findViewById(R.id.check_brake).performClick();
        clickDialog("刹车正常");
        waitToast("操作失败,该车辆无需检查刹车");
    }

    @Test
    public void aSuspectedDamageIsAnsweredWithAReasonOfOnesOwn() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        detail.findViewById(R.id.bike_doubt_damage_bt).performClick();
        // Submitting before a reason is chosen is refused locally.
        clickDialog("提交");
        assertEquals("请选择原因", toast());
        clickDialog("选择原因");
        // The reason list is fetched from the server and opens as a second dialog over the first.
        waitUntil("the reasons", () -> requested("GET operation/v4/ebike/stock/suspectedDamageReason") && dialogs().size() > 1);
        // Picking 其他 (other) requires text of one's own before submitting.
        pickItem("其他");
        clickDialog("提交");
        assertEquals("请输入原因", toast());
        // The first dialog is the damage dialog, and its first EditText is where the own reason is
        // typed.
        TextView own = first(dialogs().get(0).getWindow().getDecorView(), EditText.class);
        own.setText("车座破损");
        clickDialog("提交");
        waitToast("提交成功");
        assertFalse(stock("100000001").get("isSuspectedDamage").getAsBoolean());
        // The typed text is stored as the record's remark and the suspected-damage flag is
        // cleared.
        assertEquals("车座破损", lastRecord("5fb100000000000000000101", "suspectedDamage").get("operateRemark").getAsString());
        waitUntil("the panel hidden", () -> detail.findViewById(R.id.bike_doubt_damage_lin).getVisibility() == View.GONE);
    }

    @Test
    public void theReasonABikeIsUnusedIsPickedFromTheList() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // The unused-bike prompt is shown before any reason is chosen.
        assertEquals("车辆近期未被用户下单，请考察未被下单的原因", text(detail, R.id.bike_doubt_use_tv2));
        detail.findViewById(R.id.bike_doubt_use_bt).performClick();
        clickDialog("提交");
        assertEquals("请选择原因", toast());
        clickDialog("选择原因");
        // Here the reasons list opens straight away, with no wait for a fetch.
        pickItem("修路施工");
        clickDialog("提交");
        waitToast("提交成功");
        // The picked reason is stored as number 4 on the stock.
        assertEquals(4, stock("100000001").get("unUseReason").getAsInt());
        // After the reload the prompt changes and the reason button is hidden.
        waitUntil("the new prompt", () -> "请调度到合适的投放区".equals(text(detail, R.id.bike_doubt_use_tv2)));
        assertEquals(View.GONE, detail.findViewById(R.id.bike_doubt_use_bt).getVisibility());
    }

    @Test
    public void theSpongeMatIsAddedThenTakenOut() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        detail.findViewById(R.id.bike_btn_battery_sponge).performClick();
        // Both adding and removing the mat go through a confirm dialog.
        assertTrue(visibleTexts(detail).contains("是否添加海绵垫？"));
        clickDialog("确认");
        waitUntil("the mat", () -> "有".equals(text(detail, R.id.bike_tv_battery_sponge)));
        assertTrue(ShadowToast.showedToast("操作成功"));
        assertTrue(stock("100000001").getAsJsonObject("battery").get("spongeMat").getAsBoolean());
        detail.findViewById(R.id.bike_btn_battery_sponge).performClick();
        clickDialog("确认");
        waitUntil("no mat", () -> "无".equals(text(detail, R.id.bike_tv_battery_sponge)));
        assertFalse(stock("100000001").getAsJsonObject("battery").get("spongeMat").getAsBoolean());
        // The request log is read under its own lock while the server may still be writing to it.
        synchronized (server().requests) {
            // adding asked only to add, taking out only to take out
            assertEquals(List.of("POST", "DELETE"), server().requests.stream().filter(r -> r.endsWith("/batterySpongeMat"))
                    .map(r -> r.split(" ")[0]).collect(Collectors.toList()));
        }
    }

    @Test
    public void anM5BikeOverTheSpeedLimitIsLimitedBeforeItIsPutIntoService() throws Exception {
        Activity detail = detail(OPERATOR, "100000007");
        // Bike 100000007 runs over the M5 speed limit, so its speed warning row is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bike_doubt_speed_lin).getVisibility());
        // Putting it into service starts no screen; a limit dialog is raised first.
        detail.findViewById(R.id.bike_detail_tv_set_locate_1).performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        clickDialog("确认");
        waitToast("限速成功");
        // Confirming limits the bike to 20, and the detail shows 20.0km/h after reloading.
        assertEquals(20, stock("100000007").get("M5HighestSpeed").getAsInt());
        waitUntil("the new speed", () -> "20.0km/h".equals(text(detail, R.id.bike_m5_tv)));
        Activity other = open("BikeDetailActivity?number=100000001");
        loaded(other, "100000001");
        // Bike 100000001's limit request is refused by the server with a toast.
        other.findViewById(R.id.bike_m5_set).performClick();
        waitToast("限速失败，请联系线上");
    }

    @Test
    public void theFrameNumberIsEnteredThenLocked() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        detail.findViewById(R.id.bike_detail_lin_edit).performClick();
        Dialog vin = dialogs().get(0);
        ((TextView) vin.findViewById(R.id.rename_dialog_edt)).setText("LMG10000000000");
        // A 14-character frame number is refused on the dialog with a toast.
        vin.findViewById(R.id.rename_dialog_btn).performClick();
        assertEquals("请输入正确的车架号", toast());
        ((TextView) vin.findViewById(R.id.rename_dialog_edt)).setText("LMG100000000009");
        vin.findViewById(R.id.rename_dialog_btn).performClick();
        waitToast("请求更换车架号失败，车架号已被其他车辆使用");
        // The dialog is opened again and fetched anew before the next attempt.
        detail.findViewById(R.id.bike_detail_lin_edit).performClick();
        vin = dialogs().get(0);
        ((TextView) vin.findViewById(R.id.rename_dialog_edt)).setText("LMG100000000001");
        vin.findViewById(R.id.rename_dialog_btn).performClick();
        waitToast("请求更换车架号成功");
        waitUntil("the vin", () -> "LMG100000000001".equals(text(detail, R.id.bike_detail_lin_vin_number)));
        // Locking the frame number disables the lock button and sets lockVin.isLocked on the
        // stock.
        detail.findViewById(R.id.bike_detail_lin_lock).performClick();
        waitToast("请求锁定车架号成功");
        assertEquals("已锁定", text(detail, R.id.bike_detail_lin_lock));
        assertFalse(detail.findViewById(R.id.bike_detail_lin_lock).isEnabled());
        assertTrue(stock("100000001").getAsJsonObject("lockVin").get("isLocked").getAsBoolean());
    }

    /**
     * Taps the view twice in a row; the two device buttons in these tests are driven this way.
     */
    private static void doubleTap(Activity a, int id) {
        a.findViewById(id).performClick();
        a.findViewById(id).performClick();
    }

    @Test
    public void theDeviceIsReplacedByScanningTheNewLabel() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        // The camera is set before the replace screen opens so its scan reads the new label at
        // once.
        cameraSees("IMEI:868100000000077 SN:ZB7700001");
        doubleTap(detail, R.id.bike_detail_gps_became);
        Activity change = follow(detail);
        assertEquals(ChangeDevicePhoneActivity.class, change.getClass());
        // The replace reason is picked first; 频繁离线 is stored as reason "1" in the deviceChanges
        // log.
        pickItem("频繁离线");
        waitUntil("the label read", () -> visibleTexts(change).contains("868100000000077"));
        clickDialog("确认无误，提交修改");
        waitToast("更换成功");
        assertTrue(change.isFinishing());
        // The stock's box becomes the new label's IMEI, and the detail shows it after reloading.
        assertEquals("868100000000077", stock("100000001").get("box").getAsString());
        JsonObject log = server().list("deviceChanges").get(0).getAsJsonObject();
        assertEquals("1", log.get("reason").getAsString());
        waitUntil("the new box", () -> "868100000000077".equals(text(detail, R.id.bike_detail_gps)));
    }

    @Test
    public void aWrongLabelOrABoundDeviceIsRefused() throws Exception {
        home(OPERATOR);
        // Cleared so the replace screen does not read a label when it opens.
        System.clearProperty("standin.scan.image");
        Activity change = open("ChangeDevicePhoneActivity?stockId=5fb100000000000000000101");
        // A label with an SN but no IMEI is rejected with a read-error toast.
        spotOnce(change.findViewById(R.id.change_device_zxingview), "SN:ZB7700001", "GPS读取码错误，请重试");
        cameraSees("IMEI:868100000000003 SN:ZB0300001");
        ((ZXingView) change.findViewById(R.id.change_device_zxingview)).startSpot();
        waitUntil("the label read", () -> visibleTexts(change).contains("868100000000003"));
        clickDialog("确认无误，提交修改");
        // The label's IMEI belongs to a box already bound to another bike, so the server refuses
        // and the stock keeps its old box.
        waitToast("该车机已绑定其他车辆");
        assertEquals("868100000000001", stock("100000001").get("box").getAsString());
        // Without a stockId the screen cannot load and shows a data error.
        Activity none = open("ChangeDevicePhoneActivity");
        assertTrue(visibleTexts(none).contains("加载失败，数据有误"));
    }

    @Test
    public void theDeviceIsUnboundAfterAWarning() throws Exception {
        Activity detail = detail(OPERATOR, "100000001");
        doubleTap(detail, R.id.bike_detail_gps_delete);
        // The unbind reason is picked before the warning dialog's 解绑 (unbind); 不上线 is stored as
        // reason "2".
        pickItem("不上线");
        clickDialog("解绑");
        waitToast("操作成功");
        assertEquals("", stock("100000001").get("box").getAsString());
        assertEquals("2", server().list("deviceChanges").get(0).getAsJsonObject().get("reason").getAsString());
        // With no box the detail shows a dash placeholder.
        waitUntil("no box", () -> "---------".equals(text(detail, R.id.bike_detail_gps)));
    }
}
