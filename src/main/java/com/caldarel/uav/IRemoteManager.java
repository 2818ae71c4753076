/*
 * Binder interface that hands out a service binder by name. The stub accepts code 1, reads the
 * name string, calls getService and writes the returned binder into the reply. It answers
 * descriptor queries with the interface name and leaves every other code to Binder.
 */
package com.caldarel.uav;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteManager extends IInterface {
    IBinder getService(String name);

    abstract class RemoteManagerStub extends Binder implements IRemoteManager {
        public RemoteManagerStub() {
            this.attachInterface(this, "com.caldarel.uav.IRemoteManager");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == IBinder.INTERFACE_TRANSACTION) {
                    reply.writeString("com.caldarel.uav.IRemoteManager");

                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                data.enforceInterface("com.caldarel.uav.IRemoteManager");

                IBinder _result = this.getService(data.readString());
                reply.writeNoException();
                // The binder object itself crosses the boundary, so the caller can transact with
                // the named service directly.
                reply.writeStrongBinder(_result);

                return true;
            }
        }
    }
}
