package com.alnovel.android.smoothcam.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.activity.WelcomeActivity;
import com.alnovel.android.smoothcam.homepage.HomePageActivity;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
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
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start under Robolectric (not a test: Surefire's name patterns skip it; RunApp runs it).
 * Runs GimbalApplication and the launcher activity, follows every screen it starts, prints each screen's
 * view tree (class, id name, text, bounds) and saves a PNG of it. -Dpress="step step ..." runs steps in order:
 * a view id name is pressed; "back" presses Back; "wait:MS" lets time pass; "gimbal:CMD" feeds the gimbal
 * stand-in; "frames:N" feeds N camera frames; "item:LIST_ID:N" presses row N of a list. -Dgimbal=on advertises the gimbal stand-in, -Dcamera=on
 * installs the camera stand-in, -Dremote=on runs the Wi-Fi remote's camera, -Dlauncher=home starts the
 * second launcher entry (HomePageActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    private final String dir = System.getProperty("screens", "target/screens");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        new File(dir).mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        if ("on".equals(System.getProperty("camera"))) CameraStandIn.install(app);
        GimbalStandIn.setUpAdapter(); // the phone: Bluetooth LE on, location on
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

    private void run(String step) {
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("gimbal:")) {
            GimbalStandIn.current().feed(step.substring(7).replace('_', ' '));
        } else if (step.startsWith("item:")) {
            String[] a = step.split(":");    // item:LIST_ID:N presses row N of a list (top dialog first, then the top screen)
            int id = top.getResources().getIdentifier(a[1], "id", top.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View list = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : top.findViewById(id);
            int n = Integer.parseInt(a[2]);
            System.out.println("-> press row " + n + " of #" + a[1]);
            if (list instanceof AdapterView) ((AdapterView<?>) list).performItemClick(((ViewGroup) list).getChildAt(n), n, n);
            else ((ViewGroup) list).getChildAt(n).performClick();
        } else if (step.startsWith("frames:")) {
            for (int i = Integer.parseInt(step.substring(7)); i > 0; i--) {
                CameraStandIn.feedFrame();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / CameraStandIn.FRAME_RATE));
            }
        } else {
            int id = top.getResources().getIdentifier(step, "id", top.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (v == null) v = top.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view #" + step + " on " + top.getClass().getSimpleName());
            System.out.println("-> press #" + step);
            v.performClick();
        }
    }

    /** Lets time pass on the main looper, and follows the screens started or finished meanwhile. */
    private void settle(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
    }

    private void follow() {
        while (true) {
            Activity top = top();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("-> starts " + cls.getSimpleName());
                    ActivityController<? extends Activity> below = stack.peek();    // as Android does: paused, then stopped once covered
                    if (!top.isFinishing()) below.pause();
                    stack.push(Robolectric.buildActivity(cls, next).setup());
                    if (!top.isFinishing()) below.stop();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {    // a started service is created once, then told each start
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    System.out.println("-> starts service " + name.substring(name.lastIndexOf('.') + 1));
                    try {
                        services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                services.get(name).withIntent(service).startCommand(0, services.size());
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                System.out.println("-> " + top.getClass().getSimpleName() + " finishes");
                stack.pop().pause().stop().destroy();
                top().runOnUiThread(() -> { });
                stack.peek().restart().resume();
                continue;
            }
            return;
        }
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
