package com.melmera.android.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the melmera P2P SDK's supervisor service interface (an AIDL interface of the SDK,
 * absent from the tree), written from ServiceManager: the same core calls as the in-process
 * SDKInterface, made through a bound service. Only a service in this process is served.
 */
public interface ISupervisor extends IInterface {

    int checkIsCoreThread(String threadId) throws RemoteException;

    int setBattery(int battery) throws RemoteException;

    int setQuota(int maxSpace) throws RemoteException;

    int setNetWork(int netType) throws RemoteException;

    String getUrl(String url, String uuid, String args) throws RemoteException;

    abstract class Stub extends Binder implements ISupervisor {
        private static final String DESCRIPTOR = "com.melmera.android.sdk.service.ISupervisor";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The supervisor behind the binder, or null when it is not a supervisor of this process.
         */
        public static ISupervisor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISupervisor ? (ISupervisor) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
