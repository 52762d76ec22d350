// Stand-in for the Huawei HMS ML SDK interface com.huawei.hms.ml.common.face.IRemoteFaceCreator
// (the HMS ML artifacts are not served here). Written from its caller in com.huawei.hms.mlsdk.mlvision.
package com.huawei.hms.ml.common.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Creator of a module's delegate, reached through its binder (an ML module's creator class is a Stub). */
public interface IRemoteFaceCreator extends IInterface {

    IInterface newRemoteFaceDetectorDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteFaceCreator {

        private static final String DESCRIPTOR = "com.huawei.hms.ml.common.face.IRemoteFaceCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The creator behind the binder, or null when the binder is null or carries no such creator. */
        public static IRemoteFaceCreator asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteFaceCreator ? (IRemoteFaceCreator) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
