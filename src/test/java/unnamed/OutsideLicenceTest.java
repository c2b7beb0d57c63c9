/*
 * Runs a full licence check through LicenseChecker with a policy and a callback that only record
 * what arrives. It pumps the main looper until one of the callback's methods fires, then asserts a
 * denial, a NOT_LICENSED result in the policy, and a closed gate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.KeyPairGenerator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Licence checks stay in force: the licensing service answers "not licensed", the check reports
 * a denial, and the app's gates stay closed.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideLicenceTest {

	@Test
	public void licenceCheckIsDeniedAndGatesStayClosed() throws Exception {
		// One-element arrays let the anonymous classes store results that the test reads
		// afterwards.
		final LicenseCallback2.LicenseResult[] recorded = new LicenseCallback2.LicenseResult[1];
		LicenseCallback2 policy = new LicenseCallback2() {
			public boolean isLicensed() {
				return recorded[0] == LicenseResult.LICENSED;
			}

			public void onLicenseResult(LicenseResult result, LicenseDetails details) {
				recorded[0] = result;
			}
		};
		// All three callback methods count the latch down, so the wait ends on allow, denial or
		// error alike; only onDenied sets the flag.
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] denied = new boolean[1];
		LicenseCallback callback = new LicenseCallback() {
			public void onAllow() {
				done.countDown();
			}

			public void onDenied() {
				denied[0] = true;
				done.countDown();
			}

			public void onError(LicenseError error) {
				done.countDown();
			}
		};
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// The key string is "x" followed by a freshly generated RSA public key in Base64.
		String key = "x" + java.util.Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());

		new LicenseChecker(RuntimeEnvironment.getApplication(), policy, key).checkLicense(callback);
		// the answer comes on the checker's background thread and may post back to the main looper
		for (int i = 0; i < 100 && done.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each round runs the work posted to the main looper, then waits up to 50 ms, about 5
			// s over all 100 rounds.
			done.await(50, TimeUnit.MILLISECONDS);
		}
		// A latch at zero shows a callback fired, not merely that the loop ran out.
		assertEquals(0, done.getCount());
		assertTrue(denied[0]);
		assertEquals(LicenseCallback2.LicenseResult.NOT_LICENSED, recorded[0]);
		// After the denial, the gate with these arguments must report closed.
		assertFalse(LicenseConstants.checkGate(70, 3, 0, 42, RuntimeEnvironment.getApplication()));
	}
}
