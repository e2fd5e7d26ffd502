/*
 * Defines a Binder contract for reading, testing and switching a set of device modes: dark mode,
 * five-G status per subId, global DC mode, Google status, high brightness, touch mode and bypass
 * mode. It can also start Mirage window mode. A caller turns an IBinder into an
 * ITileServiceController with Stub.asInterface, which yields the local Stub itself or a Proxy
 * around the remote object. Each Proxy method packs DESCRIPTOR and its arguments into a Parcel and
 * sends it under a fixed transaction code. On the serving side, Stub.onTransact checks that
 * header, unpacks the same fields in the same order, calls the concrete implementation, and writes
 * a no-exception marker plus any result. Booleans travel as ints 1 and 0, and Default supplies
 * inert answers where an instance is needed without a service.
 */
package com.elrino.luckytool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Most features come as check/get/set groups. Every method declares RemoteException because a
 * Proxy call crosses a process boundary, and the far side can fail or die mid-call.
 */
public interface ITileServiceController extends IInterface {
    /**
     * Written first into every request by Proxy and enforced by Stub.onTransact, and also the key
     * under which Stub registers itself for queryLocalInterface. Both ends must use the identical
     * string, or every call fails the header check.
     */
    String DESCRIPTOR = "com.elrino.luckytool.ITileServiceController";

    boolean checkDarkMode() throws RemoteException;

    boolean getDarkMode() throws RemoteException;

    void setDarkMode(boolean enable) throws RemoteException;

    /**
     * The subId is marshalled as a single int after the header, and the Stub reads it back as the
     * first argument before calling the implementation.
     */
    boolean checkCompatibility(int subId) throws RemoteException;

    boolean getFiveGStatus(int subId) throws RemoteException;

    void setFiveGStatus(int subId, boolean enable) throws RemoteException;


    boolean checkGlobalDCMode() throws RemoteException;

    boolean getGlobalDCMode() throws RemoteException;

    void setGlobalDCMode(boolean enable) throws RemoteException;

    boolean getGoogleStatus() throws RemoteException;

    void setGoogleStatus(boolean enable) throws RemoteException;


    boolean checkHighBrightnessMode() throws RemoteException;

    boolean getHighBrightnessMode() throws RemoteException;

    void setHighBrightnessMode(boolean enable) throws RemoteException;


    boolean checkTouchMode() throws RemoteException;

    /**
     * Unlike the boolean getters, the touch mode crosses the wire as a raw int, so values other
     * than 0 and 1 survive unchanged. setTouchMode likewise sends its int as given.
     */
    int getTouchMode() throws RemoteException;

    void setTouchMode(int mode) throws RemoteException;


    boolean checkBypassMode() throws RemoteException;

    boolean getBypassMode() throws RemoteException;

    void setBypassMode(boolean enable) throws RemoteException;

    /**
     * Takes no arguments; the int result is passed back unchanged from the serving implementation
     * to the caller.
     */
    int startMirageWindowMode() throws RemoteException;

    /**
     * Server-side base class: extend it and implement the abstract methods. Calls from other
     * processes arrive through onTransact on Binder pool threads, so an implementation can be
     * entered by several callers at once.
     */
    abstract class Stub extends Binder implements ITileServiceController {
        /**
         * Codes 1 to 21 are contiguous and sit inside the call range checked in onTransact. Proxy
         * and Stub must agree on each number, so changing one breaks any peer built with the other
         * value; a new method needs a fresh code.
         */
        static final int TRANSACTION_checkDarkMode = 1;
        static final int TRANSACTION_getDarkMode = 2;
        static final int TRANSACTION_setDarkMode = 3;
        static final int TRANSACTION_checkCompatibility = 4;
        static final int TRANSACTION_getFiveGStatus = 5;
        static final int TRANSACTION_setFiveGStatus = 6;

        static final int TRANSACTION_checkGlobalDCMode = 7;
        static final int TRANSACTION_getGlobalDCMode = 8;
        static final int TRANSACTION_setGlobalDCMode = 9;
        static final int TRANSACTION_getGoogleStatus = 10;
        static final int TRANSACTION_setGoogleStatus = 11;

        static final int TRANSACTION_checkHighBrightnessMode = 12;
        static final int TRANSACTION_getHighBrightnessMode = 13;
        static final int TRANSACTION_setHighBrightnessMode = 14;
        static final int TRANSACTION_checkTouchMode = 15;
        static final int TRANSACTION_getTouchMode = 16;
        static final int TRANSACTION_setTouchMode = 17;
        static final int TRANSACTION_checkBypassMode = 18;
        static final int TRANSACTION_getBypassMode = 19;
        static final int TRANSACTION_setBypassMode = 20;
        static final int TRANSACTION_startMirageWindowMode = 21;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface, and therefore
         * asInterface, return it directly to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local implementation when the
         * binder lives in this process, and a Proxy that marshals each call when it does not.
         */
        public static ITileServiceController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // This is non-null only when the binder is a local object that called
                // attachInterface with the same DESCRIPTOR; a remote binder yields null here.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test also covers a local object registered under this descriptor
                // with a different type, which then gets wrapped in a Proxy instead of being cast.
                return (iin instanceof ITileServiceController) ? (ITileServiceController) iin : new Proxy(obj);
            }
        }

        /**
         * Returns true once a known code has been handled. The flags are passed on only to the
         * superclass for codes this switch does not handle.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1 through 16777215 is the span from IBinder.FIRST_CALL_TRANSACTION to
            // IBinder.LAST_CALL_TRANSACTION. For those codes, enforceInterface consumes the header
            // written by Proxy, so the next readInt returns the first argument. It throws
            // SecurityException if the token differs from DESCRIPTOR. Framework codes outside the
            // span carry no such header and skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // This is the value of IBinder.INTERFACE_TRANSACTION, the framework query for a
                // binder's descriptor. It is answered with the bare string and no exception
                // header, since the framework caller reads the string directly.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Getter cases share one shape: call the implementation, write the no-exception
                // marker, then write the result.
                case TRANSACTION_checkDarkMode: {
                    boolean _result = this.checkDarkMode();
                    // The marker has to precede the payload because Proxy calls readException
                    // before readInt. Swapping the two writes would make the client misread the
                    // result as an exception header.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDarkMode: {
                    boolean _result = this.getDarkMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDarkMode:
                    // Any non-zero int is taken as true: 1 gives setDarkMode(true), 0 gives
                    // setDarkMode(false), and 2 would also give true.
                    this.setDarkMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkCompatibility: {
                    boolean _result = this.checkCompatibility(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFiveGStatus: {
                    boolean _result = this.getFiveGStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFiveGStatus:
                    // Java evaluates arguments left to right, so the first readInt is subId and
                    // the second is the flag. For a body of [3, 1], this calls setFiveGStatus(3,
                    // true), matching the write order in Proxy.setFiveGStatus.
                    this.setFiveGStatus(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_checkGlobalDCMode: {
                    boolean _result = this.checkGlobalDCMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getGlobalDCMode: {
                    boolean _result = this.getGlobalDCMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setGlobalDCMode:
                    this.setGlobalDCMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getGoogleStatus: {
                    boolean _result = this.getGoogleStatus();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setGoogleStatus:
                    this.setGoogleStatus(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_checkHighBrightnessMode: {
                    boolean _result = this.checkHighBrightnessMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getHighBrightnessMode: {
                    boolean _result = this.getHighBrightnessMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setHighBrightnessMode:
                    this.setHighBrightnessMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_checkTouchMode: {
                    boolean _result = this.checkTouchMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The touch mode result is written as the raw int, not folded to 1 or 0 as the
                // boolean getters are.
                case TRANSACTION_getTouchMode: {
                    int _result = this.getTouchMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setTouchMode:
                    this.setTouchMode(data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_checkBypassMode: {
                    boolean _result = this.checkBypassMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getBypassMode: {
                    boolean _result = this.getBypassMode();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setBypassMode:
                    this.setBypassMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                // The result int from startMirageWindowMode is sent back exactly as returned.
                case TRANSACTION_startMirageWindowMode: {
                    int _result = startMirageWindowMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Codes this switch does not know go to Binder.onTransact, which handles the
                // remaining framework codes and returns false for anything else.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Stub is itself the Binder, so the object handed to other processes is this instance.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the contract, holding the remote binder. Every method blocks the calling
         * thread until the serving process replies, so calls made from a UI thread wait on the
         * other process.
         */
        private static class Proxy implements ITileServiceController {
            private IBinder mRemote;

            /**
             * The binder is stored as given. asInterface only constructs a Proxy after its null
             * check has passed.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, so the same reference can be passed on or wrapped
             * again by asInterface.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of ITileServiceController; answers from the constant without making any
             * transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Each Proxy method follows this sequence: obtain two parcels, write the header and
             * any arguments, transact synchronously, rethrow any remote exception, read the
             * result, and recycle both parcels.
             */
            @Override
            public boolean checkDarkMode() throws RemoteException {
                // Parcels come from a shared pool via obtain and must go back through recycle once
                // the call is done.
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    // The token must be the first thing written, because the Stub's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call, so transact returns only after the server
                    // has filled _reply. With FLAG_ONEWAY the reply would stay empty.
                    this.mRemote.transact(TRANSACTION_checkDarkMode, data, _reply, 0);
                    // Consumes the no-exception marker written by the Stub, or rethrows the
                    // exception the serving side recorded instead of returning a result.
                    _reply.readException();
                    // A reply int of 0 means false and any other value means true, mirroring how
                    // the Stub encodes booleans.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getDarkMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getDarkMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setDarkMode(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is flattened to 1 or 0 to match the Stub's readInt() != 0 test.
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setDarkMode, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean checkCompatibility(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // subId follows the header directly, which is where the Stub's first readInt
                    // expects it.
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_checkCompatibility, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getFiveGStatus(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_getFiveGStatus, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setFiveGStatus(int subId, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // subId is written before the flag because the Stub reads them in that order.
                    // Reversing these two writes would swap the values on the serving side.
                    data.writeInt(subId);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setFiveGStatus, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean checkGlobalDCMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkGlobalDCMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getGlobalDCMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getGlobalDCMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setGlobalDCMode(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setGlobalDCMode, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getGoogleStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getGoogleStatus, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setGoogleStatus(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setGoogleStatus, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkHighBrightnessMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkHighBrightnessMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getHighBrightnessMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getHighBrightnessMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setHighBrightnessMode(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setHighBrightnessMode, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean checkTouchMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkTouchMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public int getTouchMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getTouchMode, data, _reply, 0);
                    _reply.readException();
                    // The int is returned raw, with no boolean conversion, matching the Stub's
                    // writeInt of the touch mode.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setTouchMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode crosses unchanged, so any int the caller passes reaches
                    // setTouchMode on the serving side.
                    data.writeInt(mode);
                    this.mRemote.transact(TRANSACTION_setTouchMode, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean checkBypassMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_checkBypassMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getBypassMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getBypassMode, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void setBypassMode(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setBypassMode, data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startMirageWindowMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    // This literal is the same string as DESCRIPTOR, and the two must stay
                    // identical or enforceInterface on the serving side rejects this call.
                    data.writeInterfaceToken("com.elrino.luckytool.ITileServiceController");
                    this.mRemote.transact(TRANSACTION_startMirageWindowMode, data, _reply, 0);
                    _reply.readException();
                    // The int produced by the serving implementation is read back without
                    // conversion.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;

            }
        }
    }

    /**
     * An ITileServiceController that talks to no process. Every boolean query returns false, both
     * int queries return 0, every setter does nothing, and asBinder returns null.
     */
    class Default implements ITileServiceController {
        /**
         * Returns null, so there is no binder that could be passed to another process or to
         * asInterface.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Like every boolean method in Default, this answers false without any transaction.
         */
        @Override
        public boolean checkBypassMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean checkCompatibility(int subId) throws RemoteException {
            return false;
        }

        @Override
        public boolean checkDarkMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean checkGlobalDCMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean checkHighBrightnessMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean checkTouchMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean getBypassMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean getDarkMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean getFiveGStatus(int subId) throws RemoteException {
            return false;
        }

        @Override
        public boolean getGlobalDCMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean getGoogleStatus() throws RemoteException {
            return false;
        }

        @Override
        public boolean getHighBrightnessMode() throws RemoteException {
            return false;
        }

        /**
         * Returns 0 as the touch mode, the same value a caller would see if the server reported
         * mode 0.
         */
        @Override
        public int getTouchMode() throws RemoteException {
            return 0;
        }

        /**
         * Setters in Default ignore their arguments and leave no state behind, so a later get
         * still reports false or 0.
         */
        @Override
        public void setBypassMode(boolean enable) throws RemoteException {
        }

        @Override
        public void setDarkMode(boolean enable) throws RemoteException {
        }

        @Override
        public void setFiveGStatus(int subId, boolean enable) throws RemoteException {
        }

        @Override
        public void setGlobalDCMode(boolean enable) throws RemoteException {
        }

        @Override
        public void setGoogleStatus(boolean enable) throws RemoteException {
        }

        @Override
        public void setHighBrightnessMode(boolean enable) throws RemoteException {
        }

        @Override
        public void setTouchMode(int mode) throws RemoteException {
        }

        /**
         * Returns 0 without starting anything.
         */
        @Override
        public int startMirageWindowMode() throws RemoteException {
            return 0;
        }
    }
}
