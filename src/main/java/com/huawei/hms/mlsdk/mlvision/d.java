/*
 * Singleton initializer for the image-label module: it supplies the creator class and module name
 * strings, and a(IBinder) wraps the binder as an IRemoteLabelCreator and asks it for a new remote
 * image-labeler delegate.
 */
package com.huawei.hms.mlsdk.mlvision;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.label.IRemoteLabelCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class d extends AbstractInitializer {

    d() {
    }

    /**
     * Holder class: together with the package-private constructor, it means outside code reaches
     * the one instance only through a(), which creates it on first use.
     */
    private static final class b {
        static final d a = new d();
    }

    public static d a() {
        return d.b.a;
    }

    public String getCreatorClass() {
        return "com.huawei.hms.mlkit.label.LabelCreator";
    }

    protected String d() {
        return "huawei_module_mlkit_label";
    }

    protected IInterface a(IBinder iBinder) throws RemoteException {
        return IRemoteLabelCreator.Stub.asInterface(iBinder).newRemoteImageLabelerDelegate();
    }

    public void release() {
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }
}
