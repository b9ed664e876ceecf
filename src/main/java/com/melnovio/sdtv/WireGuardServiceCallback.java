/*
 * Defines the binder interface a tunnel service uses to call back into a client, with a message
 * made of an int and a string, and a traffic update carrying received and sent counts as longs.
 * The Proxy sends each as a one-way transaction, code 1 or 2, so the caller never waits for the
 * client. Stub.onTransact on the client side checks the token and reads the values back in the
 * order they were written before calling the implementation.
 */
package com.melnovio.sdtv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WireGuardServiceCallback extends IInterface {
    void onMessage(int what, String message) throws RemoteException;

    void onTrafficUpdate(long received, long sent) throws RemoteException;

    public abstract class Stub extends Binder implements WireGuardServiceCallback {

        private static class Proxy implements WireGuardServiceCallback {

            /**
             * Static fallback shared by all proxies, read through Stub.getDefaultImpl and used
             * when transact returns false.
             */
            public static WireGuardServiceCallback defaultImpl;

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessage(int what, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardServiceCallback");
                    data.writeInt(what);
                    data.writeString(message);
                    // One-way calls carry no reply, so nothing that happens inside the client's
                    // onMessage is reported back to the caller.
                    if (!this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessage(what, message);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTrafficUpdate(long received, long sent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardServiceCallback");
                    data.writeLong(received);
                    // received is written before sent; onTransact reads the two longs in the same
                    // order, so swapping either side swaps the values.
                    data.writeLong(sent);
                    if (!this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTrafficUpdate(received, sent);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.melnovio.sdtv.IWireGuardServiceCallback");
        }

        public static WireGuardServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.melnovio.sdtv.IWireGuardServiceCallback");
            // Returns the object itself when the binder lives in this process, otherwise a Proxy
            // that parcels each call.
            return (localInterface == null || !(localInterface instanceof WireGuardServiceCallback)) ? new Proxy(binder) : (WireGuardServiceCallback) localInterface;
        }

        public static WireGuardServiceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.melnovio.sdtv.IWireGuardServiceCallback");
                // Java evaluates arguments left to right, so the int is read before the string,
                // matching the Proxy's write order.
                onMessage(data.readInt(), data.readString());
                return true;
            }
            if (code == 2) {
                data.enforceInterface("com.melnovio.sdtv.IWireGuardServiceCallback");
                onTrafficUpdate(data.readLong(), data.readLong());
                return true;
            }
            // Unknown codes go to Binder's default handling, and INTERFACE_TRANSACTION is answered
            // with the descriptor.
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.melnovio.sdtv.IWireGuardServiceCallback");
            return true;
        }
    }
}
