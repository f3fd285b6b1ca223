/*
 * A Binder interface that carries log lines between processes through one call, print(priority,
 * tag, msg). Stub is the receiving side: it decodes TRANSACTION_print and calls the
 * implementation's print. asInterface returns the local object when the binder lives in the same
 * process and wraps it in a Proxy otherwise. Proxy is the sending side: it writes the interface
 * token and the three arguments in the order Stub reads them, then transacts and rethrows any
 * exception carried back in the reply.
 */
package com.valravia.hubble.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoggerPrinter extends IInterface {
    void print(int priority, String tag, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ILoggerPrinter {
        /**
         * Both sides must use the same code; 1 equals IBinder.FIRST_CALL_TRANSACTION, the first
         * code available for user calls.
         */
        static final int TRANSACTION_print = 1;
        private static final String DESCRIPTOR = "com.valravia.hubble.sdk.ILoggerPrinter";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it and
            // asInterface skips the Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoggerPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ILoggerPrinter) ? (ILoggerPrinter) iin : new Proxy(
                        obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_print: {
                    // Rejects a parcel whose interface token does not match the one Proxy writes.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    print(_arg0, _arg1, _arg2);
                    // Needed so that the caller's readException finds a no-exception header.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILoggerPrinter {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void print(int priority, String tag, String msg) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(priority);
                    _data.writeString(tag);
                    _data.writeString(msg);
                    // Flags of 0 make the call synchronous: it waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_print, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
