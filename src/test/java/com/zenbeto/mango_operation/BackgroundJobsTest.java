/*
 * Drives the app's background work under Robolectric and checks its effects: the first location
 * fix, the repeating alarm, MangoService's notification, the service's poll requests and position
 * records, the keep-alive receivers, push account binding, and the manual and photo viewers. A
 * test calls run with the intent the app itself sent, and run keeps each service's controller in
 * services. stopServices settles pending harness work, destroys those controllers in creation
 * order and clears the location property after every test. Server data is read through state,
 * which copies a collection while holding the lock on the server's state, so assertions work on a
 * snapshot.
 */
package com.zenbeto.mango_operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.zenbeto.mango.auth.helper.AccountHelper;
import com.zenbeto.mango.core.activity.PhotosViewerActivity;
import com.zenbeto.mango.core.activity.WebActivity;
import com.zenbeto.mango.core.application.Config;
import com.zenbeto.mango.core.event.EventHelper;
import com.zenbeto.mango_operation.app.Constant;
import com.zenbeto.mango_operation.activities.index.WelcomeActivity;
import com.zenbeto.mango_operation.app.location.LocationHelper;
import com.zenbeto.mango_operation.model.RegionModel;
import com.zenbeto.mango_operation.reciever.XGPushReceiver;
import com.zenbeto.mango_operation.services.GuardService;
import com.zenbeto.mango_operation.services.MangoService;
import com.zenbeto.mango_operation.services.XGPushService;
import com.zenbeto.mango_operation.widget.PhotoWallAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Background jobs: location start, MangoService (polls, notification, location
 * snapshots, socket.io upload), keep-alive services, push binding, and the photo and web viewers.
 * Under Robolectric startService only records the intent: a test creates the service from the
 * intent the app sent, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Operator id expected in the socket.io captures when the account with tel 13817000001 is
     * signed in and on duty.
     */
    private static final String DRIVER = "5f0000000000000000001701";
    /**
     * Controllers of every service created by run, in creation order. stopServices destroys them
     * all, and keepAliveServicesRestartWhatIsNotRunning removes index 1 itself.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void unbindAsAndroidDoes() {
        // Android calls no onServiceDisconnected on unbindService; Robolectric does unless told.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void stopServices() throws Exception {
        // Settles pending harness work before the services are destroyed, not after.
        AppHarness.settle();
        for (ServiceController<?> c : services) c.destroy();
        // Cleared so that a location set by one test does not carry into the next test's fix.
        System.clearProperty("standin.location");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and starts the service the app asked for with this intent, as the system does. */
    private <T extends Service> T run(Class<T> cls, Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1, as for a first start. The controller
        // is recorded so that stopServices can destroy it.
        ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    /** The first start intent the app sent for this service. */
    private static Intent sent(Class<? extends Service> cls) {
        // Only recorded starts are searched. If the app never started the class, Optional.get
        // throws NoSuchElementException and the test fails at this call.
        return shadowOf(app()).getAllStartedServices().stream()
                .filter(i -> cls.getName().equals(i.getComponent().getClassName())).findFirst().get();
    }

    /** MangoService from the intent App.onCreate sent. */
    private MangoService mangoService() {
        return run(MangoService.class, sent(MangoService.class));
    }

    private static List<String> startedServices() {
        // Short class names are relative to the package, such as .services.MangoService, which is
        // why the assertions compare against strings that start with a dot.
        return shadowOf(app()).getAllStartedServices().stream().map(i -> i.getComponent().getShortClassName()).collect(Collectors.toList());
    }

    private static JsonArray state(String collection) {
        // Copying happens while the server's state object is locked, and deepCopy hands back a
        // snapshot the caller can read after the lock is released.
        synchronized (AppHarness.server().state) {
            return AppHarness.server().list(collection).deepCopy();
        }
    }

    @Test
    public void theAppStartsLocationItsServiceAndTheFiveMinuteAlarm() throws Exception {
        // Set before the app idles, so the fix checked below carries exactly these coordinates.
        System.setProperty("standin.location", "30.2801,120.1602");
        AppHarness.server().reset();
        AppHarness.idle();
        AMapLocation fix = LocationHelper.INSTANCE.getLastKnowLocation();
        assertEquals(30.2801, fix.getLatitude(), 1e-9);
        assertEquals(120.1602, fix.getLongitude(), 1e-9);

        // The next scheduled alarm must be a wake-up alarm that repeats every 300000 ms, that is 5
        // × 60 × 1000.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent starts MangoService a second time, so the recorded
        // starts hold it twice: once from start-up and once from the alarm.
        alarm.operation.send();
        assertEquals(2, startedServices().stream().filter(".services.MangoService"::equals).count());

        // Creating the service from its start intent is what posts notification id 1 and starts
        // and binds the two partner services checked below.
        mangoService();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(1);
        assertEquals("芒果巡检端", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在运行中...", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_1", shown.getChannelId());
        assertTrue(startedServices().containsAll(List.of(".services.GuardService", ".services.XGPushService")));
        // Two connections, one to GuardService and one to XGPushService.
        assertEquals(2, shadowOf(app()).getBoundServiceConnections().size());

        // Nobody is signed in: the service's first fix records no snapshot.
        AppHarness.idle();
        assertEquals(0, AppHarness.requestCount("POST operation/v2/record/operatorCapture"));

        // A tap on the notification brings the app back; swiped away, it shows again.
        shown.contentIntent.send();
        AppHarness.idle();
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a single bit, because other flags may be set
        // alongside it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cancelling the notification and then sending its delete intent imitates a swipe.
        // Notification id 1 must be present again afterwards.
        nm.cancel(1);
        shown.deleteIntent.send();
        AppHarness.idle();
        assertEquals("芒果巡检端", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aSignedInOperatorsPositionIsRecordedAtMostOncePerMinute() throws Exception {
        // Signs in as the operator whose id the snapshot must carry.
        AppHarness.home("13800000001");
        System.setProperty("standin.location", "30.2850,120.1650");
        mangoService();
        // The snapshot reaches the server asynchronously, so the test polls the collection instead
        // of reading it once.
        AppHarness.waitUntil("a position snapshot", () -> state("operatorCaptures").size() == 1);
        JsonObject snap = state("operatorCaptures").get(0).getAsJsonObject();
        assertEquals("5f0000000000000000000001", snap.get("operator").getAsString());
        assertEquals(30.285, snap.get("lat").getAsDouble(), 1e-4);
        assertEquals(120.165, snap.get("lng").getAsDouble(), 1e-4);
        assertEquals("杭州市", snap.get("city").getAsString());

        // The next fix comes 7.5 s later, within the minute: no second snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Constant.INSTANCE.getINTERVAL_LOCATION_RECODE()));
        // A real sleep gives any request made off the main looper time to be sent before the count
        // is read.
        Thread.sleep(300);
        AppHarness.idle();
        // Still a single capture request: the second fix fell inside the minute.
        assertEquals(1, AppHarness.requestCount("POST operation/v2/record/operatorCapture"));
    }

    @Test
    public void theServicesPollsLoadAreasAndEachTickAsksOnlyWhatIsDue() throws Exception {
        AppHarness.home("13817000001");
        MangoService service = mangoService();
        // Waiting for the start-up snapshot first means the count of 2 checked after the tick
        // comes from exactly one extra snapshot.
        AppHarness.waitUntil("the start-up snapshot", () -> AppHarness.requestCount("POST operation/v2/record/operatorCapture") == 1);
        // After this event the test waits for regions and no-ride areas to load, and then for the
        // task and battery requests.
        EventHelper.INSTANCE.post(Constant.INSTANCE.getSTART_SERVICES_REQUEST());
        AppHarness.waitUntil("region fence and no-ride areas",
                () -> RegionModel.INSTANCE.getRegions().size() == 1 && RegionModel.INSTANCE.getCantRideRegions().size() == 1);
        assertEquals(120.10, RegionModel.INSTANCE.getRegions().get(0).getPath().getCoordinates().get(0).get(0).get(0), 1e-9);
        AppHarness.waitUntil("tasks and batteries", () -> AppHarness.requestCount("GET operation/v4/ebike/stock/taskList") == 1
                && AppHarness.requestCount("GET operation/v3/ebike/battery") == 1);

        // A timer tick: route net, cases and (on duty) the light snapshot are due; the rest were just asked.
        String[] asked = {"GET operation/v4/ebike/stock/taskList", "GET operation/v3/ebike/battery",
                "GET operation/v1/operation/region", "GET client/v1/operation/polygon/prohibitedArea"};
        // Cases may already have been polled, so the tick is checked against this earlier count
        // plus one.
        long cases = AppHarness.requestCount("GET operation/v3/cityTube/case");
        // Drives one tick directly through the service's handler, without waiting for the timer.
        service.getMHandler().sendEmptyMessage(1096);
        AppHarness.waitUntil("the due requests", () -> AppHarness.requestCount("GET operation/v3/operation/roadNet") == 1
                && AppHarness.requestCount("GET operation/v3/cityTube/case") == cases + 1
                && AppHarness.requestCount("POST operation/v2/record/operatorCapture") == 2);
        // Every request that was just asked still has a count of 1, so the tick repeated none of
        // them.
        for (String r : asked) assertEquals(r, 1, AppHarness.requestCount(r));
    }

    @Test
    public void aDriversPositionGoesToTheServerOverSocketIo() throws Exception {
        AppHarness.home("13817000001");
        // The position only goes to socket.io once the account is on duty and has inspection type
        // 6, so the service is created only after both hold.
        AppHarness.waitUntil("the driver's account", () -> AccountHelper.INSTANCE.isWorking()
                && AccountHelper.INSTANCE.getOperationAccount().getInspectionType() == 6);
        System.setProperty("standin.location", "30.29,120.17");
        mangoService();
        // The capture reaches the server over socket.io, so the test waits on the opCaptures
        // collection rather than on an HTTP request count.
        AppHarness.waitUntil("an opCapture on the operation namespace", () -> state("opCaptures").size() > 0);
        JsonObject capture = state("opCaptures").get(0).getAsJsonObject();
        assertEquals(DRIVER, capture.get("operator").getAsString());
        assertEquals(DRIVER, capture.get("userId").getAsString());
        // lngLat holds the longitude first and the latitude second, the reverse of the lat,lng
        // order in the property.
        assertEquals(120.17, capture.getAsJsonArray("lngLat").get(0).getAsDouble(), 1e-9);
        assertEquals(30.29, capture.getAsJsonArray("lngLat").get(1).getAsDouble(), 1e-9);
        assertEquals("Android", capture.getAsJsonObject("deviceInfo").get("plat").getAsString());
    }

    /** ActivityManager.getRunningServices as Android gives it: an ArrayList (ServiceUtil casts to one). */
    @Implements(ActivityManager.class)
    public static class RunningServicesAsAndroidGives extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            // Copies whatever list the base shadow returns into a new ArrayList, so that a cast to
            // ArrayList on the result succeeds.
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    /**
     * Delivers a broadcast to the receivers the app registered for it and returns the services they
     * start. Each start is recorded as it is made: the receiver re-targets one intent for all three
     * starts, which Android copies but Robolectric's own record would keep by reference.
     */
    private static List<String> broadcast(String action) {
        List<String> started = new ArrayList<>();
        // Given to onReceive as the receiver's context, so that each startService call is captured
        // with the component it has at that moment.
        ContextWrapper system = new ContextWrapper(app()) {
            @Override
            public ComponentName startService(Intent service) {
                started.add(service.getComponent().getShortClassName());
                // Returns the component as a successful start would, without starting anything.
                return service.getComponent();
            }
        };
        for (ShadowApplication.Wrapper r : shadowOf(app()).getRegisteredReceivers()) {
            // Only receivers whose filter matches the action are called, and each one gets a fresh
            // intent.
            if (r.intentFilter.matchAction(action)) r.broadcastReceiver.onReceive(system, new Intent(action));
        }
        return started;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RunningServicesAsAndroidGives.class)
    public void keepAliveServicesRestartWhatIsNotRunning() {
        Application app = app();
        mangoService();
        Intent guard = sent(GuardService.class);
        Intent push = sent(XGPushService.class);
        // Cleared so that the next assertion sees only the starts made by the two partner
        // services.
        shadowOf(app).clearStartedServices();
        run(GuardService.class, guard);
        run(XGPushService.class, push);
        // Each partner starts and binds MangoService (which had bound both of them).
        assertEquals(Set.of(".services.MangoService"), new HashSet<>(startedServices()));
        // Four connections: the two MangoService made, plus one from each partner back to
        // MangoService.
        assertEquals(4, shadowOf(app).getBoundServiceConnections().size());

        // The three services' receivers find nothing running and each starts all three.
        List<String> three = List.of(".services.MangoService", ".services.GuardService", ".services.XGPushService");
        // Three receivers each start the three services in this order, so the expected list has
        // nine entries.
        assertEquals(Stream.of(three, three, three).flatMap(List::stream).collect(Collectors.toList()), broadcast(Intent.ACTION_TIME_TICK));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MangoService.class);
        // MangoService is now reported as running, and the running-service list is returned
        // through the ArrayList shadow above.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>(List.of(running)));
        List<String> started = broadcast(Intent.ACTION_TIME_TICK);
        // Six starts, none of them of MangoService, the only service reported as running.
        assertEquals(6, started.size());
        assertFalse(started.contains(".services.MangoService"));
        // Another action of the push service's filter starts nothing.
        assertTrue(broadcast(Intent.ACTION_POWER_CONNECTED).isEmpty());

        // Destroys the GuardService controller, which is index 1 in creation order. The next line
        // checks that this teardown stops MangoService.
        services.remove(1).destroy();
        assertEquals(MangoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushIsBoundToTheSignedInAccountAndUnboundAtLogout() throws Exception {
        Application app = app();
        // The push service keeps an account bound across app starts: start from none.
        XGPushManager.delAccount(app, "", new XGIOperateCallback() {
            public void onSuccess(Object data, int flag) {
            }

            public void onFail(Object data, int errCode, String msg) {
            }
        });
        Activity index = AppHarness.home("13800000001");
        // Signing in alone binds no push account. Binding happens once the account tab is opened.
        assertNull(XGPushManager.getBoundAccount(app));
        AppHarness.openTab(index, "账户");
        AppHarness.waitUntil("the push account", () -> "5f0000000000000000000001".equals(XGPushManager.getBoundAccount(app)));

        // The intent names the app's package so that the lookup matches the receivers the app
        // declares for the push message action.
        Intent message = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        assertTrue(shadowOf(app).getReceiversForIntent(message).stream().anyMatch(r -> r instanceof XGPushReceiver));
        // A text message with a title, content and a JSON custom payload. No assertion follows; it
        // only has to be handled while the harness idles.
        XGPushManager.deliverTextMessage(app, "新案件", "西湖区有新的案件", "{\"caseId\":\"c1\"}");
        AppHarness.idle();

        index.findViewById(R.id.account_tv_logout).performClick();
        // Confirms the logout dialog, and the test then waits for the success toast.
        AppHarness.press(android.content.DialogInterface.BUTTON_POSITIVE);
        AppHarness.waitUntil("logout", () -> "登出成功".equals(AppHarness.toast()));
        // Logging out leaves no push account bound.
        assertNull(XGPushManager.getBoundAccount(app));
    }

    @Test
    public void theManualOpensInTheWebScreenAndPhotosInTheViewers() throws Exception {
        Activity index = AppHarness.home("13800000001");
        AppHarness.openTab(index, "账户");
        index.findViewById(R.id.account_lin_work_description).performClick();
        Activity web = AppHarness.follow(index);
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(AppHarness.visibleTexts(web).contains("使用说明"));
        WebView page = AppHarness.first(web.getWindow().getDecorView(), WebView.class);
        // The web screen loads the manual's URL held in Config.
        assertEquals(Config.巡检端使用说明, shadowOf(page).getLastLoadedUrl());

        String photo = AppHarness.server().baseUrl() + "files/find1.png";
        Activity viewer = AppHarness.open("PhotoViewerActivity?url=" + photo);
        assertTrue(AppHarness.visibleTexts(viewer).contains("图片"));

        // A case's photo wall (type 1, as the case detail screen shows it): a tap opens the pager.
        PhotoWallAdapter adapter = new PhotoWallAdapter(viewer, new ArrayList<>(List.of(photo, photo)), 3, 1);
        RecyclerView wall = new RecyclerView(viewer);
        wall.setLayoutManager(new GridLayoutManager(viewer, 4));
        wall.setAdapter(adapter);
        ((ViewGroup) viewer.findViewById(android.R.id.content)).addView(wall);
        // The wall was added by hand, so it needs an explicit measure and layout at 1080 × 1920.
        // Without a layout pass, findViewHolderForAdapterPosition returns null.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1920);
        wall.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDisPlayItemPhoto).performClick();
        Activity photos = AppHarness.launch(shadowOf(viewer).getNextStartedActivity());
        assertEquals(PhotosViewerActivity.class, photos.getClass());
        // The pager holds a single page even though the wall shows two photos.
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
