/*
 * Defines a Binder IPC contract with two calls, each returning a string, one for the ESN and one
 * for the IMEI. On the service side, Stub maps each incoming transaction code to readESN or
 * readIMEI and writes a no-exception header followed by the string. On the client side, Proxy
 * writes the interface token, sends the matching code and reads the exception header before the
 * string. asInterface returns the local object when caller and service share a process and a Proxy
 * otherwise. If a transaction fails, the Proxy falls back to the default implementation when one
 * has been registered.
 */
package com.evdazo.android.bridge.zebra.admin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZebraAdminService extends android.os.IInterface {
    String readESN() throws RemoteException;

    String readIMEI() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IZebraAdminService {
        /**
         * The same descriptor is written by Proxy through writeInterfaceToken and checked by
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.bridge.zebra.admin.IZebraAdminService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so readESN is first and readIMEI is first
         * plus one; renumbering breaks clients built with the old values.
         */
        static final int TRANSACTION_readESN = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_readIMEI = (FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evdazo.android.bridge.zebra.admin.IZebraAdminService interface,
         * generating a proxy if needed.
         */
        public static IZebraAdminService asInterface(android.os.IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            // Inside the service's own process this returns the Stub itself, so calls skip parcel
            // marshalling entirely.
            android.os.IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IZebraAdminService))) {
                return ((IZebraAdminService) iIn);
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
                // INTERFACE_TRANSACTION is answered with the descriptor alone, before any token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_readESN: {
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    String esn = this.readESN();
                    // The no-exception header must come before the string, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(esn);
                    return true;
                }
                case TRANSACTION_readIMEI: {
                    data.enforceInterface(descriptor);
                    String imei = this.readIMEI();
                    reply.writeNoException();
                    reply.writeString(imei);
                    return true;
                }
                default: {
                }
            }
            // Codes other than the two defined ones go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IZebraAdminService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Static, so one fallback is shared by every Proxy; setDefaultImpl fills it at most
             * once.
             */
            public static IZebraAdminService sDefaultImpl;

            @Override
            public String readESN() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code; without a
                    // default, the code then continues to readException on the empty reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_readESN, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readESN();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels are recycled on every exit path, including the early return
                    // through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String readIMEI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_readIMEI, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readIMEI();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls and null arguments return
         * false.
         */
        public static boolean setDefaultImpl(IZebraAdminService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IZebraAdminService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Returns null for both reads and for asBinder, so it can be registered with setDefaultImpl.
     */
    class Default implements IZebraAdminService {
        @Override
        public String readESN() throws RemoteException {
            return null;
        }

        @Override
        public String readIMEI() throws RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
