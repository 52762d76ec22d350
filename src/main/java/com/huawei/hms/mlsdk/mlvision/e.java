/*
 * Singleton initializer for the object module: it supplies the creator class and module name
 * strings, and a(IBinder) wraps the binder as an IRemoteObjectCreator and asks it for a new remote
 * object decoder delegate.
 */
package com.huawei.hms.mlsdk.mlvision;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.object.IRemoteObjectCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class e extends AbstractInitializer {

    e() {
    }

    private static final class b {
        static final e a = new e();
    }

    public static e a() {
        return e.b.a;
    }

    @Override
    protected String getCreatorClass() {
        return "com.huawei.hms.mlkit.object.Creator";
    }

    @Override
    protected String d() {
        return "huawei_module_mlkit_object";
    }

    @Override
    protected IInterface a(IBinder iBinder) throws RemoteException {
        return IRemoteObjectCreator.Stub.asInterface(iBinder).newRemoteObjectDecoderDelegate();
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
