/*
 * Stand-in of the hidden platform interface android.content.pm.IPackageInstallObserver (the AIDL
 * callback PackageManager.installPackage reported to), which the public android-all jar does not
 * hold. It gives installapksilence/InstallHelper the type to compile against; it installs nothing.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike the AIDL-generated platform Stub, this one has no onTransact or asInterface, so
     * binder calls from other processes never reach packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
