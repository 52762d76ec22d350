/*
 * Singleton initializer for the OCR module: it supplies the creator class and module name strings,
 * and a(IBinder) wraps the binder as an IRemoteTextCreator and asks it for a new remote
 * text-recognizer delegate.
 */
package com.huawei.hms.mlsdk.mlvision;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.ml.common.ocr.IRemoteTextCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

public class f extends AbstractInitializer {

    f() {
    }

    /**
     * Holder class: the single instance is built on the first a() call, and Java class
     * initialization ensures it is created only once.
     */
    private static final class b {
        static f a = new f();
    }

    public static f a() {
        return f.b.a;
    }

    @Override
    public String getCreatorClass() {
        return "com.huawei.hms.mlkit.ocr.Creator";
    }

    protected String d() {
        return "huawei_module_mlkit_ocr";
    }

    protected IInterface a(IBinder iBinder) throws RemoteException {
        return IRemoteTextCreator.Stub.asInterface(iBinder).newRemoteTextRecognizerDelegate();
    }

    public void release() {
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }
}
