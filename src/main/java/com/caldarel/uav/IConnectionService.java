/*
 * Declares a Binder interface for a connection service and an abstract stub that receives its
 * calls. onTransact maps code 1 to setState with an int read from the parcel, code 2 to
 * disconnect, and code 3 to isConnected.
 */
package com.caldarel.uav;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionService extends IInterface {
    void disconnect();

    void setState(int state);

    boolean isConnected();

    abstract class ConnectionServiceStub extends Binder implements IConnectionService {
        public ConnectionServiceStub() {
            this.attachInterface(this, "com.caldarel.uav.IConnectionService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 3:
                    // Rejects the parcel unless its leading interface token matches this
                    // descriptor.
                    data.enforceInterface("com.caldarel.uav.IConnectionService");

                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    // The boolean crosses the binder as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);

                    return true;
                case 2:
                    data.enforceInterface("com.caldarel.uav.IConnectionService");

                    this.disconnect();

                    // Writes nothing to the reply, not even the no-exception marker that case 3
                    // writes.
                    return true;
                case 1:
                    data.enforceInterface("com.caldarel.uav.IConnectionService");

                    this.setState(data.readInt());

                    return true;
                // Answers descriptor queries with the interface name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.caldarel.uav.IConnectionService");

                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
