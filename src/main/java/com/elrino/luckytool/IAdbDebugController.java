/*
 * Binder interface for four calls: reading and setting an integer ADB port, fetching a Wi-Fi IP
 * string, and restarting ADB. The client side obtains the interface from an IBinder through
 * Stub.asInterface. The Proxy marshals each call into a Parcel with the interface token and sends
 * it under a fixed transaction code. The implementing object extends Stub, whose onTransact
 * decodes the code, calls the matching method and writes a no-exception header and any result.
 * Default answers 0, null or nothing for every call.
 */
package com.elrino.luckytool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdbDebugController extends IInterface {
	/**
	 * Written by every Proxy call and checked by onTransact, so a caller using any other token is
	 * refused.
	 */
	static final String DESCRIPTOR = "com.elrino.luckytool.IAdbDebugController";

	int getAdbPort() throws RemoteException;

	void setAdbPort(int port) throws RemoteException;

	String getWifiIP() throws RemoteException;

	void restartAdb() throws RemoteException;

	/**
	 * Fallback implementation that reports port 0 and a null IP, and whose setters and restart are
	 * ignored.
	 */
	class Default implements IAdbDebugController {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public int getAdbPort() throws RemoteException {
			return 0;
		}

		@Override
		public void setAdbPort(int port) throws RemoteException {
		}

		@Override
		public String getWifiIP() throws RemoteException {
			return null;
		}

		@Override
		public void restartAdb() throws RemoteException {
		}
	}

	abstract class Stub extends Binder implements IAdbDebugController {
		/**
		 * The four codes are consecutive offsets from FIRST_CALL_TRANSACTION; the Proxy sends and
		 * the switch matches the same constant for each method.
		 */
		static final int TRANSACTION_getAdbPort = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setAdbPort = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getWifiIP = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_restartAdb = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the object itself when it lives in this process; only
		 * a foreign binder is wrapped in a Proxy.
		 */
		public static IAdbDebugController asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IAdbDebugController))) {
				return ((IAdbDebugController) iin);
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
			int _arg0;
			// The token check covers only the user call range, leaving system transactions to pass
			// through unchecked.
			if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
				data.enforceInterface(descriptor);
			}
			switch (code) {
				case INTERFACE_TRANSACTION -> {
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_getAdbPort -> {
					int _result = this.getAdbPort();
					// The header precedes the int, matching the Proxy's readException followed by
					// readInt.
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_setAdbPort -> {
					// The single int argument is read exactly as Proxy.setAdbPort writes it after
					// the token.
					_arg0 = data.readInt();
					this.setAdbPort(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getWifiIP -> {
					String _result = this.getWifiIP();
					reply.writeNoException();
					// A null IP is carried by writeString and read back as null by the Proxy, so
					// callers must handle a null address.
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_restartAdb -> {
					this.restartAdb();
					reply.writeNoException();
					return true;
				}
				default -> {
					// Codes outside the four calls go to Binder.onTransact.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IAdbDebugController {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int getAdbPort() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAdbPort, _data, _reply, 0);
					// readException must come before readInt; otherwise the header would be read
					// as the port.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setAdbPort(int port) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The port is sent as-is with no range check here; any validation happens in
					// the implementing object.
					_data.writeInt(port);
					mRemote.transact(Stub.TRANSACTION_setAdbPort, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getWifiIP() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getWifiIP, _data, _reply, 0);
					_reply.readException();
					// Returns whatever string the serving side wrote, including null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void restartAdb() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_restartAdb, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder rather than this Proxy, so passing it on lets another
				// process reach the real service.
				return mRemote;
			}
		}
	}
}
