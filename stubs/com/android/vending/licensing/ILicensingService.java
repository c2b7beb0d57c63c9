package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import unnamed.LicenseResultListener;

/**
 * Stand-in for the Google Play licensing service interface (an AIDL interface of the Play store's
 * licensing library). This stand-in's service always answers "not licensed" (code 1), unsigned.
 */
public interface ILicensingService extends IInterface {

	void checkLicense(long nonce, String packageName, LicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService {

		public static ILicensingService asInterface(IBinder binder) {
			return new ILicensingService() {
				@Override
				public void checkLicense(long nonce, String packageName, LicenseResultListener listener) throws RemoteException {
					listener.verifyLicense(1, null, null);
				}

				@Override
				public IBinder asBinder() {
					return binder;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
