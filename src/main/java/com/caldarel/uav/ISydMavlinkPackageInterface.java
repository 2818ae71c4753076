/*
 * Binder contract for pushing a StatusMessage to a listener. asInterface returns the local object
 * when the binder was attached in this process and otherwise wraps it in a proxy. The proxy writes
 * the interface token, a 1/0 presence flag and the parcelled message, then transacts with code 1.
 * The stub reads them back in the same order and calls send. When transact returns false and a
 * default implementation is set, the proxy hands the call to that implementation.
 */
package com.caldarel.uav;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.caldarel.uav.model.StatusMessage;

public interface ISydMavlinkPackageInterface extends IInterface {
    void send(StatusMessage message) throws RemoteException;

    /**
     * Codes: 1 send.
     */
    abstract class MavlinkPackageStub extends Binder implements ISydMavlinkPackageInterface {
        public MavlinkPackageStub() {
            this.attachInterface(this, "com.caldarel.uav.ISydMavlinkPackageInterface");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 1 is decoded here, and every other code goes to Binder's own handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.caldarel.uav.ISydMavlinkPackageInterface");
            // Matches the 1/0 presence flag written by the proxy's send.
            this.send(0 != data.readInt() ? StatusMessage.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        /**
         * Returns the proxies' shared static fallback, which is null until something assigns it.
         */
        public static ISydMavlinkPackageInterface getDefaultImpl() {
            return ISydMavlinkPackageInterface.MavlinkPackageStub.MavlinkPackageProxy.sDefaultImpl;
        }

        public static ISydMavlinkPackageInterface asInterface(IBinder obj) {
            // A null binder maps to a null listener rather than a proxy.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.caldarel.uav.ISydMavlinkPackageInterface");
                // queryLocalInterface finds the object registered by attachInterface in the stub's
                // constructor, so same-process callers skip parcelling. Any other binder gets a
                // new proxy on each call.
                return iin != null && iin instanceof ISydMavlinkPackageInterface ? (ISydMavlinkPackageInterface)iin : new ISydMavlinkPackageInterface.MavlinkPackageStub.MavlinkPackageProxy(obj);
            }
        }

        private static class MavlinkPackageProxy implements ISydMavlinkPackageInterface {
            /**
             * Static, so one fallback is shared by every proxy instance.
             */
            public static ISydMavlinkPackageInterface sDefaultImpl;
            private IBinder mRemote;

            MavlinkPackageProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void send(StatusMessage status) throws RemoteException {
                // Both parcels come from the shared pool and are handed back in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.caldarel.uav.ISydMavlinkPackageInterface");
                    if (status != null) {
                        _data.writeInt(1);
                        status.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags of 0 make this a two-way call that waits for the stub's reply.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (_status || ISydMavlinkPackageInterface.MavlinkPackageStub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side wrote with its reply.
                        _reply.readException();
                        return;
                    }

                    ISydMavlinkPackageInterface.MavlinkPackageStub.getDefaultImpl().send(status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so this object can be passed
                // back across Binder.
                return this.mRemote;
            }
        }
    }
}
