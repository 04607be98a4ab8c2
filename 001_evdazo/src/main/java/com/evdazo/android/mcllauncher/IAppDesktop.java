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
        private static final String DESCRIPTOR = "com.evdazo.android.mcllauncher.IAppDesktop";

        static final int TRANSACTION_isKioskMode = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reboot = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getESN = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getIMEI = (FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAppDesktop interface, generating a proxy if needed.
         */
        public static IAppDesktop asInterface(android.os.IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (i) {
                case INTERFACE_TRANSACTION: {
                    parcel1.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_isKioskMode: {
                    parcel.enforceInterface(descriptor);
                    boolean result = this.isKioskMode();
                    parcel1.writeNoException();
                    parcel1.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_reboot: {
                    parcel.enforceInterface(descriptor);
                    this.reboot();
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_getESN: {
                    parcel.enforceInterface(descriptor);
                    String result = this.getESN();
                    parcel1.writeNoException();
                    parcel1.writeString(result);
                    return true;
                }
                case TRANSACTION_getIMEI: {
                    parcel.enforceInterface(descriptor);
                    String result = this.getIMEI();
                    parcel1.writeNoException();
                    parcel1.writeString(result);
                    return true;
                }
                default: {
                }
            }
            return super.onTransact(i, parcel, parcel1, i1);
        }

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
