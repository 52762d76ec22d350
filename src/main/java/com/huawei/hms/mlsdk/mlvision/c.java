/*
 * Singleton initializer for the image-segmentation module: it supplies the creator class and
 * module name strings, and a(IBinder) wraps the binder as an IRemoteImageSegmentationCreator and
 * asks it for a new segmentation decoder delegate.
 */
package com.huawei.hms.mlsdk.mlvision;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.imgseg.IRemoteImageSegmentationCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class c extends AbstractInitializer {

    c() {
    }

    private static final class b {
        static c a = new c();
    }

    public static c a() {
        return c.b.a;
    }

    @Override
    protected String getCreatorClass() {
        return "com.huawei.hms.mlkit.imgseg.Creator";
    }

    @Override
    protected String d() {
        return "huawei_module_mlkit_imgseg";
    }

    @Override
    protected IInterface a(IBinder iBinder) throws RemoteException {
        return IRemoteImageSegmentationCreator.Stub.asInterface(iBinder).newRemoteImageSegmentationDecoderDelegate();
    }

    public void release() {
    }

    /**
     * Overrides only to make the inherited call synchronized on this singleton, so concurrent
     * callers obtain the delegate one at a time.
     */
    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }
}
