/*
 * Tests the operator's work screens reached from the account page under Robolectric: statistics,
 * the operation log, inspection and rider orders, and driver certification. Each test signs in as
 * ME through AppHarness.home, or homeWith, which also takes a change to the server's JSON state.
 * It then opens a screen either by tapping an account row and following the started activity, or
 * by AppHarness.open with a class name and query. Assertions check visible texts, toasts, dialogs
 * and view state. onServer lambdas both alter the server's state partway through a test, to
 * provoke refusals, and read it afterwards to check what the app wrote.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.text;
import static com.zenbeto.mango_operation.AccountJobsTest.accountPage;
import static com.zenbeto.mango_operation.AccountJobsTest.dialogWith;
import static com.zenbeto.mango_operation.AccountJobsTest.homeWith;
import static com.zenbeto.mango_operation.AccountJobsTest.onServer;
import static com.zenbeto.mango_operation.AccountJobsTest.operator;
import static com.zenbeto.mango_operation.AccountJobsTest.pick;
import static com.zenbeto.mango_operation.AccountJobsTest.press;
import static com.zenbeto.mango_operation.AppHarness.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbeto.mango_operation.activities.person.DriverInfoActivity;
import com.zenbeto.mango_operation.activities.person.InspectInDayActivity;
import com.zenbeto.mango_operation.activities.person.ModifyInfoActivity;
import com.zenbeto.mango_operation.activities.person.OperationDetailActivity;
import com.zenbeto.mango_operation.activities.person.OperationLogActivity;
import com.zenbeto.mango_operation.activities.person.OperationOrderActivity;
import com.zenbeto.mango_operation.activities.person.OperationOrderListActivity;
import com.zenbeto.mango_operation.activities.person.OperationStockListActivity;
import com.zenbeto.mango_operation.activities.person.RiderOrderDetailActivity;
import com.zenbeto.mango_operation.activities.person.RiderOrderListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** My work, from the account page: statistics, operation log, inspection and rider orders, driver certification. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    /**
     * Calls AccountJobsTest's cleanup on a fresh instance, so both classes reset the same way
     * after every test.
     */
    @After
    public void quiet() throws Exception {
        new AccountJobsTest().quiet();
    }

    /**
     * The account every test signs in with; operator(st, ME) finds its record in the server state.
     */
    private static final String ME = "13816000001";

    /** Signs in as the seed operator 赵巡检, opens the account tab and taps the row. */
    private static Activity fromAccountRow(int row) throws Exception {
        Activity index = AppHarness.home(ME);
        accountPage(index, "赵巡检");
        // The click only starts an activity; follow returns the screen that click opened, which is
        // what the caller asserts on.
        index.findViewById(row).performClick();
        return AppHarness.follow(index);
    }

    private static void waitForText(Activity a, String text) {
        try {
            // List.contains compares whole strings, so the text must be the full text of one
            // visible view, not part of one.
            AppHarness.waitUntil("\"" + text + "\"", () -> AppHarness.visibleTexts(a).contains(text));
        } catch (AssertionError e) {
            // Rethrows with the screen's class and its current texts, so a failed wait shows what
            // appeared instead. Only the original message is kept; the original error is not
            // chained.
            throw new AssertionError(e.getMessage() + " on " + a.getClass().getSimpleName() + ", which shows " + AppHarness.visibleTexts(a));
        }
    }

    /** Taps the view showing this text, or the nearest parent of it that listens for taps. */
    private static void tap(Activity a, String text) {
        // Waiting first matters because most of these texts arrive from an asynchronous server
        // load, and clicking before then would find no view.
        waitForText(a, text);
        AppHarness.clickText(a, text);
    }

    /**
     * A linear search by _id through the named array of server state. A missing id fails with an
     * AssertionError naming it, rather than returning null.
     */
    private static JsonObject order(JsonObject state, String coll, String id) {
        for (com.google.gson.JsonElement e : state.getAsJsonArray(coll)) {
            if (id.equals(e.getAsJsonObject().get("_id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + id);
    }

    // ---- work statistics ----

    @Test
    public void workStatisticsShowTheOperatorsDaysAndADayOpensItsBikes() throws Exception {
        Activity stats = fromAccountRow(R.id.account_lin_work_statistics);
        assertEquals(InspectInDayActivity.class, stats.getClass());
        waitForText(stats, "75.00%");
        List<String> shown = AppHarness.visibleTexts(stats);
        assertTrue(shown.toString(), shown.contains("工作统计") && shown.contains("9.00") && shown.contains("20") && shown.contains("2"));
        assertFalse("another inspector's day", shown.contains("99"));
        // findViewById returns the first matching row, so this opens the first day in the list.
        stats.findViewById(R.id.item_inspect_tv_root).performClick();
        Activity detail = AppHarness.follow(stats);
        assertEquals(OperationDetailActivity.class, detail.getClass());
        waitForText(detail, "100000602");
        shown = AppHarness.visibleTexts(detail);
        assertTrue(shown.toString(), shown.contains("巡检明细") && shown.contains("100000601") && shown.contains("待拖回") && shown.contains("否"));
    }

    @Test
    public void statisticsRefusedByTheServerShowARetryThatLoadsThemOnceAllowed() throws Exception {
        Activity index = AppHarness.home(ME);
        // The operator flag is cleared after sign-in, so the statistics request is refused while
        // the session itself stays signed in.
        onServer(st -> operator(st, ME).addProperty("operator", false));
        Activity stats = AppHarness.open("InspectInDayActivity");
        waitForText(stats, "请求失败，请先登录，点击重试");
        onServer(st -> operator(st, ME).addProperty("operator", true));
        // The flag is restored before the retry tap, so the same activity reloads in place and no
        // new screen is followed.
        tap(stats, "请求失败，请先登录，点击重试");
        waitForText(stats, "75.00%");
    }

    // ---- operation log ----

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static JsonObject stockOp(String id, int type, String number, String description) {
        JsonObject op = new JsonObject();
        op.addProperty("_id", id);
        op.addProperty("operatorName", "赵巡检");
        op.addProperty("type", type);
        op.addProperty("stockNo", number);
        op.addProperty("description", description);
        // One hour ago keeps these records inside the 72-hour window that the test asserts on.
        op.addProperty("operatedAt", ISO.format(Instant.now().minusSeconds(3600)));
        return op;
    }

    @Test
    public void theOperationLogShowsTheOperatorsListedOperationsOfTheLast72Hours() throws Exception {
        Activity index = homeWith(ME, st -> {
            // Type 11 with a released task of code 101 is expected to show both 申请拖回 and 待拖回. Type
            // 99, added next, is expected to be filtered out.
            JsonObject dragged = stockOp("5f1600000000000000000c03", 11, "100000609", "申请拖回");
            dragged.add("releasedTasks", com.google.gson.JsonParser.parseString("[{\"code\":101}]"));
            st.getAsJsonArray("stockOps").add(dragged);
            st.getAsJsonArray("stockOps").add(stockOp("5f1600000000000000000c04", 99, "100000610", "其它"));
        });
        accountPage(index, "赵巡检");
        index.findViewById(R.id.account_lin_work_operation).performClick();
        Activity log = AppHarness.follow(index);
        assertEquals(OperationLogActivity.class, log.getClass());
        waitForText(log, "100000609");
        List<String> shown = AppHarness.visibleTexts(log);
        assertTrue(shown.toString(), shown.contains("操作日志") && shown.contains("申请拖回") && shown.contains("待拖回") && shown.contains("---"));
        assertFalse("an unlisted type", shown.contains("100000610"));
        // Neither 100000603 nor 100000604 is added here; they come from the server's starting data
        // and must be excluded by age and by operator.
        assertFalse("older than 72 hours", shown.contains("100000603"));
        assertFalse("another operator", shown.contains("100000604"));
    }

    @Test
    public void anEmptyOperationLogSaysSo() throws Exception {
        AppHarness.home(ME);
        // Nothing is added to the state, and the previous test shows the starting records are
        // filtered out for ME, so the log is empty.
        Activity log = AppHarness.open("OperationLogActivity");
        waitForText(log, "暂无操作记录");
    }

    // ---- inspection orders ----

    @Test
    public void anInspectionOrderIsReviewedAndConfirmed() throws Exception {
        Activity list = fromAccountRow(R.id.account_lin_operation);
        assertEquals(OperationOrderListActivity.class, list.getClass());
        waitForText(list, "紧急任务扣款车辆总金额:5.00");
        waitForText(list, "已结算");
        tap(list, "待确认");
        Activity order = AppHarness.follow(list);
        assertEquals(OperationOrderActivity.class, order.getClass());
        AppHarness.waitUntil("the order", () -> "待确认".equals(text(order, R.id.activity_operation_state)));
        assertEquals("赵巡检", text(order, R.id.activity_operation_tv_name));
        // The subtotal of 50.00 minus deductions of 5.00 gives the 45.00 total asserted next.
        assertEquals("小计：50.00", text(order, R.id.billing_add));
        assertEquals("扣款小计：5.00", text(order, R.id.charge_add));
        assertEquals("45.00", text(order, R.id.activity_operation_money_total));

        order.findViewById(R.id.activity_operation_list).performClick();
        Activity stocks = AppHarness.follow(order);
        assertEquals(OperationStockListActivity.class, stocks.getClass());
        waitForText(stocks, "100000602");
        assertEquals("1", text(stocks, R.id.activity_operation_count));
        stocks.findViewById(R.id.item_operation_stock_root).performClick();
        // Robolectric records the intent without running it, so the photo URL is read from its url
        // query parameter instead of opening a viewer.
        Intent photo = shadowOf(stocks).getNextStartedActivity();
        assertEquals("http://127.0.0.1/files/find602.jpg", photo.getData().getQueryParameter("url"));

        order.findViewById(R.id.activity_operation_ensure).performClick();
        // Confirming takes two steps: the button opens a dialog, and only pressing 确定 in it sends
        // the request.
        press(dialogWith(order, "确认巡检单信息无误"), "确定");
        waitToast("确认巡检单信息提交成功");
        AppHarness.waitUntil("the confirmed order", () -> "已轧账".equals(text(order, R.id.activity_operation_state)));
        assertFalse(order.findViewById(R.id.activity_operation_ensure).isEnabled());
        // State 5 in the server record is what the app shows as 已轧账.
        onServer(st -> assertEquals(5, order(st, "inspectionOrders", "5f1600000000000000000b01").get("state").getAsInt()));
    }

    @Test
    public void aChangeOfAnInspectionOrderNeedsAReasonAndPutsItUnderReview() throws Exception {
        AppHarness.home(ME);
        // Opening by id skips the list and shows the same order the previous test confirmed, fresh
        // in this test.
        Activity order = AppHarness.open("OperationOrderActivity?id=5f1600000000000000000b01");
        AppHarness.waitUntil("the order", () -> "待确认".equals(text(order, R.id.activity_operation_state)));
        order.findViewById(R.id.activity_operation_revise).performClick();
        pick(dialogWith(order, "选择申请类型"), "已巡检未计费、紧急任务扣款同时修改申请");
        assertEquals(View.VISIBLE, order.findViewById(R.id.operation_reason_ll).getVisibility());
        order.findViewById(R.id.operation_revise_submit).performClick();
        // An empty reason is stopped with a toast. The order state stays 待确认 until a reason is
        // entered.
        assertEquals("申请原因不能为空", AppHarness.toast());
        ((TextView) order.findViewById(R.id.operation_revise_edittext)).setText("少算一辆拖回");
        // The counter shows the reason's length against its limit: 少算一辆拖回 has 6 characters, so
        // 6/500.
        assertEquals("6/500", text(order, R.id.tv_left_num));
        order.findViewById(R.id.operation_revise_submit).performClick();
        AppHarness.waitUntil("the order under review", () -> "待审核".equals(text(order, R.id.activity_operation_state)));
        assertEquals(View.GONE, order.findViewById(R.id.operation_reason_ll).getVisibility());
        assertFalse(order.findViewById(R.id.activity_operation_revise).isEnabled());
        assertTrue(AppHarness.visibleTexts(order).contains("少算一辆拖回"));
        onServer(st -> {
            // The submission is expected to be the first audit entry. The picked type that changes
            // both amounts is recorded as auditType 2.
            JsonObject audit = order(st, "inspectionOrders", "5f1600000000000000000b01").getAsJsonArray("audit").get(0).getAsJsonObject();
            assertEquals(2, audit.get("auditType").getAsInt());
            assertEquals("少算一辆拖回", audit.get("submitReason").getAsString());
        });
    }

    @Test
    public void inspectionOrderRefusalsShowTheServersReason() throws Exception {
        AppHarness.home(ME);
        Activity order = AppHarness.open("OperationOrderActivity?id=5f1600000000000000000b01");
        AppHarness.waitUntil("the order", () -> "待确认".equals(text(order, R.id.activity_operation_state)));
        // The server state changes only after the screen shows 待确认, so the app still offers
        // confirmation and the server's refusal reason reaches the toast.
        onServer(st -> order(st, "inspectionOrders", "5f1600000000000000000b01").addProperty("state", 3));
        order.findViewById(R.id.activity_operation_ensure).performClick();
        press(dialogWith(order, "确认巡检单信息无误"), "确定");
        waitToast("确认巡检单信息提交失败，订单不是待确认状态");
        // No inspection order with this id exists in the server state, so the load fails with the
        // server's message and a retry.
        Activity other = AppHarness.open("OperationOrderActivity?id=5f1600000000000000000b03");
        waitForText(other, "请求失败，巡检单不存在，点击重试");
    }

    // ---- rider orders ----

    @Test
    public void aRiderOrderIsOpenedFromTheListAndConfirmed() throws Exception {
        Activity list = fromAccountRow(R.id.account_lin_rider);
        assertEquals(RiderOrderListActivity.class, list.getClass());
        waitForText(list, "待确认");
        waitForText(list, "待审核");
        tap(list, "待确认");
        Activity order = AppHarness.follow(list);
        assertEquals(RiderOrderDetailActivity.class, order.getClass());
        AppHarness.waitUntil("the order", () -> "待确认".equals(text(order, R.id.activity_rider_state)));
        List<String> shown = AppHarness.visibleTexts(order);
        assertTrue(shown.toString(), shown.contains("骑行巡检") && shown.contains("30") && shown.contains("100000605")
                && shown.contains("3.00") && shown.contains("总数：1") && shown.contains("100000606"));
        order.findViewById(R.id.activity_rider_ensure).performClick();
        press(dialogWith(order, "确认骑行单信息无误"), "确定");
        waitToast("确认巡检单信息提交成功");
        AppHarness.waitUntil("the confirmed order", () -> "已轧账".equals(text(order, R.id.activity_rider_state)));
        onServer(st -> assertEquals(5, order(st, "riderOrders", "5f1600000000000000000e01").get("state").getAsInt()));
    }

    @Test
    public void aChangeOfARiderOrderNeedsAReasonAndPutsItUnderReview() throws Exception {
        AppHarness.home(ME);
        Activity order = AppHarness.open("RiderOrderDetailActivity?id=5f1600000000000000000e01");
        AppHarness.waitUntil("the order", () -> "待确认".equals(text(order, R.id.activity_rider_state)));
        order.findViewById(R.id.activity_rider_revise).performClick();
        // This type is recorded as auditType 1, in contrast with 2 for the inspection order's
        // combined type.
        pick(dialogWith(order, "选择申请类型"), "未巡检紧急任务车辆数修改申请");
        order.findViewById(R.id.rider_revise_submit).performClick();
        assertEquals("申请原因不能为空", AppHarness.toast());
        ((TextView) order.findViewById(R.id.rider_revise_edittext)).setText("车已找到");
        order.findViewById(R.id.rider_revise_submit).performClick();
        AppHarness.waitUntil("the order under review", () -> "待审核".equals(text(order, R.id.activity_rider_state)));
        // The rider screen's reason panel has its own id, submit_reason_ll, which is hidden once
        // the order is under review.
        assertEquals(View.GONE, order.findViewById(R.id.submit_reason_ll).getVisibility());
        onServer(st -> {
            JsonObject audit = order(st, "riderOrders", "5f1600000000000000000e01").getAsJsonArray("audit").get(0).getAsJsonObject();
            assertEquals(1, audit.get("auditType").getAsInt());
            assertEquals("车已找到", audit.get("submitReason").getAsString());
        });
    }

    @Test
    public void aRiderOrderUnderReviewShowsItsBonusAndAMissingIdIsRefusedLocally() throws Exception {
        AppHarness.home(ME);
        // This order is already 待审核, so it shows the bonus and submitted reason, and confirmation
        // is disabled.
        Activity review = AppHarness.open("RiderOrderDetailActivity?id=5f1600000000000000000e02");
        AppHarness.waitUntil("the order", () -> "待审核".equals(text(review, R.id.activity_rider_state)));
        assertEquals(View.VISIBLE, review.findViewById(R.id.finish_stocks_award).getVisibility());
        assertEquals("2.00", text(review, R.id.award_add));
        assertTrue(AppHarness.visibleTexts(review).contains("漏记一辆车"));
        assertFalse(review.findViewById(R.id.activity_rider_ensure).isEnabled());
        // With no id query at all, the screen shows this failure message and a retry instead of
        // loading an order.
        Activity none = AppHarness.open("RiderOrderDetailActivity");
        waitForText(none, "请求失败，骑行订单不能为空，点击重试");
    }

    // ---- driver certification ----

    @Test
    public void driverCertificationShowsTheAccountAndSavesAChoice() throws Exception {
        Activity driver = fromAccountRow(R.id.account_lin_driver);
        assertEquals(DriverInfoActivity.class, driver.getClass());
        AppHarness.waitUntil("the driver info", () -> "浙A12345".equals(text(driver, R.id.drive_lin_car_number_result)));
        assertEquals("工商银行西湖支行", text(driver, R.id.drive_lin_bank_which_result));
        assertEquals("未婚", text(driver, R.id.drive_lin_married_result));
        assertEquals("面包车", text(driver, R.id.drive_lin_car_type_result));
        assertEquals("5天", text(driver, R.id.drive_lin_week_time_result));
        assertEquals("可以", text(driver, R.id.drive_lin_can_two_ring_result));
        assertEquals("2030-05-01", text(driver, R.id.drive_lin_driver_license_deadline_result));
        driver.findViewById(R.id.drive_lin_married).performClick();
        // Choosing from the dialog saves at once, with no separate save button.
        pick(dialogWith(driver, "婚否"), "已婚");
        waitToast("保存成功");
        AppHarness.waitUntil("the saved choice", () -> "已婚".equals(text(driver, R.id.drive_lin_married_result)));
        onServer(st -> {
            assertTrue(operator(st, ME).getAsJsonObject("accountInfo").get("hasMarried").getAsBoolean());
            // After the change is saved, checkStatus is expected to be 0.
            assertEquals(0, operator(st, ME).get("checkStatus").getAsInt());
        });
    }

    @Test
    public void aTextFieldIsCheckedThenSavedAndTheInfoReloaded() throws Exception {
        AppHarness.home(ME);
        Activity driver = AppHarness.open("DriverInfoActivity");
        AppHarness.waitUntil("the driver info", () -> "浙A12345".equals(text(driver, R.id.drive_lin_car_number_result)));
        driver.findViewById(R.id.drive_lin_car_number).performClick();
        // Robolectric records the for-result intent. A copy is launched so that edit stays
        // unchanged for receiveResult, which matches the reply to the request by that intent.
        Intent edit = shadowOf(driver).getNextStartedActivityForResult().intent;
        Activity modify = AppHarness.launch(new Intent(edit));
        assertEquals(ModifyInfoActivity.class, modify.getClass());
        modify.findViewById(R.id.modify_tv_save).performClick();
        // An empty field is refused with a toast naming the field being edited.
        assertEquals("请输入新的 车牌号", AppHarness.toast());
        ((TextView) modify.findViewById(R.id.modify_edt_new)).setText(" 浙A54321 ");
        modify.findViewById(R.id.modify_tv_save).performClick();
        AppHarness.waitUntil("the saved value", modify::isFinishing);
        // The screen reports a save with result code 1101, which is handed back to
        // DriverInfoActivity so that it reloads.
        assertEquals(1101, shadowOf(modify).getResultCode());
        shadowOf(driver).receiveResult(edit, 1101, shadowOf(modify).getResultIntent());
        AppHarness.waitUntil("the reloaded info", () -> "浙A54321".equals(text(driver, R.id.drive_lin_car_number_result)));
        onServer(st -> assertEquals("浙A54321", operator(st, ME).getAsJsonObject("stockInfo").get("number").getAsString()));
    }

    @Test
    public void aPhotoIsRequiredThenTakenUploadedAndSaved() throws Exception {
        AppHarness.home(ME);
        // The type selects the photo field, which shows the image picker instead of the text box;
        // oldValue is left empty.
        Activity modify = AppHarness.open("ModifyInfoActivity?type=身份证正面照片&oldValue=");
        assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_lin_img).getVisibility());
        modify.findViewById(R.id.modify_tv_save).performClick();
        assertEquals("请选择或拍摄照片", AppHarness.toast());
        modify.findViewById(R.id.modify_img_new).performClick();
        AppHarness.takePhoto(modify);
        modify.findViewById(R.id.modify_tv_save).performClick();
        AppHarness.waitUntil("the saved photo", modify::isFinishing);
        assertEquals("保存成功", AppHarness.toast());
        onServer(st -> {
            // The first upload is expected under oss/driver, and its cdnUrl is stored as the ID
            // card's front photo.
            JsonObject upload = st.getAsJsonArray("uploads").get(0).getAsJsonObject();
            assertEquals("oss/driver", upload.get("path").getAsString());
            assertEquals(upload.get("cdnUrl").getAsString(),
                    operator(st, ME).getAsJsonObject("accountInfo").getAsJsonObject("idCard").get("positivePhoto").getAsString());
        });
    }

    @Test
    public void anApprovedDriverCannotChangeTheCertification() throws Exception {
        // checkStatus is set to 1 before sign-in, so the driver is already approved when the
        // screen loads.
        Activity index = homeWith(ME, st -> operator(st, ME).addProperty("checkStatus", 1));
        Activity driver = AppHarness.open("DriverInfoActivity");
        AppHarness.waitUntil("the driver info", () -> "浙A12345".equals(text(driver, R.id.drive_lin_car_number_result)));
        driver.findViewById(R.id.drive_lin_day_limit).performClick();
        pick(dialogWith(driver, "限行日是否出车"), "出");
        waitToast("保存失败，司机认证已通过审核，不能更改");
        // The refused save leaves the stored limit flag false.
        onServer(st -> assertFalse(operator(st, ME).getAsJsonObject("stockInfo").get("limit").getAsBoolean()));
    }
}
