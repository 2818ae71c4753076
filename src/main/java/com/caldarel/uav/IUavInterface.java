/*
 * Binder contract through which callers dispatch StatusMessages and register or unregister
 * ISydMavlinkPackageInterface listeners. The stub decodes code 1 as dispatch, with a 1/0 presence
 * flag ahead of the parcelled message, code 2 as removeListener and code 3 as addListener.
 * Listener binders are converted through MavlinkPackageStub.asInterface, so same-process listeners
 * arrive as their local objects and remote ones as proxies. It answers descriptor queries with the
 * interface name.
 */
package com.caldarel.uav;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.caldarel.uav.model.StatusMessage;

public interface IUavInterface extends IInterface {
    void dispatch(StatusMessage message);

    void removeListener(ISydMavlinkPackageInterface listener);

    void addListener(ISydMavlinkPackageInterface listener);

    abstract class UavInterfaceStub extends Binder implements IUavInterface {
        public UavInterfaceStub() {
            this.attachInterface(this, "com.caldarel.uav.IUavInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.caldarel.uav.IUavInterface");
                    StatusMessage message;
                    // A flag of 0 means the sender passed null, and no message body follows in the
                    // parcel.
                    if (0 != data.readInt()) {
                        message = StatusMessage.CREATOR.createFromParcel(data);
                    } else {
                        message = null;
                    }

                    this.dispatch(message);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.caldarel.uav.IUavInterface");
                    // A remote listener is wrapped in a new proxy on each call, so the object
                    // passed to addListener and the one later passed here are different proxies
                    // over the same binder. A null binder arrives as a null listener.
                    this.removeListener(ISydMavlinkPackageInterface.MavlinkPackageStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.caldarel.uav.IUavInterface");
                    this.addListener(ISydMavlinkPackageInterface.MavlinkPackageStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.caldarel.uav.IUavInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
