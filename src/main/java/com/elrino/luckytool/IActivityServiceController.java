/*
 * Defines a Binder interface with two remote calls: one force-stops a package for a user id, and
 * one returns the current UserInfo. A caller wraps a received IBinder with Stub.asInterface. For a
 * remote binder, the resulting Proxy writes the interface token and arguments into a Parcel and
 * sends them under a transaction code. On the serving side, Stub.onTransact reads them back in the
 * same order and runs the concrete implementation. The nullable UserInfo reply travels through
 * _Parcel as a presence flag followed by its contents.
 */
package com.elrino.luckytool;

import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IActivityServiceController extends IInterface {
	/**
	 * Interface token that the Proxy writes first and enforceInterface checks, so both ends must
	 * carry the same string.
	 */
	static final String DESCRIPTOR = "com.elrino.luckytool.IActivityServiceController";

	void forceStopPackage(String pkg, int userId) throws RemoteException;

	UserInfo getCurrentUser() throws RemoteException;

	/**
	 * Every method here does nothing or returns null, so a caller using it gets a null UserInfo
	 * and a null binder.
	 */
	class Default implements IActivityServiceController {
		@Override
		public void forceStopPackage(String pkg, int userId) throws RemoteException {
		}

		@Override
		public UserInfo getCurrentUser() throws RemoteException {
			return null;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	abstract class Stub extends Binder implements IActivityServiceController {
		/**
		 * Each call is identified by its offset from FIRST_CALL_TRANSACTION, and Proxy and
		 * onTransact must agree on every number.
		 */
		static final int TRANSACTION_forceStopPackage = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getCurrentUser = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
			// object when the caller shares its process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null, and a local Stub is returned directly with no marshalling;
		 * any other binder is wrapped in a Proxy.
		 */
		public static IActivityServiceController asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IActivityServiceController))) {
				return ((IActivityServiceController) iin);
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;
			String _arg0;
			int _arg1;
			UserInfo _result;
			// Only user call codes carry a token to check; system codes such as
			// INTERFACE_TRANSACTION arrive without one.
			if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
				data.enforceInterface(descriptor);
			}
			switch (code) {
				case INTERFACE_TRANSACTION -> {
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_forceStopPackage -> {
					// Reads the string before the int, the same order in which
					// Proxy.forceStopPackage writes pkg and userId.
					_arg0 = data.readString();
					_arg1 = data.readInt();
					this.forceStopPackage(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getCurrentUser -> {
					_result = this.getCurrentUser();
					// The no-exception header must come before the result, because the Proxy calls
					// readException before reading the UserInfo.
					reply.writeNoException();
					_Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				}
				default -> {
					// Unknown codes fall back to Binder's own handling, which returns false for
					// codes it does not recognise.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IActivityServiceController {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void forceStopPackage(String pkg, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pkg);
					_data.writeInt(userId);
					mRemote.transact(Stub.TRANSACTION_forceStopPackage, _data, _reply, 0);
					// Rethrows any exception the serving side recorded, and the finally block
					// recycles both parcels even when the call fails.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public UserInfo getCurrentUser() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				UserInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentUser, _data, _reply, 0);
					_reply.readException();
					_result = _Parcel.readTypedObject(_reply, UserInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}

	class _Parcel {
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
			// A leading zero means the sender had null, so the creator is never called; for
			// example a reply whose flag is 0 makes getCurrentUser return null.
			if ((parcel.readInt() != 0)) {
				return c.createFromParcel(parcel);
			}
			return null;
		}

		/**
		 * Writes 1 and then the object, or only 0 for null, which is the layout readTypedObject
		 * expects.
		 */
		private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
			if ((value != null)) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}
	}
}
