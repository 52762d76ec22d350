/*
 * Tests AbstractInitializer subclasses by replacing the thread's context class loader with one
 * that answers given creator class names with the stub creators here. Each stub returns a Delegate
 * tagged with the kind of creator that made it, so a test can tell which creator an initializer
 * reached. install swaps in the loader, and restore puts the original back after every test so the
 * swap does not carry over to later tests.
 */
package com.huawei.hms.mlsdk.mlvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.face.IRemoteFaceCreator;
import com.huawei.hms.ml.common.imgseg.IRemoteImageSegmentationCreator;
import com.huawei.hms.ml.common.label.IRemoteLabelCreator;
import com.huawei.hms.ml.common.object.IRemoteObjectCreator;
import com.huawei.hms.ml.common.ocr.IRemoteTextCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Each ML module initializer loads its module's creator and hands back the delegate it makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InitializerTest {

    /** A delegate that tells which creator method made it. */
    static final class Delegate extends Binder implements IInterface {
        /**
         * Tag compared by the tests after casting the returned IInterface back to Delegate.
         */
        final String madeBy;
        Delegate(String madeBy) { this.madeBy = madeBy; }
        /**
         * Delegate is itself a Binder, so it returns itself as its binder.
         */
        @Override public IBinder asBinder() { return this; }
        @Override public String toString() { return "delegate made by the " + madeBy + " creator"; }
    }

    public static class Face extends IRemoteFaceCreator.Stub {
        @Override public IInterface newRemoteFaceDetectorDelegate() { return new Delegate("face"); }
    }
    public static class ImgSeg extends IRemoteImageSegmentationCreator.Stub {
        @Override public IInterface newRemoteImageSegmentationDecoderDelegate() { return new Delegate("imgseg"); }
    }
    public static class Label extends IRemoteLabelCreator.Stub {
        @Override public IInterface newRemoteImageLabelerDelegate() { return new Delegate("label"); }
    }
    public static class Obj extends IRemoteObjectCreator.Stub {
        @Override public IInterface newRemoteObjectDecoderDelegate() { return new Delegate("object"); }
    }
    public static class Ocr extends IRemoteTextCreator.Stub {
        @Override public IInterface newRemoteTextRecognizerDelegate() { return new Delegate("ocr"); }
    }
    public static class BrokenFace extends IRemoteFaceCreator.Stub {
        /**
         * Throws on every call, to check that a creator failing with RemoteException yields null
         * from the initializer instead of an exception.
         */
        @Override public IInterface newRemoteFaceDetectorDelegate() throws RemoteException {
            throw new RemoteException("module died");
        }
    }

    /**
     * Taken when the test instance is created; JUnit makes a new instance for each test method, so
     * this is the loader as it was before that test.
     */
    private final ClassLoader original = Thread.currentThread().getContextClassLoader();

    /** Installs modules: the context class loader serves each creator class name with the given class. */
    private void install(Map<String, Class<?>> creators) {
        // The map is read on every loadClass call, so entries put into it after install take
        // effect without installing again; names not in the map go to the original loader as
        // parent.
        Thread.currentThread().setContextClassLoader(new ClassLoader(original) {
            @Override public Class<?> loadClass(String name) throws ClassNotFoundException {
                Class<?> c = creators.get(name);
                return c != null ? c : super.loadClass(name);
            }
        });
    }

    @After
    public void restore() {
        Thread.currentThread().setContextClassLoader(original);
    }

    @Test
    public void eachModuleAnswersWithTheDelegateItsCreatorMakes() {
        Map<String, Class<?>> modules = new HashMap<>();
        modules.put("com.huawei.hms.mlkit.face.FaceCreator", Face.class);
        modules.put("com.huawei.hms.mlkit.imgseg.Creator", ImgSeg.class);
        modules.put("com.huawei.hms.mlkit.label.LabelCreator", Label.class);
        modules.put("com.huawei.hms.mlkit.object.Creator", Obj.class);
        modules.put("com.huawei.hms.mlkit.ocr.Creator", Ocr.class);
        install(modules);

        // Each initializer is paired by index with the madeBy entry naming the creator whose
        // delegate it must return.
        AbstractInitializer[] initializers = {b.a(), c.a(), d.a(), e.a(), f.a()};
        String[] madeBy = {"face", "imgseg", "label", "object", "ocr"};
        for (int i = 0; i < initializers.length; i++) {
            IInterface delegate = initializers[i].getDynamicDelegate();
            assertEquals(madeBy[i], ((Delegate) delegate).madeBy);
            // A second call must return the very same delegate, not ask the creator again.
            assertSame("made once, then kept", delegate, initializers[i].getDynamicDelegate());
        }
    }

    @Test
    public void missingOrFailingModuleAnswersNullUntilItWorks() {
        b face = new b();
        // Before install, no creator class name resolves, so the first call must give null.
        assertNull("module not installed", face.getDynamicDelegate());

        Map<String, Class<?>> modules = new HashMap<>();
        modules.put("com.huawei.hms.mlkit.face.FaceCreator", BrokenFace.class);
        install(modules);
        assertNull("creator threw RemoteException", face.getDynamicDelegate());

        // The installed loader now serves the working creator; the earlier failure must not be
        // cached, so the next call reaches it and returns its delegate.
        modules.put("com.huawei.hms.mlkit.face.FaceCreator", Face.class);
        assertEquals("face", ((Delegate) face.getDynamicDelegate()).madeBy);
    }
}
