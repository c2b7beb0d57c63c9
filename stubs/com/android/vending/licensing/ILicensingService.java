package com.android.vending.licensing;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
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
				public void checkLicense(long nonce, String packageName, final LicenseResultListener listener) throws RemoteException {
					// like the remote service, the answer comes after the call has returned
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								listener.verifyLicense(1, null, null);
							} catch (RemoteException e) {
								// the caller is gone
							}
						}
					});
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
