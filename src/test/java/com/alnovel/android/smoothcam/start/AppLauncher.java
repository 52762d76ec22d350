package com.alnovel.android.smoothcam.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.activity.WelcomeActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.homepage.HomePageActivity;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.FirmwareServer;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.alnovel.android.smoothcam.standin.RemoteCameraPeer;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start under Robolectric (not a test: Surefire's name patterns skip it; RunApp runs it).
 * Runs GimbalApplication and the launcher activity, follows every screen it starts, prints each screen's
 * view tree (class, id name, text, bounds; the camera's settings while it is open) and saves a PNG of it. -Dpress="step step ..." runs steps in order:
 * a view id name is pressed; "back" presses Back; "wait:MS" lets time pass; "gimbal:CMD" feeds the gimbal
 * stand-in; "frames:N" feeds N camera frames; "media:photo:N" / "media:video:N" make media files;
 * "ID@N" / "long:ID@N" tap / long-press the N-th shown view with that id; "swipe:ID:left|right" drags across it; "pinch:ID:out|in" spreads or closes two fingers on it. "landscape"/"portrait"
 * turns the phone (its accelerometer). -Dgimbal=on advertises the gimbal stand-in, -Dcamera=on
 * installs the camera stand-in; "ID:N" taps row N of the list view ID. Started services run; the phone is held upright.
 * Media steps: "video:S" makes an S-second video (with sound) in the app's media folder, as if shot (the
 * screen is left and come back to); "item:ID:N[:ID2]" presses the N-th child of a list (or the view ID2 in
 * it; a child that takes no taps passes the tap to its first descendant that does, e.g. a footer tile);
 * "drag:ID:X1,Y1:X2,Y2[:HOLD_MS]" touches the view at (X1,Y1) (fractions of its size), holds, moves
 * to (X2,Y2) and lets go; "text:ID:WORDS" types into a field (_ for spaces); "real:MS" lets real time
 * pass too (work on other threads, e.g. ffmpeg). "person" puts a person (a face) in front of the camera.
 * -Dremote=on runs the Wi-Fi remote's camera, -Dlauncher=home starts the second launcher entry
 * (HomePageActivity); "item:LIST_ID:N" presses row N of a list.
 * "text:WORDS" presses the row or view showing WORDS (_ for spaces); "revoke:NAME" takes a permission away
 * (android.permission.NAME); "permit:NAME,NAME|none" answers the pending system permission dialog (the named
 * granted, the rest denied); -Dftp=on serves generated firmware (FirmwareServer).
 * "capture:allow|deny" answers the system's screen-capture dialog; "app:PKG" installs another app (a launcher
 * entry; started, it is only named); "notifications:on|off" lets the app post notifications or not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    private final String dir = System.getProperty("screens", "target/screens");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.HashMap<>();

    @Test
    public void start() throws Exception {
        new File(dir).mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        if ("on".equals(System.getProperty("camera"))) CameraStandIn.install(app);
        GimbalStandIn.setUpAdapter(); // the phone: Bluetooth LE on, location on, held upright (rotation sensor)
        shadowOf(app.getSystemService(android.hardware.SensorManager.class)).addSensor(
                org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR));
        if ("on".equals(System.getProperty("ftp"))) ftp();
        // the phone has an app that takes shared files (ACTION_SEND)
        ComponentName share = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
        sendFilter.addCategory(Intent.CATEGORY_DEFAULT);
        sendFilter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, sendFilter);
        shadowOf(app.getSystemService(android.hardware.SensorManager.class)) // and an accelerometer
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        if ("on".equals(System.getProperty("gimbal"))) {
            new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        }
        if ("on".equals(System.getProperty("remote"))) remote(app);
        Class<? extends Activity> first = "home".equals(System.getProperty("launcher")) ? home(app) : WelcomeActivity.class;
        stack.push(Robolectric.buildActivity(first).setup());
        settle(3000);
        show("start");
        for (String step : System.getProperty("press", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            run(step);
            settle(500);
            show(step);
        }
    }

    /** -Dremote=on: the Wi-Fi remote's camera (RemoteCameraPeer) on loopback, the setting pointed at it, the phone on Wi-Fi. */
    private static void remote(Application app) throws Exception {
        System.setProperty("smoothcam.remote.host", InetAddress.getLoopbackAddress().getHostAddress());
        new RemoteCameraPeer();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * -Dlauncher=home: the second launcher entry, HomePageActivity. The storage path is set up as
     * WelcomeActivity does it (the saved path, else the system camera folder), since that screen is skipped.
     * The phone's storage has room and the app's cache holds 48 KB from an earlier use.
     */
    private static Class<? extends Activity> home(Application app) throws Exception {
        TextureMovieEncoder.default_path = PreferenceManager.getDefaultSharedPreferences(app)
                .getString(WelcomeActivity.DEFAULT_FILE_PATH, WelcomeActivity.system_path);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 4 << 20, 4 << 20); // 32 GB, 16 GB free
        Files.write(new File(app.getCacheDir(), "earlier-use.tmp").toPath(), new byte[48 * 1024]);      // cache of an earlier use
        return HomePageActivity.class;
    }


    /**
     * -Dftp=on: the firmware FTP server on loopback (the setting pointed at it) with a release for the
     * gimbal stand-in's product (MS70/0002) that is newer than its firmware (0.3.4.2) on every device.
     */
    private static void ftp() throws Exception {
        File root = java.nio.file.Files.createTempDirectory("ftp").toFile();
        FirmwareServer.start(root).publish("MS70", "0002", "v2", 3000, "0.3.5.0", "0.3.5.0", "0.3.5.0", "0.3.5.0", "0.3.5.1");
        System.out.println("-> firmware server on port " + System.getProperty("smoothcam.ftp.port") + ", files in " + root);
    }

    private void run(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("wait:")) {   // in real time too: the devices and servers run on their own threads
            for (long t = Long.parseLong(step.substring(5)); t > 0; t -= 10) {
                java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                follow();
            }
        } else if (step.startsWith("gimbal:")) {
            GimbalStandIn.current().feed(step.substring(7).replace('_', ' '));
        } else if (step.startsWith("item:")) {
            String[] a = step.split(":");    // item:LIST_ID:N presses row N of a list (top dialog first, then the top screen)
            int id = top.getResources().getIdentifier(a[1], "id", top.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View list = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : top.findViewById(id);
            int n = Integer.parseInt(a[2]);
            System.out.println("-> press row " + n + " of #" + a[1]);
            View row = ((ViewGroup) list).getChildAt(n);
            if (a.length > 3) row.findViewById(top.getResources().getIdentifier(a[3], "id", top.getPackageName())).performClick();
            else if (row.findViewById(top.getResources().getIdentifier("item_layout", "id", top.getPackageName())) != null)
                row.findViewById(top.getResources().getIdentifier("item_layout", "id", top.getPackageName())).performClick();
            else if (list instanceof AdapterView) ((AdapterView<?>) list).performItemClick(row, n, n);
            else tappable(row).performClick();
        } else if (step.startsWith("media:")) {
            makeMedia(step.substring(6));
        } else if (step.equals("person")) {     // someone steps in front of the phone's camera (a face)
            CameraStandIn.person = true;
        } else if (step.equals("landscape") || step.equals("portrait")) {
            android.hardware.SensorManager sm = top.getSystemService(android.hardware.SensorManager.class);
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{step.equals("landscape") ? 9.8f : 0, step.equals("landscape") ? 0 : 9.8f, 0}).build());
        } else if (step.startsWith("frames:")) {
            for (int i = Integer.parseInt(step.substring(7)); i > 0; i--) {
                CameraStandIn.feedFrame();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / CameraStandIn.FRAME_RATE));
                Thread.sleep(1000 / CameraStandIn.FRAME_RATE);
            }
        } else if (step.startsWith("item:") || step.startsWith("drag:")) {
            String[] p = step.split(":");
            View v = find(top, p[1]);
            if (p[0].equals("item")) {
                System.out.println("-> press #" + p[1] + " item " + p[2]);
                ((ViewGroup) v).getChildAt(Integer.parseInt(p[2])).performClick();
            } else {
                drag(v, p[2].split(","), p[3].split(","), p.length > 4 ? Long.parseLong(p[4]) : 100);
            }
        } else if (step.startsWith("swipe:")) {
            swipe(top, step.substring(6));
        } else if (step.startsWith("pinch:")) {
            pinch(find(top, step.split(":")[1]), step.endsWith(":out"));
        } else if (step.contains("@")) {
            pressNth(top, step);
        } else if (step.startsWith("text:") && step.split(":").length == 2) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View shown = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), step.substring(5).replace('_', ' ')) : null;
            pressText(shown != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), step.substring(5).replace('_', ' '));
        } else if (step.startsWith("revoke:")) {
            shadowOf(top.getApplication()).denyPermissions("android.permission." + step.substring(7));
        } else if (step.startsWith("permit:")) {
            permit(top, Arrays.asList(step.substring(7).split(",")));
        } else if (step.startsWith("capture:")) {
            ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
            boolean allow = step.equals("capture:allow");
            System.out.println("-> screen capture " + (allow ? "allowed" : "denied"));
            shadowOf(top).receiveResult(request.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    allow ? com.alnovel.android.smoothcam.standin.ScreenCaptureStandIn.allow() : null);
        } else if (step.startsWith("app:")) {
            ComponentName main = new ComponentName(step.substring(4), step.substring(4) + ".MainActivity");
            shadowOf(top.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(top.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } else if (step.startsWith("notifications:")) {
            shadowOf(top.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(step.endsWith(":on"));
        } else if (step.startsWith("real:")) {
            for (long t = Long.parseLong(step.substring(5)); t > 0; t -= 100) {
                Thread.sleep(100);
                settle(100);
            }
        } else if (step.startsWith("video:")) {
            makeVideo(Integer.parseInt(step.substring(6)));
        } else if (step.startsWith("drag:") || step.startsWith("text:")) {
            String[] p = step.split(":");
            View v = find(top, p[1]);
            if (p[0].equals("item")) {
                System.out.println("-> press #" + p[1] + " item " + p[2]);
                View item = ((ViewGroup) v).getChildAt(Integer.parseInt(p[2]));
                (p.length > 3 ? item.findViewById(top.getResources().getIdentifier(p[3], "id", top.getPackageName())) : item).performClick();
            } else if (p[0].equals("text")) {
                ((TextView) v).setText(p[2].replace('_', ' '));
            } else {
                drag(v, p[2].split(","), p[3].split(","), p.length > 4 ? Long.parseLong(p[4]) : 100);
            }
        } else {
            String[] item = step.split(":");                 // "ID:N" taps row N of the list #ID
            step = item[0];
            int id = top.getResources().getIdentifier(step, "id", top.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
            if (v == null) v = shown(top.getWindow().getDecorView(), id);
            if (v == null) throw new IllegalArgumentException("no view #" + step + " on " + top.getClass().getSimpleName());
            if (item.length > 1) {
                int n = Integer.parseInt(item[1]);
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                System.out.println("-> tap row " + n + " of #" + step);
                list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                return;
            }
            System.out.println("-> press #" + step);
            View row = v; // a tap reaches the nearest view that takes it: a clickable parent or a list row
            while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            } else if (row.hasOnClickListeners()) {
                row.performClick();
            } else {
                v.performClick();
            }
        }
    }

    /** The view a tap on v reaches: v when it takes taps, else its first descendant that does (e.g. a list's footer tile). */
    private static View tappable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i));
            if (found.hasOnClickListeners()) return found;
        }
        return v;
    }

    /** The first view with that id that is on screen (hidden views with the same id are skipped). */
    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the shown view with this text: its list row (AdapterView) or its nearest clickable ancestor. */
    private static void pressText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new IllegalArgumentException("no view shows \"" + text + "\"");
        System.out.println("-> press \"" + text + "\"");
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int n = list.getPositionForView(child);
                list.performItemClick(child, n, list.getItemIdAtPosition(n));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Answers the system permission dialog the screen opened: the named (short) permissions granted, the rest denied. */
    private static void permit(Activity top, List<String> granted) {
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        if (request == null) throw new IllegalStateException("no permission request on " + top.getClass().getSimpleName());
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean yes = granted.contains(names[i].substring(names[i].lastIndexOf('.') + 1));
            if (yes) shadowOf(top.getApplication()).grantPermissions(names[i]);
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("-> " + names[i] + (yes ? " granted" : " denied"));
        }
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * "[long:]ID@N": taps (or long-presses) the N-th (from 1) view with that id shown on the top screen, as a
     * finger would: the view itself or, when it takes no taps, the nearest enclosing view that does (a list row).
     */
    private void pressNth(Activity top, String step) {
        boolean lng = step.startsWith("long:");
        String name = step.substring(lng ? 5 : 0, step.indexOf('@'));
        int n = Integer.parseInt(step.substring(step.indexOf('@') + 1));
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(top.getWindow().getDecorView(), top.getResources().getIdentifier(name, "id", top.getPackageName()), found);
        if (found.size() < n) throw new IllegalArgumentException("no " + n + ". view #" + name + " shown on " + top.getClass().getSimpleName());
        View v = found.get(n - 1);
        while (!(lng ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) v = (View) v.getParent();
        System.out.println("-> " + (lng ? "long-press" : "press") + " #" + name + " no. " + n);
        if (lng) v.performLongClick(); else v.performClick();
    }

    /** "swipe:ID:left|right": a finger drags across three quarters of the shown view with that id. */
    private void swipe(Activity top, String what) {
        String[] parts = what.split(":");
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(top.getWindow().getDecorView(), top.getResources().getIdentifier(parts[0], "id", top.getPackageName()), found);
        if (found.isEmpty()) throw new IllegalArgumentException("no view #" + parts[0] + " shown on " + top.getClass().getSimpleName());
        View v = found.get(0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * ("left".equals(parts[1]) ? 0.875f : 0.125f);
        float step = v.getWidth() * 0.75f / 10 * ("left".equals(parts[1]) ? -1 : 1);
        long t = android.os.SystemClock.uptimeMillis();
        View root = top.getWindow().getDecorView();
        System.out.println("-> swipe #" + parts[0] + " " + parts[1]);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, from + 10 * step, y, 0));
    }

    /** "pinch:ID:out|in": two fingers on the middle of the view spread from 100 to 500 px apart (out) or close back. */
    private void pinch(View v, boolean out) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, d = out ? 50 : 250;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, cx, cy, d, 1));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, d, 2));
        for (int i = 1; i <= 20; i++) {
            d += out ? 10 : -10;
            v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, cx, cy, d, 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, d, 2));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, cx, cy, d, 1));
        System.out.println("-> pinch " + (out ? "out" : "in") + " on #" + v.getResources().getResourceEntryName(v.getId()));
    }

    /** n fingers at (cx - d, cy) and (cx + d, cy). */
    private static MotionEvent fingers(long down, int action, float cx, float cy, float d, int n) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - d : cx + d;
            coords[i].y = cy;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void collect(View v, int id, java.util.List<View> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /**
     * "media:photo:N" / "media:video:N": N pictures (Bitmap.compress) or 2 s clips (ffmpeg) in the app's media
     * folder, named as the app names its media (time_hash.ext), two minutes apart (videos at even minutes
     * before now, pictures at odd ones).
     */
    private void makeMedia(String what) throws Exception {
        boolean video = what.startsWith("video:");
        int n = Integer.parseInt(what.substring(what.indexOf(':') + 1));
        File folder = new File(com.ixnono.magicfilter.encoder.video.TextureMovieEncoder.default_path);
        folder.mkdirs();
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (int i = 0; i < n; i++) {
            long t = now - (2 * i + (video ? 0 : 1)) * 60_000L;
            File f = new File(folder, utils.sys.TimeUtil.getMediaTime(t) + "_"
                    + utils.string.MD5.getStringMD5(String.valueOf(t)).substring(0, 7) + (video ? ".mp4" : ".jpg"));
            if (video) {
                Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                        "testsrc=size=320x240:rate=15:duration=2", "-c:v", "libx264", "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start();
                if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + f);
            } else {
                Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                b.eraseColor(android.graphics.Color.HSVToColor(new float[]{i * 67 % 360, 0.7f, 0.9f}));
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            f.setLastModified(t);
            System.out.println("-> made " + f);
        }
    }

    /** Lets time pass on the main looper, and follows the screens started or finished meanwhile. */
    private void settle(long ms) throws Exception {
        long start = System.currentTimeMillis();
        for (long t = 0; t <= ms; t += 100) {
            // the looper's clock keeps pace with the real one, in which the devices answer
            Thread.sleep(Math.max(0, t - (System.currentTimeMillis() - start)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            android.hardware.SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager.class);
            android.hardware.Sensor rotation = sensors.getDefaultSensor(android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR);
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(rotation).setValues(new float[]{0.7071f, 0, 0}).setTimestamp(t).build(), rotation);
            follow();
        }
    }

    private void follow() throws Exception {
        while (true) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {   // started services run, as the system runs them
                try {
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    System.out.println("-> starts service " + cls.getSimpleName());
                    ServiceController<? extends Service> running = services.get(cls);
                    if (running == null) services.put(cls, running = Robolectric.buildService(cls, service).create());
                    running.withIntent(service).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            Activity top = top();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : next;
                System.out.println("-> sends " + shown.getAction() + " " + shown.getType() + " " + shown.getExtras());
                continue;
            }
            if (next != null) {
                if (!next.getComponent().getPackageName().equals(top.getPackageName())) {   // another app (or the system's)
                    System.out.println("-> opens " + next.getComponent().flattenToShortString());
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    if (backTo(cls, next)) continue;
                    System.out.println("-> starts " + cls.getSimpleName());
                    ActivityController<? extends Activity> lower = stack.peek();
                    lower.pause();
                    stack.push(Robolectric.buildActivity(cls, next).setup());
                    if (lower.get().isFinishing()) {
                        stack.remove(lower);
                        lower.stop().destroy();
                    } else {
                        lower.stop();
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                System.out.println("-> " + top.getClass().getSimpleName() + " finishes");
                stack.pop().pause().stop().destroy();
                returnResult(top);
                top().runOnUiThread(() -> { });
                stack.peek().restart().resume();
                continue;
            }
            return;
        }
    }

    /** Hands a finished screen's result to the screen (or fragment) that started it for one. */
    private void returnResult(Activity done) {
        try {
            shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity
        }
    }

    private View find(Activity top, String name) {
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) v = top.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view #" + name + " on " + top.getClass().getSimpleName());
        return v;
    }

    /** A finger on v: down at from, held, moved in steps to to, up (coordinates: fractions of v's size). */
    private void drag(View v, String[] from, String[] to, long holdMs) {
        float x0 = Float.parseFloat(from[0]) * v.getWidth(), y0 = Float.parseFloat(from[1]) * v.getHeight();
        float x1 = Float.parseFloat(to[0]) * v.getWidth(), y1 = Float.parseFloat(to[1]) * v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        System.out.println("-> drag on #" + v.getResources().getResourceEntryName(v.getId()));
    }

    /** A video as the camera would leave it: the app's name in the app's folder, a moving picture and a tone. */
    private void makeVideo(int seconds) throws Exception {
        String path = CameraConstants.getNewOutputMediaFile(CameraConstants.MODE_VIDEO);
        int n = new File(path).getParentFile().list().length;
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                (n % 2 == 0 ? "testsrc" : "smptebars") + "=size=320x240:rate=25", "-f", "lavfi", "-i",
                "sine=frequency=" + (300 + 100 * n), "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-c:a", "aac", path).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + path);
        System.out.println("-> made video " + path);
        stack.peek().pause().resume(); // the user comes back from the camera to the screen
    }

    /**
     * An intent to a screen already in the stack with CLEAR_TOP, or to a singleTask screen, closes the
     * screens above it; singleTask (or SINGLE_TOP) keeps it and hands it the intent (onNewIntent).
     */
    private boolean backTo(Class<? extends Activity> cls, Intent next) throws Exception {
        boolean singleTask = top().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean keep = singleTask || (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (!singleTask && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return false;
        boolean inStack = false;
        for (ActivityController<? extends Activity> c : stack) inStack |= c.get().getClass() == cls;
        if (!inStack) return false;
        while (top().getClass() != cls) {
            System.out.println("-> " + top().getClass().getSimpleName() + " finishes");
            stack.pop().pause().stop().destroy();
        }
        if (!keep) {
            stack.pop().pause().stop().destroy();
            return false;
        }
        System.out.println("-> back to " + cls.getSimpleName() + " (new intent)");
        stack.peek().newIntent(next).restart().resume();
        return true;
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void show(String step) throws Exception {
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : "") + " after " + step);
        View decor = top.getWindow().getDecorView();
        dump(decor, "  ");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: \"" + toast + "\"");
        for (android.app.Notification n : shadowOf(top.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            System.out.println("  notification: \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
        GimbalStandIn g = GimbalStandIn.current();
        if (g != null && g.isConnected()) System.out.println(String.format("  gimbal: %d commands, pitch %.1f yaw %.1f",
                g.received.size(), g.pitch, g.yaw));
        if (com.ixnono.magicfilter.camera.CameraEngine.isCameraOpened()) {
            android.hardware.Camera.Parameters p = com.ixnono.magicfilter.camera.CameraEngine.getParameters();
            System.out.println(String.format("  camera %d: zoom %d/%d, flash %s, white balance %s, exposure %d, AE/AWB lock %b/%b,"
                    + " focus %s %s, ISO %s, picture %s", com.ixnono.magicfilter.camera.CameraEngine.cameraID, p.getZoom(),
                    p.getMaxZoom(), p.getFlashMode(), p.getWhiteBalance(), p.getExposureCompensation(), p.getAutoExposureLock(),
                    p.getAutoWhiteBalanceLock(), p.getFocusMode(), p.get("focus-areas"), p.get("iso"), p.get("picture-size")));
        }
        save(decor, top.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            dump(dialog.getWindow().getDecorView(), "  ");
            save(dialog.getWindow().getDecorView(), "dialog");
        }
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked()) text += " (checked)";
        if (v instanceof android.widget.ProgressBar && !((android.widget.ProgressBar) v).isIndeterminate()) text += " (" + ((android.widget.ProgressBar) v).getProgress() + "%)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private void save(View v, String name) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}
