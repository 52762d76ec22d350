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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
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
 * a view id name is pressed; "back" presses Back; "wait:MS" lets time pass; "gimbal:CMD" feeds the gimbal
 * stand-in; "frames:N" feeds N camera frames; "ID:N" taps row N of the list #ID. -Dgimbal=on advertises the
 * gimbal stand-in, -Dcamera=on installs the camera stand-in. Started services are run; the phone is held upright.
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
        GimbalStandIn.setUpAdapter(); // the phone: Bluetooth LE on, location on, held upright (rotation sensor)
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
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

    private void run(String step) {
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("gimbal:")) {
            GimbalStandIn.current().feed(step.substring(7).replace('_', ' '));
        } else if (step.startsWith("frames:")) {
            for (int i = Integer.parseInt(step.substring(7)); i > 0; i--) {
                CameraStandIn.feedFrame();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / CameraStandIn.FRAME_RATE));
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
            SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
            Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotation).setValues(new float[]{0.7071f, 0, 0}).setTimestamp(t).build(), rotation);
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
                    if (!top.isFinishing()) stack.peek().pause().stop();   // covered by the new screen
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
