/*
 * Defines a Binder interface with a single call, getCustomTile, in the usual stub and proxy shape.
 * asInterface returns the local stub when the binder lives in this process and otherwise wraps it
 * in a proxy that sends the call as FIRST_CALL_TRANSACTION. The stub's onTransact decodes that
 * transaction, calls the implementation and writes the reply. Both sides encode the result as an
 * int flag, 1 followed by the parcelled tile or 0 for null, so the two must change together.
 */
package org.cyanogenmod.statusbar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cyanogenmod.app.StatusBarPanelCustomTile;

public interface StatusBarTileHolder extends IInterface {
    public abstract StatusBarPanelCustomTile getCustomTile() throws RemoteException;

    public static abstract class StatusBarTileHolderStub extends Binder
            implements StatusBarTileHolder {
        // The stub, the proxy and the system side all use this one descriptor, or
        // enforceInterface rejects the call.
        static final String DESCRIPTOR = "org.cyanogenmod.internal.statusbar.IStatusBarCustomTileHolder";

        public StatusBarTileHolderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null.
         */
        public static StatusBarTileHolder asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof StatusBarTileHolder)
                return (StatusBarTileHolder) iin;
            return new StatusBarTileHolderProxy(obj);
        }

        /**
         * Client side for a binder in another process; each call is sent as a transaction on the
         * remote binder.
         */
        private static class StatusBarTileHolderProxy implements StatusBarTileHolder {
            private IBinder remote;
            StatusBarTileHolderProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public StatusBarPanelCustomTile getCustomTile() throws RemoteException {
                // Parcels come from the pool and are recycled in finally, even when transact or
                // readException throws; readException rethrows an exception the remote side wrote.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                StatusBarPanelCustomTile result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        result = StatusBarPanelCustomTile.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Lets a caller ask which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                // getCustomTile
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // enforceInterface throws SecurityException if the caller's interface token
                    // does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    StatusBarPanelCustomTile result = getCustomTile();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the tile as a return value being
                        // written.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
