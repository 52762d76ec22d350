// Stand-in for the Huawei HMS ML SDK class com.huawei.hms.mlsdk.dynamic.AbstractInitializer
// (the HMS ML artifacts are not served here). Written from its subclasses in com.huawei.hms.mlsdk.mlvision.
package com.huawei.hms.mlsdk.dynamic;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

/**
 * Loads one ML dynamic module and hands out the delegate its creator makes. A subclass names the
 * module (d()), the creator class inside it (getCreatorClass()) and turns the creator's binder into
 * the delegate (a(IBinder)). Modules are bundled with the app: the creator class is looked up in the
 * thread's context class loader (the app's), else in this class's loader, and runs in this process.
 * The delegate is made once and kept; when the module or creator is missing or the creator fails,
 * getDynamicDelegate() answers null and tries again on the next call.
 */
public abstract class AbstractInitializer {

    private static final String TAG = "AbstractInitializer";

    private IInterface delegate;

    protected abstract String getCreatorClass();

    protected abstract String d();

    protected abstract IInterface a(IBinder iBinder) throws RemoteException;

    public synchronized IInterface getDynamicDelegate() {
        if (delegate != null) {
            return delegate;
        }
        IBinder creator = loadCreator();
        if (creator == null) {
            return null;
        }
        try {
            delegate = a(creator);
        } catch (RemoteException e) {
            Log.e(TAG, "module " + d() + ": creator " + getCreatorClass() + " failed to create a delegate", e);
            return null;
        }
        if (delegate == null) {
            Log.e(TAG, "module " + d() + ": creator " + getCreatorClass() + " created no delegate");
        }
        return delegate;
    }

    /** Instantiates the module's creator class; null when the module is not there or the class is no binder. */
    private IBinder loadCreator() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = AbstractInitializer.class.getClassLoader();
        }
        Object creator;
        try {
            creator = loader.loadClass(getCreatorClass()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.e(TAG, "module " + d() + " is not available: cannot load " + getCreatorClass(), e);
            return null;
        }
        if (!(creator instanceof IBinder)) {
            Log.e(TAG, "module " + d() + ": " + getCreatorClass() + " is not a binder");
            return null;
        }
        return (IBinder) creator;
    }
}
