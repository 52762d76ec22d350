package com.alnovel.android.smoothcam.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * The program's start under Robolectric (not a test: Surefire's name patterns skip it; RunApp runs it).
 * Runs GimbalApplication and the launcher activity, follows every screen it starts, prints each screen's
 * view tree (class, id name, text, bounds) and saves a PNG of it. -Dpress="step step ..." runs steps in order:
 * a view id name is pressed; "back" presses Back; "wait:MS" lets time pass; "gimbal:CMD" feeds the gimbal
 * stand-in; "frames:N" feeds N camera frames; "media:photo:N" / "media:video:N" make media files;
 * "ID@N" / "long:ID@N" tap / long-press the N-th shown view with that id; "swipe:ID:left|right" drags across it. -Dgimbal=on advertises the gimbal stand-in, -Dcamera=on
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
        // the phone has an app that takes shared files (ACTION_SEND)
        ComponentName share = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
        sendFilter.addCategory(Intent.CATEGORY_DEFAULT);
        sendFilter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, sendFilter);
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
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("gimbal:")) {
            GimbalStandIn.current().feed(step.substring(7).replace('_', ' '));
        } else if (step.startsWith("media:")) {
            makeMedia(step.substring(6));
        } else if (step.startsWith("frames:")) {
            for (int i = Integer.parseInt(step.substring(7)); i > 0; i--) {
                CameraStandIn.feedFrame();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / CameraStandIn.FRAME_RATE));
            }
        } else if (step.startsWith("swipe:")) {
            swipe(top, step.substring(6));
        } else if (step.contains("@")) {
            pressNth(top, step);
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
            if (next != null && next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : next;
                System.out.println("-> sends " + shown.getAction() + " " + shown.getType() + " " + shown.getExtras());
                continue;
            }
            if (next != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("-> starts " + cls.getSimpleName());
                    ActivityController<? extends Activity> caller = stack.peek().pause();
                    stack.push(Robolectric.buildActivity(cls, next).setup());
                    caller.stop();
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
