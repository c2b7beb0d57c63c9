package unnamed;
// Stand-in (stubs/): a piece of the Google Play licensing client library (outside code), written from its callers.

import android.os.Binder;
import android.os.IInterface;
import android.os.IBinder;
import android.os.RemoteException;

/** Receives the licensing service's answer to one request. */
public interface LicenseResultListener extends IInterface {

	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	abstract class Stub extends Binder implements LicenseResultListener {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
