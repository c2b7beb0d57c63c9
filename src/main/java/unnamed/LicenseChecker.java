/*
 * Asks the Play licensing service whether the app is licensed, using an Android service binding.
 * checkLicense first asks the LicenseCallback2 policy, and if the policy already allows, the
 * caller is told at once. Otherwise a LicenseRequest with a random nonce is queued in pending, the
 * service is bound, and onServiceConnected sends every queued request. A sent request moves to
 * inFlight until its ResultListener either gets verifyLicense, which checks the reply with the
 * decoded RSA public key, or times out into handleRetry. The service is unbound once inFlight is
 * empty.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicensingService;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class LicenseChecker
  implements ServiceConnection
{
  /**
   * One shared SecureRandom supplies the nonces for every checker instance.
   */
  private static final SecureRandom random = new SecureRandom();
  /**
   * Null until onServiceConnected runs. It is set back to null on disconnect or unbind, which
   * makes the next checkLicense bind again.
   */
  private ILicensingService service;
  private final Context context;
  private final LicenseCallback2 policy;
  private final String packageName;
  private final String versionCode;
  /**
   * Requests already sent to the service and waiting for a reply. When this set becomes empty, the
   * service is unbound.
   */
  private final Set<LicenseRequest> inFlight = new HashSet();
  /**
   * Requests waiting for a bound service; processPending drains them in FIFO order.
   */
  private final Queue<LicenseRequest> pending = new LinkedList();
  private PublicKey publicKey;
  /**
   * Handler on the background thread started in the constructor. It runs both reply processing and
   * timeouts, so the two never overlap.
   */
  private Handler handler;

  public LicenseChecker(Context paramContext, LicenseCallback2 paramLicenseCallback, String paramString)
  {
    this.context = paramContext;
    this.policy = paramLicenseCallback;
    // the first character of the given key is skipped before decoding
    this.publicKey = decodePublicKey(paramString.substring(1, paramString.length()));
    this.packageName = this.context.getPackageName();
    this.versionCode = getVersionCode(paramContext, this.packageName);
    // The thread must be started first, because getLooper waits for a running thread's looper to
    // exist.
    HandlerThread localHandlerThread = new HandlerThread("background thread");
    localHandlerThread.start();
    this.handler = new Handler(localHandlerThread.getLooper());
  }

  /**
   * Turns a Base64 string into an RSA public key from X.509-encoded bytes. A missing RSA provider
   * becomes a RuntimeException. Bad Base64 (a VerificationException from the Base64 helper) or a
   * malformed key becomes an IllegalArgumentException, so a bad key makes the constructor fail.
   */
  private static PublicKey decodePublicKey(String paramString)
  {
    try
    {
      byte[] arrayOfByte = Base64.decode(paramString);
      PublicKey localPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(arrayOfByte));
      return localPublicKey;
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      throw new RuntimeException(localNoSuchAlgorithmException);
    }
    catch (VerificationException localVerificationException)
    {
      throw new IllegalArgumentException(localVerificationException);
    }
    catch (InvalidKeySpecException localInvalidKeySpecException)
    {
      throw new IllegalArgumentException(localInvalidKeySpecException);
    }
  }

  /**
   * Synchronized together with the service callbacks, so a request cannot be queued while
   * onServiceConnected is draining pending.
   */
  public synchronized void checkLicense(LicenseCallback paramLicenseCallback)
  {
    // A positive answer from the policy skips the service entirely; no request or nonce is made.
    if (this.policy.isLicensed())
    {
      paramLicenseCallback.onAllow();
      return;
    }
    // Each request carries a fresh random nonce and the package name, which are sent to the
    // service.
    LicenseRequest localLicenseRequest = new LicenseRequest(this.policy, new LicensedResponder(), paramLicenseCallback, nextNonce(), this.packageName, this.versionCode);
    if (this.service == null)
    {
      try
      {
        // Flag 1 is BIND_AUTO_CREATE. If binding starts, the request waits in pending until
        // onServiceConnected sends it. If binding fails, the request is resolved at once through
        // the retry path. Since Android 5 a service intent must name its package (the Play store).
        boolean bool = this.context.bindService(new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"), this, 1);
        if (bool)
          this.pending.offer(localLicenseRequest);
        else
          handleRetry(localLicenseRequest);
      }
      catch (SecurityException localSecurityException)
      {
        // Binding without the licensing permission throws SecurityException. The caller then gets
        // MISSING_PERMISSION, and the request is dropped.
        paramLicenseCallback.onError(LicenseCallback.LicenseError.MISSING_PERMISSION);
      }
      return;
    }
    // Already bound, so the request is queued and sent right away.
    this.pending.offer(localLicenseRequest);
    processPending();
  }

  /**
   * Sends every queued request. It is not synchronized itself and relies on its callers,
   * checkLicense and onServiceConnected, holding the lock. A request joins inFlight only after the
   * remote call returns. A RemoteException resolves that request through handleRetry instead, and
   * the loop moves on to the next one.
   */
  private void processPending()
  {
    while (true)
    {
      LicenseRequest localLicenseRequest = (LicenseRequest)this.pending.poll();
      if (localLicenseRequest == null)
        return;
      try
      {
        // Creating the ResultListener already schedules the request's timeout.
        this.service.checkLicense(localLicenseRequest.getNonce(), localLicenseRequest.getPackageName(), new ResultListener(localLicenseRequest));
        this.inFlight.add(localLicenseRequest);
      }
      catch (RemoteException localRemoteException)
      {
        handleRetry(localLicenseRequest);
      }
    }
  }

  /**
   * Removing an unknown request does nothing, but unbind still runs whenever the set ends up
   * empty.
   */
  private synchronized void onRequestFinished(LicenseRequest paramLicenseRequest)
  {
    this.inFlight.remove(paramLicenseRequest);
    if (this.inFlight.isEmpty())
      unbind();
  }

  @Override
  public synchronized void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Wraps the binder in the AIDL proxy, then sends whatever checkLicense queued while binding.
    this.service = ILicensingService.Stub.asInterface(paramIBinder);
    processPending();
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only drops the reference. Queued requests stay in pending until a later bind or send drains
    // them.
    this.service = null;
  }

  /**
   * Reports RETRY to the policy and then asks it again, so the policy alone decides whether a
   * failed or timed-out check still counts as allowed.
   */
  private synchronized void handleRetry(LicenseRequest paramLicenseRequest)
  {
    this.policy.onLicenseResult(LicenseCallback2.LicenseResult.RETRY, null);
    if (this.policy.isLicensed())
      paramLicenseRequest.getCallback().onAllow();
    else
      paramLicenseRequest.getCallback().onDenied();
  }

  /**
   * Unbinding a connection that was never bound throws IllegalArgumentException, which is ignored.
   * service is cleared either way, so the next check binds anew.
   */
  private void unbind()
  {
    try
    {
      this.context.unbindService(this);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      // the service was not bound
    }
    this.service = null;
  }

  private int nextNonce()
  {
    return random.nextInt();
  }

  /**
   * Returns the versionCode as a decimal string, or an empty string if the package is not found.
   */
  private static String getVersionCode(Context paramContext, String paramString)
  {
    String str = "";
    try
    {
      str = String.valueOf(paramContext.getPackageManager().getPackageInfo(paramString, 0).versionCode);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return str;
  }

  /**
   * Releases the service binding through unbind, which also clears service.
   */
  public void destroy()
  {
    unbind();
  }

  /**
   * Binder callback handed to the service for one request; it owns that request's timeout.
   */
  class ResultListener extends LicenseResultListener.Stub
  {
    private final LicenseRequest request;
    private Runnable timeoutTask;

    public ResultListener(LicenseRequest paramLicenseRequest)
    {
      this.request = paramLicenseRequest;
      // On timeout, the request is resolved through handleRetry and removed from inFlight, which
      // may unbind the service.
      this.timeoutTask = new Runnable()
      {
        @Override
        public void run()
        {
          LicenseChecker.this.handleRetry(LicenseChecker.ResultListener.this.request);
          LicenseChecker.this.onRequestFinished(LicenseChecker.ResultListener.this.request);
        }
      };
      scheduleTimeout();
    }

    @Override
    public void verifyLicense(final int paramInt, final String paramString1, final String paramString2)
    {
      LicenseChecker.this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (LicenseChecker.this.inFlight.contains(LicenseChecker.ResultListener.this.request))
          {
            LicenseChecker.ResultListener.this.cancelTimeout();
            LicenseChecker.ResultListener.this.request.verify(LicenseChecker.this.publicKey, paramInt, paramString1, paramString2);
            LicenseChecker.this.onRequestFinished(LicenseChecker.ResultListener.this.request);
          }
        }
      });
    }

    // gives up on the request after 10 seconds without a response
    private void scheduleTimeout()
    {
      LicenseChecker.this.handler.postDelayed(this.timeoutTask, 10000L);
    }

    private void cancelTimeout()
    {
      LicenseChecker.this.handler.removeCallbacks(this.timeoutTask);
    }
  }
}
