/*
 * Walks maintenance screens against the mock server as a signed-in operator: a bike's special
 * tasks, adding and repairing damages, and the list and delivery of carried bikes. Screens are
 * opened by route or reached by clicks and followed with AppHarness. List rows are reached through
 * row, which waits until the layout manager has placed the asked position. Each test checks both
 * the UI (texts, toasts, finishing screens) and the server's collections, so it also shows what
 * the app sent. TEL, bike, served and takePhoto are shared with BatteryJobsTest.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.alert;
import static com.zenbeto.mango_operation.AppHarness.open;
import static com.zenbeto.mango_operation.AppHarness.pickItem;
import static com.zenbeto.mango_operation.AppHarness.press;
import static com.zenbeto.mango_operation.AppHarness.requested;
import static com.zenbeto.mango_operation.AppHarness.text;
import static com.zenbeto.mango_operation.AppHarness.waitToast;
import static com.zenbeto.mango_operation.BatteryJobsTest.TEL;
import static com.zenbeto.mango_operation.BatteryJobsTest.bike;
import static com.zenbeto.mango_operation.BatteryJobsTest.served;
import static com.zenbeto.mango_operation.BatteryJobsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenbeto.mango.core.ui.list.superrecyclerView.WqRecyclerView;
import com.zenbeto.mango_operation.activities.person.CarrySupplyActivity;
import com.zenbeto.mango_station.constant.ConstantValues;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Special tasks, damage and repair, carried bikes and their delivery. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {
    /**
     * Stock ids of two bikes in the server data. The open damage repaired below belongs to B205,
     * so the repair attempt for B200 is refused.
     */
    static final String B200 = "5f8130000000000000000b00";
    static final String B205 = "5f8130000000000000000b05";

    @After
    public void settle() throws Exception {
        // Settles pending harness work after every test.
        AppHarness.settle();
    }

    /** The row at this position of a list screen, once it is laid out. */
    static View row(Activity a, int listId, int position) {
        View list = a.findViewById(listId);
        // A WqRecyclerView wraps a RecyclerView and exposes it through getRecyclerView. Any other
        // id is cast directly, so a view that is not a RecyclerView throws ClassCastException.
        RecyclerView rv = list instanceof WqRecyclerView ? ((WqRecyclerView) list).getRecyclerView() : (RecyclerView) list;
        // The one-element array lets the lambda store the view it finds, since a lambda can only
        // capture effectively final locals.
        View[] v = new View[1];
        // findViewByPosition returns null until that row has been laid out, so waitUntil polls it.
        AppHarness.waitUntil("row " + position, () -> (v[0] = rv.getLayoutManager().findViewByPosition(position)) != null);
        return v[0];
    }

    // ---- special tasks ----

    @Test
    public void theSpecialTasksOfABikeOpenTheirPhotoAndTheirOperation() throws Exception {
        // When the mock server does not serve the bike detail endpoint, the test is skipped rather
        // than failed.
        Assume.assumeTrue("bike detail endpoint (bike area)", served("GET", "operation/v4/ebike/stock/detail"));
        AppHarness.home(TEL);
        Activity tasks = open("SpecialTaskListActivity?number=100000200&stockLat=30.2741&stockLng=120.1551");
        View first = row(tasks, R.id.special_task_list, 0);
        assertTrue(AppHarness.visibleTexts(tasks).contains("特别任务-100000200"));
        assertEquals("车筐变形", text(first, R.id.item_sepcial_task_tv_report_remark));
        // The second task has no remark and shows --- in its place.
        assertEquals("---", text(row(tasks, R.id.special_task_list, 1), R.id.item_sepcial_task_tv_report_remark));
        row(tasks, R.id.special_task_list, 1).findViewById(R.id.item_sepcial_task_list).performClick();
        // A task without photos shows a toast instead of opening the viewer.
        assertEquals("没有图片", AppHarness.toast());
        first.findViewById(R.id.item_sepcial_task_list).performClick();
        assertEquals("PhotoViewerActivity", AppHarness.nextRoute(tasks));
        first.findViewById(R.id.item_sepcial_task_btn_repair).performClick();
        // The repair button starts OperationActivity by route. Its data URI carries the task id,
        // stock id and bike number as query parameters.
        android.content.Intent op = org.robolectric.Shadows.shadowOf(tasks).getNextStartedActivity();
        assertEquals("OperationActivity", op.getData().getLastPathSegment());
        assertEquals("5f8130000000000000000f01", op.getData().getQueryParameter("taskId"));
        assertEquals(B200, op.getData().getQueryParameter("stockId"));
        assertEquals("100000200", op.getData().getQueryParameter("number"));
    }

    // ---- damage and repair ----

    @Test
    public void aDamageIsAddedToTheBikeAndAnOpenOneRepaired() throws Exception {
        AppHarness.home(TEL);
        Activity damages = open("DamageDetailActivity?stockId=" + B205);
        assertEquals("刹车失灵", text(row(damages, R.id.damage_detail_list, 0), R.id.item_damage_tv_description));
        damages.findViewById(R.id.damage_detail_tv_add).performClick();
        Activity add = AppHarness.follow(damages);
        add.findViewById(R.id.add_damage_search).performClick();
        // Waits until the dialog with the parts list is showing, because pickItem needs its
        // ListView.
        AppHarness.waitUntil("damage parts", () -> alert() != null && alert().getListView() != null);
        pickItem("坐垫破损");
        add.findViewById(R.id.damage_chk_2).performClick();
        assertEquals("不影响租赁", text(add, R.id.damage_chk_2));
        add.findViewById(R.id.damage_tv_submit).performClick();
        waitToast("添加成功");
        assertTrue(add.isFinishing());
        JsonArray all = AppHarness.server().list("damages");
        // The new damage is the last element of the collection.
        JsonObject added = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("坐垫破损", added.get("description").getAsString());
        assertEquals(1, added.get("stockState").getAsInt());
        // Adding a damage reloads the list behind the add screen, which now holds two items.
        AppHarness.waitUntil("list reloaded", () -> ((WqRecyclerView) damages.findViewById(R.id.damage_detail_list)).getAdapter().getItemCount() == 2);

        // Row 0 is the damage with id ending d01, which is looked up on the server after the
        // repair.
        row(damages, R.id.damage_detail_list, 0).findViewById(R.id.item_damage_btn_repair).performClick();
        Activity repair = AppHarness.follow(damages);
        ((TextView) repair.findViewById(R.id.repair_edt_content)).setText("更换刹车线");
        takePhoto(repair, R.id.repair_img);
        repair.findViewById(R.id.repair_tv_submit).performClick();
        waitToast("修复成功");
        JsonObject fixed = AppHarness.server().find("damages", "_id", "5f8130000000000000000d01");
        // A repaired damage has state 2. The refused repair in the next test leaves the same
        // damage at 0.
        assertEquals(2, fixed.get("state").getAsInt());
        assertEquals("更换刹车线", fixed.get("repairRemark").getAsString());
        // The photo is uploaded, and the record stores its URL under the server's files/ path.
        assertTrue(fixed.get("repairPhoto").getAsString().startsWith(AppHarness.server().baseUrl() + "files/"));
        // The remaining open damage does not stop rental.
        assertEquals(1, bike(B205).getAsJsonObject("stock").get("state").getAsInt());
    }

    @Test
    public void addingAndRepairingCheckTheirFields() throws Exception {
        AppHarness.home(TEL);
        Activity add = open("AddDamageActivity?stockId=" + B205);
        add.findViewById(R.id.damage_tv_submit).performClick();
        // Fields are checked in order: the damaged part first, then the description.
        assertEquals("请选择损坏部位", AppHarness.toast());
        add.findViewById(R.id.add_damage_search).performClick();
        AppHarness.waitUntil("damage parts", () -> alert() != null && alert().getListView() != null);
        pickItem("其他");
        // Choosing 其他 shows the description field, and submitting with it empty is refused.
        assertTrue(add.findViewById(R.id.damage_edt_content).isShown());
        add.findViewById(R.id.damage_tv_submit).performClick();
        assertEquals("请输入详细描述", AppHarness.toast());
        ((TextView) add.findViewById(R.id.damage_edt_content)).setText("车灯不亮");
        add.findViewById(R.id.damage_tv_submit).performClick();
        waitToast("添加成功");
        JsonArray all = AppHarness.server().list("damages");
        assertEquals("车灯不亮", all.get(all.size() - 1).getAsJsonObject().get("description").getAsString());
        // When the second checkbox is not ticked, the bike's stock state becomes 2. In the test
        // above, with that box ticked, it stayed 1.
        assertEquals(2, bike(B205).getAsJsonObject("stock").get("state").getAsInt());

        Activity repair = open("AddRepairActivity?stockId=" + B205 + "&damageId=5f8130000000000000000d01");
        repair.findViewById(R.id.repair_tv_submit).performClick();
        assertEquals("请输入详细描述", AppHarness.toast());
        // A damage of another bike is refused with the server's reason.
        Activity wrong = open("AddRepairActivity?stockId=" + B200 + "&damageId=5f8130000000000000000d01");
        ((TextView) wrong.findViewById(R.id.repair_edt_content)).setText("已修");
        wrong.findViewById(R.id.repair_tv_submit).performClick();
        waitToast("修复失败，损坏记录不存在");
        // The refused repair leaves the damage at state 0.
        assertEquals(0, AppHarness.server().find("damages", "_id", "5f8130000000000000000d01").get("state").getAsInt());
    }

    @Test
    public void theDamageListOfAnUnknownBikeShowsTheServersReason() throws Exception {
        AppHarness.home(TEL);
        // A stock id with no bike on the server. The toast joins the app's failure text with the
        // server's reason.
        open("DamageDetailActivity?stockId=5f81300000000000000000ff");
        waitToast("获取损坏记录失败，车辆不存在");
    }

    // ---- carried bikes and their delivery ----

    @Test
    public void theCarriedBikesAreListedAndScannedOnesDelivered() throws Exception {
        Activity index = AppHarness.home(TEL);
        AppHarness.openTab(index, "账户");
        index.findViewById(R.id.account_lin_carry).performClick();
        Activity carry = AppHarness.follow(index);
        assertEquals(CarrySupplyActivity.class, carry.getClass());
        AppHarness.waitUntil("carried bikes", () -> AppHarness.visibleTexts(carry).contains("100000212"));
        assertTrue(AppHarness.visibleTexts(carry).containsAll(java.util.List.of("携带车辆", "100000210", "100000211", "调度携带", "出库携带")));
        carry.findViewById(R.id.fragment_bike_scan_delivery).performClick();
        assertEquals("ScanActivity", AppHarness.nextRoute(carry));

        // The continuous scan (bike lookup area) posts its numbers when left; the list opens the delivery.
        com.zenbeto.mango.core.event.EventHelper.INSTANCE.post(ConstantValues.ScanResult.INSTANCE.getEVENT_CONTINUOUS_SCAN(),
                new com.zenbeto.mango.core.event.bean.EventData().addExtra(ConstantValues.ScanResult.INSTANCE.getCONTINUOUS_SCAN_RESULT(),
                        "[\"100000211\",\"100000212\"]"));
        // The scan event opens the delivery screen from the carry screen, listing the two posted
        // numbers.
        Activity delivery = AppHarness.follow(carry);
        assertTrue(AppHarness.visibleTexts(delivery).containsAll(java.util.List.of("扫描车辆投放", "100000211", "100000212")));
        delivery.findViewById(R.id.activity_bike_delivery_tv_check).performClick();
        AppHarness.waitUntil("delivery dialog", () -> alert() != null && "投放车辆".equals(String.valueOf(
                ((TextView) alert().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText())));
        // Confirms the delivery dialog, and the screen finishes once the server accepts the
        // delivery.
        press(DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitUntil("delivered", delivery::isFinishing);
        JsonObject bag = AppHarness.server().find("operators", "tel", TEL).getAsJsonObject("stockBag");
        // After delivery the bag has no bikes left to put on, and its total is 1.
        assertEquals(0, bag.getAsJsonArray("shouldPutOn").size());
        assertEquals(1, bag.get("total").getAsInt());
        // The delivered bike's locate becomes 0. In the next test, where nothing is delivered, it
        // stays 3.
        assertEquals(0, bike("5f8130000000000000000b11").getAsJsonObject("stock").get("locate").getAsInt());
    }

    @Test
    public void bikesThatCannotBeDeliveredAreShownWithTheirReason() throws Exception {
        AppHarness.home(TEL);
        // The data_list query is a JSON array of three bike numbers, and the server finds some of
        // them unfit for delivery.
        Activity delivery = open("BikeDeliveryActivity?data_list=[\"100000211\",\"100000213\",\"100000299\"]");
        delivery.findViewById(R.id.activity_bike_delivery_tv_check).performClick();
        waitToast("列表中有不符合投放条件的车辆，请解决后重试");
        assertTrue(AppHarness.visibleTexts(delivery).containsAll(java.util.List.of("车辆租用中", "车辆不存在")));
        // The failed check ends the flow before any delivery request is sent.
        assertFalse(requested("POST operation/v3/order/stockReceipt/endPutOn"));
        // Removing the rows leaves the empty screen.
        for (int i = 0; i < 3; i++) {
            row(delivery, R.id.activity_bike_delivery_rv_main, 0).findViewById(R.id.item_bike_rl_root).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(delivery.findViewById(R.id.activity_bike_delivery_tv_empty).isShown());
        // Removing rows on the screen changes nothing on the server.
        assertEquals(3, bike("5f8130000000000000000b11").getAsJsonObject("stock").get("locate").getAsInt());
    }
}
