/*
 * Defines four binder calls and carries both ends of them: Stub is extended by the serving side
 * and decodes each incoming transaction by its code, while Proxy, handed out by asInterface for a
 * binder in another process, encodes each call into a parcel and sends it. The two ends agree on
 * the descriptor token, on the transaction codes, and on writing the exception status before any
 * result, so a change to one side must be matched on the other.
 */
package com.evdazo.android.mcllauncher;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The launcher's desktop service, through which the engine process reaches the device manager.
 */
public interface IAppDesktop extends android.os.IInterface {
    boolean isKioskMode() throws RemoteException;

    void reboot() throws RemoteException;

    String getESN() throws RemoteException;

    String getIMEI() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAppDesktop {
        /**
         * Written at the start of every request by Proxy and checked by enforceInterface in
         * onTransact; the constructor also attaches the local interface under this name.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.mcllauncher.IAppDesktop";

        /**
         * Proxy and onTransact both use these constants, so each call is identified by its offset
         * here, 0 to 3, in both directions.
         */
        static final int TRANSACTION_isKioskMode = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reboot = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getESN = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getIMEI = (FIRST_CALL_TRANSACTION + 3);

        /**
         * Attaching itself under DESCRIPTOR is what lets queryLocalInterface in asInterface find
         * this object when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAppDesktop interface, generating a proxy if needed.
         */
        public static IAppDesktop asInterface(android.os.IBinder iBinder) {
            // A null binder, as from a service not yet bound, yields null rather than a proxy.
            if ((iBinder == null)) {
                return null;
            }
            // In the same process the stub itself is returned, so calls run directly with no
            // parcels; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IAppDesktop))) {
                return ((IAppDesktop) iIn);
            }
            return new Proxy(iBinder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the interface query with the descriptor, without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_isKioskMode: {
                    // Rejects a parcel whose token is not DESCRIPTOR, so a request written for
                    // another interface does not run here.
                    data.enforceInterface(descriptor);
                    boolean result = this.isKioskMode();
                    // The no-exception marker comes first because Proxy calls readException before
                    // it reads the result.
                    reply.writeNoException();
                    // A boolean travels as an int, true as 1 and false as 0; Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_reboot: {
                    data.enforceInterface(descriptor);
                    this.reboot();
                    // Only the exception status is written; Proxy reads no result for this call.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getESN: {
                    data.enforceInterface(descriptor);
                    String result = this.getESN();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getIMEI: {
                    data.enforceInterface(descriptor);
                    String result = this.getIMEI();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default: {
                }
            }
            // Codes not handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder; each method obtains two parcels, writes the token, transacts
         * synchronously with flags 0, rethrows a remote exception through readException, then
         * reads the result in the order onTransact wrote it.
         */
        private static class Proxy implements IAppDesktop {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isKioskMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isKioskMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reboot, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getESN() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getESN, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIMEI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIMEI, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
