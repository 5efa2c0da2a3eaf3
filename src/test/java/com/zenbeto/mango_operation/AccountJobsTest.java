/*
 * Drives the operator app under Robolectric through its account flows and checks screens, toasts,
 * stored session values and the server's recorded requests and state. The flows are SMS sign-in,
 * name and ID verification, the no-permission screen, logout, the account page, update dialogs,
 * going off duty and returning to station. Each test starts from the launcher, which resets the
 * server to its seed data, and reaches the login or home screen through loginScreen, homeWith or
 * AppHarness.home. Server edits go through onServer or homeWith, which hold the state object's
 * lock, the same lock AppHarness takes when reading codes. After each test, quiet waits for
 * network traffic to stop so a late answer cannot reach the next test.
 */
package com.zenbeto.mango_operation;

import static com.zenbeto.mango_operation.AppHarness.text;
import static com.zenbeto.mango_operation.AppHarness.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenbeto.mango.auth.activities.ForbiddenActivity;
import com.zenbeto.mango.auth.activities.LoginActivity;
import com.zenbeto.mango.auth.activities.VerifyActivity;
import com.zenbeto.mango.auth.helper.AccountHelper;
import com.zenbeto.mango.auth.model.TokenModel;
import com.zenbeto.mango.core.application.Config;
import com.zenbeto.mango.core.application.MangoSP;
import com.zenbeto.mango_operation.activities.index.IndexActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: sign in, real-name verification, no permission, log out, account page, update check, duty, return to station. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Launches the app, switches it to the local server, taps the welcome screen and follows the
     * screen it opens, failing at once if that screen is not the login screen.
     */
    private static Activity loginScreen() throws Exception {
        Activity login = AppHarness.follow(AppHarness.startOnLocalServer());
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void signInWithAnSmsCodeOpensTheHomeScreen() throws Exception {
        // signIn only types the phone number, the requested SMS code and the code; no login button
        // is tapped, so the route appears only if the app submits the typed code by itself.
        Activity login = AppHarness.signIn(loginScreen(), "13800000001");
        // nextRoute reads the route of the started screen without launching it, so the test stays
        // on the login screen.
        assertEquals("IndexActivity", AppHarness.nextRoute(login));
        assertEquals("登录成功", AppHarness.toast());
        // The account id is the one seeded on the server for this phone number.
        assertEquals("5f0000000000000000000001", TokenModel.INSTANCE.getAccountId());
        assertTrue(TokenModel.INSTANCE.hasVerified());
    }

    @Test
    public void theLoginScreenChecksPhoneAndCodeBeforeAsking() throws Exception {
        Activity login = loginScreen();
        // Each of the three taps has to be refused locally, in this order: no phone number, a
        // seven-digit number, then a valid number with no code.
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请输入手机号", AppHarness.toast());
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("1380000");
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请填写正确的手机号", AppHarness.toast());
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("13800000001");
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("请输入验证码", AppHarness.toast());
        // No recorded request may contain account/verify, which shows that the checks above ran
        // before anything was sent.
        assertTrue(AppHarness.server().requests.stream().noneMatch(r -> r.contains("account/verify")));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersReason() throws Exception {
        Activity login = loginScreen();
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("13800000001");
        login.findViewById(R.id.login_tv_code).performClick();
        // The real code is never read here, so the typed "xxxx" cannot match it.
        AppHarness.waitUntil("code sent", () -> "验证码已通过短信发送给您，10分钟内有效".equals(AppHarness.toast()));
        ((TextView) login.findViewById(R.id.login_edt_code)).setText("xxxx");
        // Typing the code alone starts the check, so the wait covers the whole round trip to the
        // server.
        AppHarness.waitUntil("refusal", () -> ("登录失败，验证码错误或已失效").equals(AppHarness.toast()));
        // After a refusal the code field is emptied so the user can type a new code.
        assertEquals("", ((TextView) login.findViewById(R.id.login_edt_code)).getText().toString());
    }

    @Test
    public void anUnverifiedOperatorVerifiesWithNameAndIdNumber() throws Exception {
        // This number is seeded as not verified, so the login screen goes on to VerifyActivity
        // rather than the home screen.
        Activity login = AppHarness.signIn(loginScreen(), "13800000002");
        Activity verify = AppHarness.follow(login);
        assertEquals(VerifyActivity.class, verify.getClass());
        // With both fields empty the name is checked first.
        verify.findViewById(R.id.verify_tv_verify).performClick();
        assertEquals("请输入真实姓名", AppHarness.toast());
        ((TextView) verify.findViewById(R.id.verify_edt_name)).setText("王巡检");
        ((TextView) verify.findViewById(R.id.verify_edt_id)).setText("33010619900101123X");
        verify.findViewById(R.id.verify_tv_verify).performClick();
        assertEquals("IndexActivity", AppHarness.nextRoute(verify));
        assertEquals("认证通过", AppHarness.toast());
        // Reading the server's operator record proves the verification reached the server, and was
        // not only stored in the app.
        JsonObject op = AppHarness.server().find("operators", "tel", "13800000002");
        assertTrue(op.get("hasVerified").getAsBoolean());
        assertTrue(TokenModel.INSTANCE.hasVerified());
    }

    @Test
    public void anAccountWithoutOperatorRightsGetsTheNoPermissionScreenAndGoesHomeOnceGranted() throws Exception {
        // home() opens the home screen, and for an account without operator rights that screen
        // opens ForbiddenActivity, which follow launches.
        Activity forbidden = AppHarness.follow(AppHarness.home("13816000002"));
        assertEquals(ForbiddenActivity.class, forbidden.getClass());
        assertEquals("13816000002\n您无权进行此操作\n请联系系统管理员\n注册运营账户\n或提升权限！", text(forbidden, R.id.forbidden_tv_waring));
        // Rights are granted on the server while the screen shows, so the confirm tap must fetch
        // them again with PUT account/token before it can go home.
        onServer(st -> operator(st, "13816000002").addProperty("operator", true));
        forbidden.findViewById(R.id.forbidden_tv_confirm).performClick();
        Activity home = AppHarness.follow(forbidden);
        assertTrue("the home screen shows the account's tabs", ((ViewGroup) home.findViewById(R.id.index_tabs)).getChildCount() > 0);
        assertEquals("确认通过", AppHarness.toast());
        assertTrue(forbidden.isFinishing());
        assertTrue(AppHarness.server().requests.contains("PUT client/v1/account/token"));
    }

    @Test
    public void onTheNoPermissionScreenAnExpiredSessionFailsBothActionsWithTheReason() throws Exception {
        Activity forbidden = AppHarness.follow(AppHarness.home("13816000002"));
        // The stored token is replaced, so both following requests carry a token the server
        // refuses.
        MangoSP.INSTANCE.setString(Config.TOKEN, "expired");
        forbidden.findViewById(R.id.forbidden_tv_confirm).performClick();
        waitToast("确认失败，请先登录");
        forbidden.findViewById(R.id.forbidden_tv_logout).performClick();
        press(dialogWith(forbidden, "确定更换账号？"), "切换");
        waitToast("注销失败，请先登录");
        // After both failures the screen has neither finished nor started another screen.
        assertFalse(forbidden.isFinishing());
        assertNull(shadowOf(forbidden).getNextStartedActivity());
    }

    @Test
    public void switchingAccountOnTheNoPermissionScreenLogsOutToTheLoginScreen() throws Exception {
        Activity forbidden = AppHarness.follow(AppHarness.home("13816000002"));
        // A non-zero SMS time is stored so the check below shows that logout resets it to 0.
        MangoSP.INSTANCE.setLong(Config.SMS_TIME, System.currentTimeMillis());
        forbidden.findViewById(R.id.forbidden_tv_logout).performClick();
        press(dialogWith(forbidden, "确定更换账号？"), "切换");
        assertEquals("LoginActivity", AppHarness.nextRoute(forbidden));
        assertFalse(TokenModel.INSTANCE.hasLogin());
        assertEquals(0L, MangoSP.INSTANCE.getLong(Config.SMS_TIME));
        assertTrue(AppHarness.server().requests.contains("DELETE client/v1/account/token"));
    }

    @Test
    public void loggingOutFromTheAccountPageClearsTheSessionAndOpensLogin() throws Exception {
        Activity index = AppHarness.home("13816000001");
        // accountPage returns only once the seeded real name is shown, so the logout button exists
        // and is filled.
        accountPage(index, "赵巡检");
        assertEquals("切换账号", text(index, R.id.account_tv_logout));
        index.findViewById(R.id.account_tv_logout).performClick();
        press(dialogWith(index, "确定退出登录？"), "确定");
        assertEquals("LoginActivity", AppHarness.nextRoute(index));
        assertEquals("登出成功", AppHarness.toast());
        assertFalse(TokenModel.INSTANCE.hasLogin());
        // Logout clears the stored real name to an empty string.
        assertEquals("", AccountHelper.INSTANCE.getAccountRealName());
    }

    @Test
    public void aRefusedLogoutKeepsTheSessionAndShowsTheReason() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        // The token is broken only after the page has loaded, so only the logout request is
        // refused.
        MangoSP.INSTANCE.setString(Config.TOKEN, "expired");
        index.findViewById(R.id.account_tv_logout).performClick();
        press(dialogWith(index, "确定退出登录？"), "确定");
        waitToast("登出失败，请先登录");
        assertEquals("赵巡检", AccountHelper.INSTANCE.getAccountRealName());
    }

    @Test
    public void anUnverifiedOperatorCanSwitchAccountFromTheVerifyScreen() throws Exception {
        Activity verify = AppHarness.follow(AppHarness.signIn(loginScreen(), "13800000002"));
        // The id is spelled louout in the layout.
        verify.findViewById(R.id.verify_tv_louout).performClick();
        press(dialogWith(verify, "确定切换账号？"), "切换");
        assertEquals("LoginActivity", AppHarness.nextRoute(verify));
        assertFalse(TokenModel.INSTANCE.hasLogin());
    }

    @Test
    public void theAccountPageShowsTheOperatorFromTheServer() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        // The deductions line fills later than the name, so it is awaited before any field is
        // read.
        AppHarness.waitUntil("the deductions", () -> text(index, R.id.account_tv_money).length() > 0);
        assertEquals("V1.0.0", text(index, R.id.account_tv_version));
        assertEquals("13816000001", text(index, R.id.account_tv_tel));
        assertEquals("上班中", text(index, R.id.account_tv_working));
        assertEquals("未提交", text(index, R.id.account_tv_verify_driver));
        assertEquals("携带电池：2块", text(index, R.id.account_carry_battery));
        assertEquals("携带车辆：0辆", text(index, R.id.account_carry_vehicle));
        assertEquals("已认证", text(index, R.id.account_tv_verify));
        // Once the operator is verified, the verify row no longer takes taps.
        assertFalse(index.findViewById(R.id.account_lin_verify).isEnabled());
        assertEquals("待确认订单紧急任务车辆扣款：15.00", text(index, R.id.account_tv_money));
        assertEquals("未完成紧急任务车辆数：2", text(index, R.id.account_rider_task));
        assertEquals("找到难寻车奖励：3.00元", text(index, R.id.award_add));
    }

    @Test
    public void anOperatorWithoutTablesGetsTheAccountTabOnly() throws Exception {
        // An empty tables array on the server leaves the home screen with the account tab alone.
        Activity index = homeWith("13800000001", st -> operator(st, "13800000001").add("tables", new JsonArray()));
        android.view.ViewGroup tabs = index.findViewById(R.id.index_tabs);
        assertEquals(1, tabs.getChildCount());
        assertEquals("账户", ((TextView) tabs.getChildAt(0)).getText().toString());
        accountPage(index, "张巡检");
    }

    /**
     * Puts version code 2 (name 1.0.1) on the server as current, with its notes and package size,
     * and sets the mandatory version code; tests pass 1 for an update that can be ignored and 2
     * for one that cannot.
     */
    private static void newVersion(JsonObject state, int mandatoryCode) {
        JsonObject op = state.getAsJsonObject("config").getAsJsonObject("operation");
        JsonObject current = op.getAsJsonObject("current");
        current.addProperty("versionCode", 2);
        current.addProperty("versionName", "1.0.1");
        current.addProperty("updateMessage", "修复已知问题");
        current.addProperty("packageSize", "21M");
        op.getAsJsonObject("mandatory").addProperty("versionCode", mandatoryCode);
    }

    private static android.app.AlertDialog updateDialog() {
        // The update check runs after a network answer, so the framework AlertDialog is polled
        // until it exists and is showing.
        AppHarness.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhichCanBeIgnoredOrFollowed() throws Exception {
        Activity index = homeWith("13816000001", st -> newVersion(st, 1));
        android.app.AlertDialog update = updateDialog();
        assertEquals("发现新版本1.0.1", shadowOf(update).getTitle().toString());
        assertEquals("更新内容：\n修复已知问题\n安装包大小：21M", shadowOf(update).getMessage().toString());
        press(update, "忽略此版本");
        // Ignoring stores the offered version code, 2, as the ignored version.
        assertEquals(2L, MangoSP.INSTANCE.getLong(Config.UPDATE_IGNORE_CODE));
        accountPage(index, "赵巡检");
        // Reset drops the dismissed dialog, so updateDialog waits for the one the manual check
        // opens.
        ShadowAlertDialog.reset();
        index.findViewById(R.id.account_lin_work_check_update).performClick();
        // A manual check shows the dialog even though version 2 is ignored; this button copies the
        // download address and shows a toast.
        press(updateDialog(), "手动更新");
        assertEquals("已复制", AppHarness.toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Config.DOWNLOAD_URL_OPERATION, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Following the update clears the ignored version back to 0.
        assertEquals(0L, MangoSP.INSTANCE.getLong(Config.UPDATE_IGNORE_CODE));
    }

    @Test
    public void aMandatoryUpdateCannotBeIgnoredAndAnUpToDateManualCheckSaysSo() throws Exception {
        Activity index = homeWith("13816000001", st -> newVersion(st, 2));
        android.app.AlertDialog update = updateDialog();
        // A mandatory update has no usable negative button: it is missing or not visible, and the
        // dialog cannot be cancelled.
        assertTrue(update.getButton(DialogInterface.BUTTON_NEGATIVE) == null || update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        assertFalse(shadowOf(update).isCancelable());
        // Without a button to leave by, the dialog is closed directly so the account tab can be
        // reached.
        update.dismiss();
        // Setting the current version back to code 1 leaves nothing newer, so the manual check
        // reports that the app is up to date.
        onServer(st -> st.getAsJsonObject("config").getAsJsonObject("operation").getAsJsonObject("current").addProperty("versionCode", 1));
        accountPage(index, "赵巡检");
        index.findViewById(R.id.account_lin_work_check_update).performClick();
        waitToast("已是最新版");
    }

    @Test
    public void goingOffDutyAsksThenTheServerSetsTheOperatorOffDuty() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        // The duty row takes taps only while the operator is on duty, as the check after going off
        // duty shows.
        assertTrue(index.findViewById(R.id.account_tv_working).isEnabled());
        index.findViewById(R.id.account_tv_working).performClick();
        press(dialogWith(index, "确定下班？"), "下班");
        waitToast("下班成功");
        assertEquals("下班中", text(index, R.id.account_tv_working));
        assertFalse(index.findViewById(R.id.account_tv_working).isEnabled());
        onServer(st -> assertFalse(operator(st, "13816000001").get("isWorking").getAsBoolean()));
    }

    @Test
    public void offDutyIsRefusedWhileCarryingBikesAndShowsTheServersReason() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        // One carried vehicle on the server makes the off-duty request refused, and the dialog
        // shows the server's reason.
        onServer(st -> operator(st, "13816000001").getAsJsonObject("stockBag").addProperty("total", 1));
        index.findViewById(R.id.account_tv_working).performClick();
        Dialog refused = dialogWith(index, "您有携带的车辆，请入库后再下班。如携带的车辆都已经入库或投放，请联系线上运营处理。");
        assertTrue(AppHarness.visibleTexts(index).contains("无法下班"));
        refused.dismiss();
        onServer(st -> {
            // No PUT of the operator was recorded, so the refusal happened without changing the
            // operator.
            assertFalse(AppHarness.server().requests.contains("PUT operation/v2/account/operator"));
            operator(st, "13816000001").getAsJsonObject("stockBag").addProperty("total", 0);
            // The server now has the operator off duty already, so the second attempt gets the
            // already-off-duty toast instead of success.
            operator(st, "13816000001").addProperty("isWorking", false);
        });
        index.findViewById(R.id.account_tv_working).performClick();
        press(dialogWith(index, "确定下班？"), "下班");
        waitToast("当前已是下班状态");
    }

    @Test
    public void aRidingInspectorSeesUnfinishedUrgentBikesBeforeGoingOffDuty() throws Exception {
        // This operator is a riding inspector, whose account page hides the return-to-station
        // button.
        Activity index = AppHarness.home("13816000003");
        accountPage(index, "孙骑行");
        assertEquals(View.GONE, index.findViewById(R.id.account_tv_back_factory).getVisibility());
        index.findViewById(R.id.account_tv_working).performClick();
        // Before going off duty the confirm dialog shows the count of unfinished urgent bikes, 1
        // in the seed data.
        Dialog d = dialogWith(index, "未完成紧急任务车辆数：1");
        assertTrue(AppHarness.visibleTexts(index).contains("下班后，将会清理所有任务，确认下班吗?"));
        press(d, "下班");
        waitToast("下班成功");
        onServer(st -> assertFalse(operator(st, "13816000003").get("isWorking").getAsBoolean()));
    }

    @Test
    public void returningToStationWarnsOfUnfinishedUrgentBikesAndClosesThem() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        index.findViewById(R.id.account_tv_back_factory).performClick();
        Dialog d = dialogWith(index, "未完成紧急任务车辆数：1");
        assertTrue(AppHarness.visibleTexts(index).contains("回仓后，会对未完成的紧急任务车辆扣款,并清除所有任务，确认回仓吗?"));
        press(d, "回仓");
        waitToast("回仓成功");
        // Returning to station stamps backToStationAt and marks every urgent task whose operator
        // id equals this operator's seeded id as finished.
        onServer(st -> {
            assertTrue(operator(st, "13816000001").has("backToStationAt"));
            for (com.google.gson.JsonElement t : st.getAsJsonArray("urgentTasks")) {
                if ("5f1600000000000000000001".equals(t.getAsJsonObject().get("operator").getAsString())) {
                    assertTrue(t.getAsJsonObject().get("finished").getAsBoolean());
                }
            }
        });
    }

    @Test
    public void returningToStationWithoutUrgentBikesAndAfterGoingOffDuty() throws Exception {
        Activity index = AppHarness.home("13816000001");
        accountPage(index, "赵巡检");
        // With all urgent tasks finished, the dialog shows the plain confirmation and a count of
        // 0.
        onServer(st -> st.getAsJsonArray("urgentTasks").forEach(t -> t.getAsJsonObject().addProperty("finished", true)));
        index.findViewById(R.id.account_tv_back_factory).performClick();
        Dialog d = dialogWith(index, "回仓后，将清除所有任务，确认回仓吗？");
        assertTrue(AppHarness.visibleTexts(index).contains("未完成紧急任务车辆数：0"));
        // The operator goes off duty between the dialog and the tap, so the server refuses the
        // return.
        onServer(st -> operator(st, "13816000001").addProperty("isWorking", false));
        press(d, "回仓");
        waitToast("下班状态无法回仓");
    }

    // ---- helpers (also used by WorkJobsTest) ----

    /** Lets the answers still on their way arrive while this test's screens exist, so none lands in the next test. */
    @After
    public void quiet() throws Exception {
        // settle pauses and stops the screens still open, clears scanner and location properties
        // and waits for running calls.
        AppHarness.settle();
        // Single-element arrays let the lambda update the last count and when it changed.
        int[] seen = {-1};
        long[] since = {System.currentTimeMillis()};
        AppHarness.waitUntil("the network to be quiet", () -> {
            int n;
            // The request list is read under its own lock, the one AppHarness.requested also
            // takes.
            synchronized (AppHarness.server().requests) {
                n = AppHarness.server().requests.size();
            }
            // A new count restarts the quiet window; with counts 3, 3, 3 over 510 ms the wait
            // ends, but a fourth request at 400 ms starts 500 ms again.
            if (n != seen[0]) {
                seen[0] = n;
                since[0] = System.currentTimeMillis();
            }
            // The quiet period has to pass within waitUntil's 15-second limit, or the wait fails.
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** Starts the app on the stand-in server, lets change edit the server state, signs in as tel and opens the home screen. */
    static Activity homeWith(String tel, Consumer<JsonObject> change) throws Exception {
        // loginScreen resets the server, so change has to run after it or its edit would be wiped.
        Activity login = loginScreen();
        synchronized (AppHarness.server().state) {
            change.accept(AppHarness.server().state);
        }
        Activity index = AppHarness.follow(AppHarness.signIn(login, tel));
        // Unlike home(), this does not wait for answers in flight, only for the operator request
        // to have been sent.
        AppHarness.waitUntil("the operator account", () -> AppHarness.server().requests.contains("GET operation/v2/account/operator"));
        return index;
    }

    /** The operator with this phone number in a server state. */
    static JsonObject operator(JsonObject state, String tel) {
        // Returns the first operator whose tel matches, and throws AssertionError, failing the
        // test, when there is none.
        for (com.google.gson.JsonElement e : state.getAsJsonArray("operators")) {
            if (tel.equals(e.getAsJsonObject().get("tel").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no operator " + tel);
    }

    /** Changes the server state while the app runs. */
    static void onServer(Consumer<JsonObject> change) {
        synchronized (AppHarness.server().state) {
            change.accept(AppHarness.server().state);
        }
    }

    /** Opens the account tab and waits for the account to be shown. */
    static void accountPage(Activity index, String name) {
        AppHarness.openTab(index, "账户");
        // The page counts as shown once the name field equals the expected real name.
        AppHarness.waitUntil("the account page of " + name, () -> name.equals(text(index, R.id.account_tv_name)));
    }

    /** Waits for a dialog whose texts contain `what` and returns it. */
    static Dialog dialogWith(Activity a, String what) {
        // visibleTexts also covers the activity's own views, so the text may match on the screen
        // below while some dialog is showing.
        AppHarness.waitUntil("a dialog with " + what, () -> AppHarness.dialog() != null && AppHarness.visibleTexts(a).contains(what));
        return AppHarness.dialog();
    }

    /** Taps a button of an AlertDialog (either kind) by its text. */
    static void press(Dialog d, String label) {
        // Buttons are tried as positive, negative, then neutral, and the first visible one whose
        // label matches is tapped.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // Only the support and framework AlertDialog kinds are handled; any other Dialog fails
            // with ClassCastException.
            TextView b = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                    : ((android.app.AlertDialog) d).getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
                b.performClick();
                // Idling runs the click's queued work, such as dismissing the dialog, before the
                // caller continues.
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Picks an item of a list dialog (support AlertDialog with setItems) by its text. */
    static void pick(Dialog d, String item) {
        // Only a support AlertDialog is accepted here, unlike AppHarness.pickItem, which takes
        // either kind.
        ListView list = ((android.support.v7.app.AlertDialog) d).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into text, so a null item is compared as "null".
            if (item.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view comes from the adapter, so item listeners get a real view instead
                // of null.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHarness.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}
