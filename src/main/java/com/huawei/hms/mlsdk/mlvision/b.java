/*
 * Singleton initializer for the face module: it supplies the creator class and module name
 * strings, and a(IBinder) wraps the binder as an IRemoteFaceCreator and asks it for a new remote
 * face-detector delegate.
 */
package com.huawei.hms.mlsdk.mlvision;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.face.IRemoteFaceCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class b extends AbstractInitializer {

    b() {
    }

    /**
     * Holder class: the single instance is built on the first a() call, and Java class
     * initialization ensures it is created only once.
     */
    private static final class b_2 {

        static final b a = new b();
    }

    public static b a() {
        return b.b_2.a;
    }

    public String getCreatorClass() {
        return "com.huawei.hms.mlkit.face.FaceCreator";
    }

    protected String d() {
        return "huawei_module_mlkit_face";
    }

    protected IInterface a(IBinder iBinder) throws RemoteException {
        return IRemoteFaceCreator.Stub.asInterface(iBinder).newRemoteFaceDetectorDelegate();
    }

    public void release() {
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }
}
