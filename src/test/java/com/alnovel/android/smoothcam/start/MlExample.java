/*
 * Runs a Robolectric test from a main method and prints what five ML SDK initializers return from
 * getDynamicDelegate. The first query runs with the thread's normal context class loader. The
 * loader is then replaced by one that maps five creator class names to test classes, and each
 * initializer is queried in turn. The original loader is put back at the end.
 */
package com.alnovel.android.smoothcam.start;

import android.app.Application;
import android.os.IInterface;

import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;
import com.huawei.hms.mlsdk.mlvision.InitializerTest;
import com.huawei.hms.mlsdk.mlvision.b;
import com.huawei.hms.mlsdk.mlvision.c;
import com.huawei.hms.mlsdk.mlvision.d;
import com.huawei.hms.mlsdk.mlvision.e;
import com.huawei.hms.mlsdk.mlvision.f;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the HMS ML SDK host's part for the ML module initializers: mvn -q test-compile exec:exec@ml-example.
 * Asks the face module before any module is installed, then installs a creator for each of the five modules
 * where AbstractInitializer looks (the context class loader), asks each initializer and prints the answers.
 */
public class MlExample {
    public static void main(String[] args) {
        // JUnitCore runs Host under its own RunWith runner, and the process exits 0 only when
        // every test passed.
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Host {
        @Test
        public void askEachModule() {
            // This runs before the loader swap, so no creator name is mapped yet, and whatever the
            // query returns in that case is printed.
            System.out.println("face module, not installed: " + b.a().getDynamicDelegate());
            // LinkedHashMap keeps insertion order, which the loop depends on: the i-th key becomes
            // the label of the i-th initializer.
            Map<String, Class<?>> modules = new LinkedHashMap<>();
            modules.put("com.huawei.hms.mlkit.face.FaceCreator", InitializerTest.Face.class);
            modules.put("com.huawei.hms.mlkit.imgseg.Creator", InitializerTest.ImgSeg.class);
            modules.put("com.huawei.hms.mlkit.label.LabelCreator", InitializerTest.Label.class);
            modules.put("com.huawei.hms.mlkit.object.Creator", InitializerTest.Obj.class);
            modules.put("com.huawei.hms.mlkit.ocr.Creator", InitializerTest.Ocr.class);
            ClassLoader app = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(new ClassLoader(app) {
                // Only the five mapped names are answered here; any other name goes through normal
                // parent delegation, so Android and library classes still load.
                @Override public Class<?> loadClass(String name) throws ClassNotFoundException {
                    Class<?> creator = modules.get(name);
                    return creator != null ? creator : super.loadClass(name);
                }
            });
            // These are matched to the map's keys only by position, so reordering either list
            // mislabels the printed output.
            AbstractInitializer[] initializers = {b.a(), c.a(), d.a(), e.a(), f.a()};
            String[] creators = modules.keySet().toArray(new String[0]);
            for (int i = 0; i < initializers.length; i++) {
                IInterface delegate = initializers[i].getDynamicDelegate();
                System.out.println(initializers[i].getClass().getName() + " (" + creators[i] + "): " + delegate);
            }
            // Putting the saved loader back keeps later code on this thread from resolving the
            // test creators.
            Thread.currentThread().setContextClassLoader(app);
        }
    }
}
