/*
 * Declares the calls a client makes on a service in another process. A caller gets an
 * IMessageManager from Stub.asInterface: inside the service's own process that is the Stub itself
 * and calls run directly, elsewhere it is a Proxy that writes the interface token and the
 * arguments into a Parcel and sends them with the method's code. Stub.onTransact checks the token,
 * rebuilds the arguments, calls the abstract method the service supplies and writes a success
 * marker. Every Proxy call is a blocking two-way transaction, and readException rethrows on the
 * caller any failure the other side wrote into the reply.
 */
package com.valravia.hubble.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.SystemInfo;

import java.util.List;
import java.util.Map;

/**
 * Binder interface from the app process to the hubble process (UploadService). Stub is the
 * receiving side in UploadService.onBind, Proxy the calling side used by MessageManagerImpl.
 * Written like ILoggerPrinter: each method has its own transaction code, and Stub reads the
 * arguments in the order Proxy writes them.
 */
public interface IMessageManager extends IInterface {
    /**
     * Across processes the Message travels as a Parcelable after a 1/0 presence int, so null
     * arrives as null and the receiver works on a rebuilt object; a caller in the same process
     * holds the Stub and passes the same object.
     */
    void addMessage(Message message) throws RemoteException;

    /**
     * No arguments: the transaction holds only the interface token, and the code alone selects the
     * method, as for the other argument-free calls.
     */
    void sendDBMessage() throws RemoteException;

    void startTimerTask() throws RemoteException;

    void stopTimerTask() throws RemoteException;

    /**
     * Sent as an int, 1 or 0; Stub reads any non-zero value as true.
     */
    void setRestrictNetwork(boolean isRestrict) throws RemoteException;

    void setReportNetwork(int reportNetwork) throws RemoteException;

    /**
     * Any int, including 0 or a negative, is sent as is; neither Proxy nor Stub checks its range.
     */
    void setTimeTaskInterval(int second) throws RemoteException;

    /**
     * writeString and readString keep null as null, so a null mode reaches the receiver unchanged.
     */
    void setReportMode(String reportMode) throws RemoteException;

    void setDelayCount(int delayCount) throws RemoteException;

    void setReportCount(int reportCount) throws RemoteException;

    void setDebug(String logLevel) throws RemoteException;

    void setEnableCollectUserData(boolean enable) throws RemoteException;

    /**
     * Same presence-flag encoding as Message; a null SystemInfo is sent as a single 0.
     */
    void setSystemInfo(SystemInfo info) throws RemoteException;

    /**
     * A null AppInfo is sent as a single 0, like SystemInfo.
     */
    void setDefaultAppInfo(AppInfo appInfo) throws RemoteException;

    void sendAppStartEvent() throws RemoteException;

    /**
     * Encoded exactly like addMessage; only the transaction code tells the receiver which of the
     * three Message calls this is.
     */
    void sendPerformanceMessage(Message message) throws RemoteException;

    void sendInstantMessage(Message message) throws RemoteException;

    /**
     * Ten values in one transaction: two booleans as ints, three ints, two strings, SystemInfo and
     * AppInfo each behind its own presence int, and sessionId as the only long. Adding, removing
     * or moving a parameter means changing Proxy.init and the TRANSACTION_init case together.
     */
    void init(boolean restrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String debugLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo, long sessionId) throws RemoteException;

    void onAppStateChanged(int state) throws RemoteException;

    /**
     * The filter text crosses as one string; Stub passes it on without parsing it.
     */
    void updateHubbleFilterConfig(String filters) throws RemoteException;

    void clearHubbleFilterConfig() throws RemoteException;

    void updateSwitchConfig(String switchConfig) throws RemoteException;

    /**
     * Raw Map: Proxy writes it with writeMap and Stub reads it with readHashMap using the loader
     * that loaded Stub, so the receiver always gets a HashMap or null, and every key and value
     * must be a type Parcel can write and that loader can find.
     */
    void putCustomCommonParams(Map map) throws RemoteException;

    /**
     * The printer crosses as a binder object, not as data, so the receiver can later call back
     * into the caller's process through it; null is sent as a null binder.
     */
    void setLoggerPrinter(ILoggerPrinter loggerPrinter) throws RemoteException;

    /**
     * writeStringList and createStringArrayList keep the order of entries and turn null into null;
     * the receiver gets an ArrayList.
     */
    void updateLimitBlacklist(List<String> blacklist) throws RemoteException;

    /**
     * The receiving side extends this and supplies the interface methods; Stub only turns incoming
     * transactions into calls on them.
     */
    abstract class Stub extends Binder implements IMessageManager {
        /**
         * Proxy writes this as the token and enforceInterface compares against it, throwing
         * SecurityException on a mismatch; it is also the key attachInterface and
         * queryLocalInterface use.
         */
        private static final String DESCRIPTOR = "com.valravia.hubble.sdk.IMessageManager";

        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, so inserting a method before the end
         * shifts every later code; caller and receiver must be built from the same table or calls
         * land on the wrong method.
         */
        static final int TRANSACTION_addMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendDBMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startTimerTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopTimerTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setRestrictNetwork = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setReportNetwork = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setTimeTaskInterval = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setReportMode = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setDelayCount = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setReportCount = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setDebug = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setEnableCollectUserData = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setSystemInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setDefaultAppInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_sendAppStartEvent = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_sendPerformanceMessage = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_sendInstantMessage = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_onAppStateChanged = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_updateHubbleFilterConfig = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_clearHubbleFilterConfig = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_updateSwitchConfig = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_putCustomCommonParams = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setLoggerPrinter = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_updateLimitBlacklist = IBinder.FIRST_CALL_TRANSACTION + 24;

        /**
         * attachInterface registers this object under DESCRIPTOR, which lets queryLocalInterface
         * on the same binder return it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. When the binder belongs to a Stub in this process, queryLocalInterface
         * returns that Stub and calls skip parceling entirely; for a binder from another process
         * it returns null and a new Proxy wraps the binder.
         */
        public static IMessageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when attachInterface was called with this descriptor on this binder in
            // this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IMessageManager) ? (IMessageManager) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so this object is what clients receive.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's request for the descriptor; it is answered
            // before the switch and carries no interface token to check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_addMessage: {
                    // enforceInterface consumes the token Proxy wrote first, so it has to run
                    // before any argument is read; every case starts the same way.
                    data.enforceInterface(DESCRIPTOR);
                    // The presence int comes first; 0 means the caller passed null, and no Message
                    // bytes follow it.
                    Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    addMessage(message);
                    // writeNoException marks success, which makes Proxy's readException return
                    // normally; if the method throws, this line is never reached.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDBMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    sendDBMessage();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startTimerTask: {
                    data.enforceInterface(DESCRIPTOR);
                    startTimerTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopTimerTask: {
                    data.enforceInterface(DESCRIPTOR);
                    stopTimerTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRestrictNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors Proxy's 1/0 encoding of the boolean.
                    boolean isRestrict = data.readInt() != 0;
                    setRestrictNetwork(isRestrict);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    int reportNetwork = data.readInt();
                    setReportNetwork(reportNetwork);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTimeTaskInterval: {
                    data.enforceInterface(DESCRIPTOR);
                    int second = data.readInt();
                    setTimeTaskInterval(second);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when Proxy wrote a null string.
                    String reportMode = data.readString();
                    setReportMode(reportMode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDelayCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int delayCount = data.readInt();
                    setDelayCount(delayCount);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setReportCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int reportCount = data.readInt();
                    setReportCount(reportCount);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDebug: {
                    data.enforceInterface(DESCRIPTOR);
                    String logLevel = data.readString();
                    setDebug(logLevel);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnableCollectUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    setEnableCollectUserData(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSystemInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    SystemInfo info = data.readInt() != 0 ? SystemInfo.CREATOR.createFromParcel(data) : null;
                    setSystemInfo(info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDefaultAppInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    AppInfo appInfo = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    setDefaultAppInfo(appInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAppStartEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    sendAppStartEvent();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPerformanceMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    sendPerformanceMessage(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendInstantMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                    sendInstantMessage(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each read takes the next value from the parcel, so one read dropped, added
                    // or moved shifts all later ones; sessionId, read last as a long, would then
                    // come from the wrong bytes.
                    boolean restrictNetwork = data.readInt() != 0;
                    int networkType = data.readInt();
                    String reportMode = data.readString();
                    int delayCount = data.readInt();
                    int reportCount = data.readInt();
                    String debugLevel = data.readString();
                    boolean enableCollectUserData = data.readInt() != 0;
                    SystemInfo systemInfo = data.readInt() != 0 ? SystemInfo.CREATOR.createFromParcel(data) : null;
                    AppInfo appInfo = data.readInt() != 0 ? AppInfo.CREATOR.createFromParcel(data) : null;
                    long sessionId = data.readLong();
                    init(restrictNetwork, networkType, reportMode, delayCount, reportCount, debugLevel, enableCollectUserData, systemInfo, appInfo, sessionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    onAppStateChanged(state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateHubbleFilterConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String filters = data.readString();
                    updateHubbleFilterConfig(filters);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearHubbleFilterConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    clearHubbleFilterConfig();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSwitchConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String switchConfig = data.readString();
                    updateSwitchConfig(switchConfig);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putCustomCommonParams: {
                    data.enforceInterface(DESCRIPTOR);
                    // Values that need a class to be rebuilt are looked up through the loader of
                    // this class; a null map written by Proxy comes back as null.
                    Map map = data.readHashMap(getClass().getClassLoader());
                    putCustomCommonParams(map);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLoggerPrinter: {
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is turned back into an ILoggerPrinter through that
                    // interface's own Stub.asInterface.
                    ILoggerPrinter loggerPrinter = ILoggerPrinter.Stub.asInterface(data.readStrongBinder());
                    setLoggerPrinter(loggerPrinter);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateLimitBlacklist: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList reads back the count and strings writeStringList
                    // wrote, giving null for -1.
                    List<String> blacklist = data.createStringArrayList();
                    updateLimitBlacklist(blacklist);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not in the switch go to Binder's default handling, which calls none of these
            // methods and returns false for an unknown code.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a binder in another process. It keeps nothing but the remote binder, so
         * it has no state to lose between calls.
         */
        private static class Proxy implements IMessageManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this Proxy to another call hands on the
                // same remote object.
                return mRemote;
            }

            /**
             * Sends one synchronous transaction: flags 0 means the thread blocks until the other
             * side has run the method, then readException rethrows any failure written in the
             * reply. Both parcels are recycled in finally, even when transact throws, so callers
             * must not touch _data after call() returns.
             */
            private void call(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addMessage(Message message) throws RemoteException {
                // Every method takes a fresh Parcel and writes the interface token before any
                // argument, matching the enforceInterface call that opens each Stub case.
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // The 1/0 flag has to precede the object so Stub knows whether to call
                // createFromParcel at all.
                if (message != null) {
                    _data.writeInt(1);
                    // writeToParcel with flags 0 writes the Message's own fields, which
                    // Message.CREATOR reads back on the other side.
                    message.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(Stub.TRANSACTION_addMessage, _data);
            }

            @Override
            public void sendDBMessage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_sendDBMessage, _data);
            }

            @Override
            public void startTimerTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_startTimerTask, _data);
            }

            @Override
            public void stopTimerTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_stopTimerTask, _data);
            }

            @Override
            public void setRestrictNetwork(boolean isRestrict) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // true goes as 1 and false as 0, the pair Stub's readInt() != 0 reverses.
                _data.writeInt(isRestrict ? 1 : 0);
                call(Stub.TRANSACTION_setRestrictNetwork, _data);
            }

            @Override
            public void setReportNetwork(int reportNetwork) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(reportNetwork);
                call(Stub.TRANSACTION_setReportNetwork, _data);
            }

            @Override
            public void setTimeTaskInterval(int second) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(second);
                call(Stub.TRANSACTION_setTimeTaskInterval, _data);
            }

            @Override
            public void setReportMode(String reportMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(reportMode);
                call(Stub.TRANSACTION_setReportMode, _data);
            }

            @Override
            public void setDelayCount(int delayCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(delayCount);
                call(Stub.TRANSACTION_setDelayCount, _data);
            }

            @Override
            public void setReportCount(int reportCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(reportCount);
                call(Stub.TRANSACTION_setReportCount, _data);
            }

            @Override
            public void setDebug(String logLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(logLevel);
                call(Stub.TRANSACTION_setDebug, _data);
            }

            @Override
            public void setEnableCollectUserData(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(enable ? 1 : 0);
                call(Stub.TRANSACTION_setEnableCollectUserData, _data);
            }

            @Override
            public void setSystemInfo(SystemInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                if (info != null) {
                    _data.writeInt(1);
                    info.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(Stub.TRANSACTION_setSystemInfo, _data);
            }

            @Override
            public void setDefaultAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // Same flagged encoding as setSystemInfo; the flag is what lets null through.
                if (appInfo != null) {
                    _data.writeInt(1);
                    appInfo.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(Stub.TRANSACTION_setDefaultAppInfo, _data);
            }

            @Override
            public void sendAppStartEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_sendAppStartEvent, _data);
            }

            @Override
            public void sendPerformanceMessage(Message message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                if (message != null) {
                    _data.writeInt(1);
                    message.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(Stub.TRANSACTION_sendPerformanceMessage, _data);
            }

            @Override
            public void sendInstantMessage(Message message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                if (message != null) {
                    _data.writeInt(1);
                    message.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(Stub.TRANSACTION_sendInstantMessage, _data);
            }

            @Override
            public void init(boolean restrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String debugLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo, long sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // Field order here is the contract with the TRANSACTION_init case, value by value,
                // down to the final long.
                _data.writeInt(restrictNetwork ? 1 : 0);
                _data.writeInt(networkType);
                _data.writeString(reportMode);
                _data.writeInt(delayCount);
                _data.writeInt(reportCount);
                _data.writeString(debugLevel);
                _data.writeInt(enableCollectUserData ? 1 : 0);
                // Each of the two objects gets its own flag, so either one may be null
                // independently.
                if (systemInfo != null) {
                    _data.writeInt(1);
                    systemInfo.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                if (appInfo != null) {
                    _data.writeInt(1);
                    appInfo.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                // sessionId is the one 8-byte value, written last; Stub reads it with readLong
                // after AppInfo.
                _data.writeLong(sessionId);
                call(Stub.TRANSACTION_init, _data);
            }

            @Override
            public void onAppStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(state);
                call(Stub.TRANSACTION_onAppStateChanged, _data);
            }

            @Override
            public void updateHubbleFilterConfig(String filters) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(filters);
                call(Stub.TRANSACTION_updateHubbleFilterConfig, _data);
            }

            @Override
            public void clearHubbleFilterConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_clearHubbleFilterConfig, _data);
            }

            @Override
            public void updateSwitchConfig(String switchConfig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(switchConfig);
                call(Stub.TRANSACTION_updateSwitchConfig, _data);
            }

            @Override
            public void putCustomCommonParams(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // writeMap writes the size, or -1 for null, then each key and value through
                // writeValue; a value Parcel cannot write throws here, before any transaction is
                // sent.
                _data.writeMap(map);
                call(Stub.TRANSACTION_putCustomCommonParams, _data);
            }

            @Override
            public void setLoggerPrinter(ILoggerPrinter loggerPrinter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // A null printer is written as a null binder instead of calling asBinder() on it.
                _data.writeStrongBinder(loggerPrinter != null ? loggerPrinter.asBinder() : null);
                call(Stub.TRANSACTION_setLoggerPrinter, _data);
            }

            @Override
            public void updateLimitBlacklist(List<String> blacklist) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // writeStringList writes the count, or -1 for null, then each string in order.
                _data.writeStringList(blacklist);
                call(Stub.TRANSACTION_updateLimitBlacklist, _data);
            }

        }
    }
}
