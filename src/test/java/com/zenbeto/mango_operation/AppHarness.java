package com.zenbeto.mango_operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbeto.mango_operation.app.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import mango.standin.StandInServer;

/**
 * Runs the app as a user would under Robolectric: starts the stand-in server, opens the launcher,
 * follows the screens the app opens (through their routes in the manifest) and reads what they show.
 */
public final class AppHarness {
    private static StandInServer server;

    private AppHarness() {
    }

    /** The stand-in server, started once on the port of standin.server.port (the app's mango.server). */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(Integer.getInteger("standin.server.port", 8090));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return server;
    }

    /** Runs what is queued on the main thread until cond holds (network answers arrive meanwhile). */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for: " + what + " " + situation());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What a timed-out wait saw: the server's last requests, the app's calls, the main thread's next task, the last toast. */
    private static String situation() {
        StringBuilder b = new StringBuilder("[");
        if (server != null) {
            synchronized (server.requests) {
                b.append("requests ").append(server.requests.subList(Math.max(0, server.requests.size() - 4), server.requests.size()));
            }
        }
        okhttp3.Dispatcher calls = calls();
        if (calls != null) b.append(", calls running ").append(calls.runningCallsCount()).append(" queued ").append(calls.queuedCallsCount());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = t.getValue();
            if (st.length > 0 && java.util.Arrays.toString(st).contains("sun.net.httpserver") && !"WAITING".equals(t.getKey().getState().name())) {
                b.append(", ").append(t.getKey().getName()).append(' ').append(t.getKey().getState()).append(" at ").append(st[0]);
            }
        }
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        return b.append(", main idle ").append(main.isIdle()).append(" next task ").append(main.getNextScheduledTaskTime())
                .append(", toast ").append(toast()).append("]").toString();
    }

    /** Grants the permissions the manifest asks for, as the user does at the first start. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /**
     * Starts the app from its launcher entry, with the stand-in server up and back at its seed data,
     * and the device's storage mounted (FileProvider forgets the storage roots of earlier tests:
     * each test has a folder of its own).
     */
    public static Activity startApp() throws Exception {
        freshProcess();
        server().reset();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("launcher activity", launch);
        return launch(launch);
    }

    /** Opens the activity an intent resolves to through the manifest, as the system would. */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity for " + intent, ri);
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        resumed.add(c);
        return c.get();
    }

    /** The screens on the foreground or below it that the harness opened and has not stopped. */
    private static final List<ActivityController<? extends Activity>> resumed = new ArrayList<>();

    /** Pauses and stops a screen another one covers, as the system does (a finished login screen stops its countdown). */
    private static void cover(Activity a) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(resumed)) {
            if (c.get() == a) {
                resumed.remove(c);
                c.pause().stop();
            }
        }
    }

    /** Waits for `from` to open another screen, then opens it (and `from` goes to the background). */
    public static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil("a screen opened from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Activity opened = launch(next[0]);
        cover(from);
        return opened;
    }

    /**
     * Ends a test: the screens still on the foreground are paused and stopped, the camera and the
     * location settings go back to their defaults, and the answers still in flight arrive while this
     * test's app runs (an answer or a tick after the test would reach the next one).
     */
    public static void settle() throws Exception {
        for (String k : new String[]{"standin.scan.image", "standin.location", "standin.location.accuracy", "standin.address", "standin.city", "standin.adcode"}) {
            System.clearProperty(k);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(resumed)) cover(c.get());
        answered();
    }

    /** Waits until the app's requests in flight are answered, and lets the answers in. */
    public static void answered() {
        okhttp3.Dispatcher calls = calls();
        if (calls != null) waitUntil("the requests in flight", () -> calls.runningCallsCount() == 0);
        idle();
    }

    /** The dispatcher of the app's HTTP client, or null before the app's first request. */
    static okhttp3.Dispatcher calls() {
        try {
            java.lang.reflect.Field f = com.zenbeto.mango.core.retrofit.MangoRetrofitHelper.class.getDeclaredField("mRetrofit");
            f.setAccessible(true);
            retrofit2.Retrofit retrofit = (retrofit2.Retrofit) f.get(com.zenbeto.mango.core.retrofit.MangoRetrofitHelper.INSTANCE);
            return retrofit == null ? null : ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a process start clears: the in-process event bus and location callbacks of earlier tests' screens. */
    private static void freshProcess() throws Exception {
        resumed.clear();
        java.lang.reflect.Field listeners = com.zenbeto.mango.core.event.EventHelper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.Collection<?>) listeners.get(null)).clear();
        for (String name : new String[]{"callbacks", "pausedKeys"}) {
            java.lang.reflect.Field f = com.zenbeto.mango_operation.app.location.LocationHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            Object kept = f.get(null);
            if (kept instanceof java.util.Map) ((java.util.Map<?, ?>) kept).clear();
            else ((java.util.Collection<?>) kept).clear();
        }
    }

    /** Opens the environment list with a long press on the welcome screen and picks the label. */
    public static Activity chooseEnvironment(Activity welcome, String label) throws Exception {
        welcome.findViewById(R.id.welcome_root).performLongClick();
        android.app.AlertDialog list = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("environment list", list);
        CharSequence[] items = shadowOf(list).getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(list).clickOnItem(i);
                return follow(welcome);
            }
        }
        throw new AssertionError("no environment " + label);
    }

    /** Starts the app, switches it to the local server (the stand-in) and taps the welcome screen. */
    public static Activity startOnLocalServer() throws Exception {
        Activity welcome = chooseEnvironment(startApp(), "6测试版本地服务器");
        welcome.findViewById(R.id.welcome_root).performClick();
        return welcome;
    }

    /** The route (activity name) of the next screen `from` opens, waiting for it; the screen is not opened. */
    public static String nextRoute(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("a screen opened from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getData() != null ? next[0].getData().getLastPathSegment() : next[0].getComponent().getShortClassName();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * Signs in on the login screen as a user does: types the phone number, asks for an SMS code,
     * reads it from the stand-in SMS gateway (the server) and types it. Returns the login screen.
     */
    public static Activity signIn(Activity login, String tel) {
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText(tel);
        login.findViewById(R.id.login_tv_code).performClick();
        waitUntil("an SMS code for " + tel, () -> codeFor(tel) != null);
        waitUntil("the code sent message", () -> "验证码已通过短信发送给您，10分钟内有效".equals(toast()));
        ((TextView) login.findViewById(R.id.login_edt_code)).setText(codeFor(tel));
        return login;
    }

    /** Starts the app on the stand-in server, signs in as the operator with this phone number and opens the home screen (its first answers in). */
    public static Activity home(String tel) throws Exception {
        Activity login = follow(startOnLocalServer());
        assertNotNull(login.findViewById(R.id.login_edt_tel));
        Activity index = follow(signIn(login, tel));
        waitUntil("the operator account", () -> server().requests.contains("GET operation/v2/account/operator"));
        answered();
        return index;
    }

    /** Taps the home screen's tab with this label (the tables' value, e.g. 任务, 账户). */
    public static void openTab(Activity index, String label) {
        ViewGroup tabs = index.findViewById(R.id.index_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (label.contentEquals(tab.getText())) {
                tab.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    private static String codeFor(String tel) {
        synchronized (server().state) {
            com.google.gson.JsonObject codes = server().state.getAsJsonObject("codes");
            return codes != null && codes.has(tel) ? codes.get(tel).getAsString() : null;
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a user sees on the activity's screen (and on a showing dialog), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText();
            if ((t == null || t.length() == 0) && v instanceof EditText && tv.getHint() != null) t = tv.getHint();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The address of the app's screens: a route is this followed by the screen's name and query. */
    public static final String ROUTE = "mango://com.zenbeto.mango_operation/";

    /** The intent of a route (screen name and query), as the app's links give it. */
    public static Intent route(String route) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ROUTE + route));
    }

    /** Opens the screen of a route (screen name and query) through the manifest. */
    public static Activity open(String route) throws Exception {
        return launch(route(route));
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the app has shown this toast (other toasts may follow it). */
    public static void waitToast(String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Whether the stand-in server has been sent this request ("METHOD path"). */
    public static boolean requested(String request) {
        synchronized (server().requests) {
            return server().requests.contains(request);
        }
    }

    /** How many times the stand-in server has been sent this request ("METHOD path"). */
    public static long requestCount(String request) {
        synchronized (server().requests) {
            return server().requests.stream().filter(request::equals).count();
        }
    }

    /** The visible view under v that shows this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first view of this type under v (v itself included), or null. */
    public static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Checks that the rows of the screen's list are as tall as their content (a row as tall as the list hides the next one). */
    public static void rowsWrap(Activity a) {
        android.support.v7.widget.RecyclerView list = first(a.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        waitUntil("the rows laid out", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int shown = row.getHeight();
            row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals("row " + i + " wraps its content", row.getMeasuredHeight(), shown);
        }
    }

    /** Taps the visible view under root showing this text, or the nearest parent of it that listens for taps. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    public static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    public static void clickText(Dialog d, String text) {
        assertNotNull("no dialog to tap " + text + " on", d);
        clickText(d.getWindow().getDecorView(), text);
    }

    /** The showing dialogs, the latest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(out);
        out.removeIf(d -> !d.isShowing());
        return out;
    }

    /** The alert dialog on top (WqDialog and list dialogs), or null. */
    public static AlertDialog alert() {
        for (Dialog d : dialogs()) {
            if (d instanceof AlertDialog) return (AlertDialog) d;
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog on top. */
    public static void press(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    /** Picks the item with this label from the latest showing list dialog that has it. */
    public static void pickItem(String label) {
        for (Dialog d : dialogs()) {
            ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
                    : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView() : null;
            if (list == null || list.getAdapter() == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no list item " + label);
    }

    /** The markers with this title on the map. */
    public static List<Marker> markers(AMap map, String title) {
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).collect(Collectors.toList());
    }

    /** Writes a QR code of the text to a PNG file and points the scanner stand-in at it. */
    public static void cameraSees(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        System.setProperty("standin.scan.image", f.getPath());
    }

    /** Picks 拍照 (the second item) in the photo chooser on top. */
    public static void pickCamera() {
        idle();
        ListView items = first(dialog().getWindow().getDecorView(), ListView.class);
        assertEquals("拍照", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        idle();
    }

    /**
     * Answers the camera the app started from this screen: writes a picture to the file the app
     * gave the camera (EXTRA_OUTPUT, in the app's cache folder), then returns RESULT_OK.
     */
    public static void answerCamera(Activity from) throws Exception {
        // Robolectric keeps every screen the app started for a result in one queue.
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("no camera started; toast: " + toast(), camera);
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("no file for the camera", out);
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.INSTANCE.getCACHE_PATH());
        dir.mkdirs();
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(picture, "jpg", new File(dir, out.getLastPathSegment()));
        shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** Picks 拍照 in the photo chooser on top and answers the camera. */
    public static void takePhoto(Activity from) throws Exception {
        pickCamera();
        answerCamera(from);
    }
}
