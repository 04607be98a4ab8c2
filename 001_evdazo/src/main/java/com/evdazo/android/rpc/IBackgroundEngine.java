/*
 * Defines one binder call, setDeviceDateTime, with both of its ends: Proxy writes the token and
 * the date-time string and sends them, and Stub's onTransact checks the token, reads the string
 * back, runs the implementation and writes the exception status followed by the boolean result as
 * an int. Both ends must write and read these values in the same order.
 */
package com.evdazo.android.rpc;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The agent's background engine, reached from the engine process.
 */
public interface IBackgroundEngine extends android.os.IInterface {
    /**
     * @param dateTime the new date and time in UTC, as "yyyyMMddHHmmss"
     * @return true when the device clock was set
     */
    boolean setDeviceDateTime(String dateTime) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IBackgroundEngine {
        /**
         * Checked on every request by enforceInterface and used by asInterface to find an
         * implementation in the same process.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.rpc.IBackgroundEngine";

        /**
         * The only call code; any other code falls to Binder's default handling.
         */
        static final int TRANSACTION_setDeviceDateTime = (FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBackgroundEngine interface, generating a proxy if needed.
         */
        public static IBackgroundEngine asInterface(android.os.IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            android.os.IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the stub itself and skips parcelling.
            if (((iIn != null) && (iIn instanceof IBackgroundEngine))) {
                return ((IBackgroundEngine) iIn);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setDeviceDateTime: {
                    data.enforceInterface(descriptor);
                    // The string is read right after the token, matching the order Proxy writes
                    // them; a null dateTime arrives as null.
                    boolean result = this.setDeviceDateTime(data.readString());
                    reply.writeNoException();
                    // true is sent as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackgroundEngine {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean setDeviceDateTime(String dateTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dateTime);
                    mRemote.transact(Stub.TRANSACTION_setDeviceDateTime, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true.
                    return _reply.readInt() != 0;
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
