/*
 * Defines a binder interface for a tunnel service. A client turns an IBinder into this interface
 * with Stub.asInterface, and the returned Proxy packs each call into a Parcel headed by the
 * interface token and sends it with a transaction code from 1 to 4. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the subclass's
 * implementation. Only getState waits for a reply; stop and both callback methods are sent
 * one-way.
 */
package com.melnovio.sdtv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WireGuardService extends IInterface {
    int getState();

    void registerCallback(WireGuardServiceCallback callback) throws RemoteException;

    void stop() throws RemoteException;

    void unregisterCallback(WireGuardServiceCallback callback) throws RemoteException;

    public abstract class Stub extends Binder implements WireGuardService {

        private static class Proxy implements WireGuardService {

            /**
             * Static fallback shared by all proxies and read through Stub.getDefaultImpl; each
             * Proxy method forwards to it when transact returns false.
             */
            public static WireGuardService defaultImpl;

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getState() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    try {
                        data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardService");
                        // transact returns false when the code was not handled; the call then goes
                        // to the default implementation if one is set, and otherwise the reply is
                        // read as usual.
                        if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getState();
                        }
                        // readException rethrows an exception the service wrote into the reply, so
                        // it must come before readInt, matching the service's writeNoException
                        // then writeInt order.
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    // getState declares no checked exception, so rethrow lets a RemoteException
                    // from transact or readException leave the method as it is instead of wrapped.
                    throw rethrow(t);
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardService");
                    // FLAG_ONEWAY makes the call one-way: there is no reply parcel, and the caller
                    // does not wait for the service.
                    if (!this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop();
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(WireGuardServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardService");
                    // A null callback is sent as a null binder, which onTransact turns back into
                    // null through asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(WireGuardServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melnovio.sdtv.IWireGuardService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(4, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            // Throws the given throwable without wrapping it, even if it is checked.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface returns the
            // object itself and asInterface skips the Proxy in the same process.
            attachInterface(this, "com.melnovio.sdtv.IWireGuardService");
        }

        public static WireGuardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.melnovio.sdtv.IWireGuardService");
            // A same-process object is used directly with no parceling; any other binder, or one
            // whose local interface has another type, is wrapped in a new Proxy.
            return (localInterface == null || !(localInterface instanceof WireGuardService)) ? new Proxy(binder) : (WireGuardService) localInterface;
        }

        public static WireGuardService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes match the Proxy: 1 getState, 2 stop, 3 registerCallback, 4 unregisterCallback.
            // INTERFACE_TRANSACTION is answered with the descriptor, and any other code goes to
            // Binder's default handling.
            if (code != 1) {
                if (code == 2) {
                    // enforceInterface checks that the parcel starts with this descriptor, the
                    // token the Proxy wrote, and throws if it does not.
                    data.enforceInterface("com.melnovio.sdtv.IWireGuardService");
                    stop();
                    return true;
                }
                if (code == 3) {
                    data.enforceInterface("com.melnovio.sdtv.IWireGuardService");
                    registerCallback(WireGuardServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                if (code == 4) {
                    data.enforceInterface("com.melnovio.sdtv.IWireGuardService");
                    unregisterCallback(WireGuardServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.melnovio.sdtv.IWireGuardService");
                return true;
            }
            data.enforceInterface("com.melnovio.sdtv.IWireGuardService");
            int state = getState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
    }
}
