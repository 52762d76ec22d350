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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovel.android.smoothcam.activity.WelcomeActivity;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start under Robolectric (not a test: Surefire's name patterns skip it; RunApp runs it).
 * Runs GimbalApplication and the launcher activity, follows every screen it starts, prints each screen's
 * view tree (class, id name, text, bounds) and saves a PNG of it. -Dpress="step step ..." runs steps in order:
 * a view id name is pressed; "back" presses Back; "wait:MS" lets time pass (the looper's and real); "gimbal:CMD" feeds the gimbal
 * stand-in; "ID:N" taps row N of the list view ID; "item:ID:N" presses the N-th child of a list; "frames:N" feeds N camera frames; "drag:ID:X1,Y1:X2,Y2[:HOLD_MS]"
 * touches the view at (X1,Y1) (fractions of its size), holds, moves to (X2,Y2) and lets go. -Dgimbal=on advertises the gimbal stand-in, -Dcamera=on
 * installs the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    private final String dir = System.getProperty("screens", "target/screens");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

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
        stack.push(Robolectric.buildActivity(WelcomeActivity.class).setup());
        settle(3000);
        show("start");
        for (String step : System.getProperty("press", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            run(step);
            settle(500);
            show(step);
        }
    }

    private void run(String step) throws Exception {
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            for (long t = Long.parseLong(step.substring(5)); t > 0; t -= 100) {
                Thread.sleep(100);                           // real time passes too (the app's timers, threads)
                settle(0);
            }
        } else if (step.startsWith("gimbal:")) {
            GimbalStandIn.current().feed(step.substring(7).replace('_', ' '));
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
        } else {
            String[] item = step.split(":");                 // "ID:N" taps row N of the list #ID
            step = item[0];
            int id = top.getResources().getIdentifier(step, "id", top.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (v == null) v = top.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view #" + step + " on " + top.getClass().getSimpleName());
            if (item.length > 1) {
                int n = Integer.parseInt(item[1]);
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                System.out.println("-> tap row " + n + " of #" + step);
                list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                return;
            }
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
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("-> starts " + cls.getSimpleName());
                    stack.push(Robolectric.buildActivity(cls, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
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
        GimbalStandIn g = GimbalStandIn.current();
        if (g != null && g.isConnected()) System.out.println(String.format("  gimbal: %d commands, pitch %.1f yaw %.1f",
                g.received.size(), g.pitch, g.yaw));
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
