/*
 * startSetup binds Play's billing service, asks whether in-app billing version 3 is supported, and
 * records the answer in mSetupDone. The other calls use the bound mService, so the setup's
 * onServiceConnected must already have run. Inventory queries and consumes run on new threads and
 * post their results through mMainHandler. A purchase stores its request code and listener, and
 * handleActivityResult delivers the purchase screen's answer once. Purchases enter results only
 * after verify accepts their signature. dispose unbinds and clears the state.
 */
package com.taldatec.sdk.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play billing service (version 3, in-app items) through its bound interface. Each
 * purchase's signature is checked with the app's public key. Listeners are called on the main
 * thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Negative, so these helper codes never equal the service codes above, and IabResult treats
	 * them as failures.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	static final String TAG = "IabHelper";
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Worker threads post here, which is how listeners end up running on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Only one purchase can be pending; a new launch overwrites both fields.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context outlives any activity, and bindService and unbindService use
		// this same context.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean setupDone() {
		return mSetupDone;
	}

	/** Binds the billing service; the listener hears whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Any code other than 0, including -1001 from a remote failure, leaves setup
					// not done.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("setup finished: " + response);
				// Runs on the main thread, where the framework delivers ServiceConnection
				// callbacks.
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "In-app billing is not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The resolve check comes first, so bindService is tried only when Play answers the
		// action. Either failure reports 3 to the listener at once, on the caller's thread.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Reads the owned purchases whose signatures are good, in the background. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the first batch of owned purchases.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists are parallel: the data at index i is signed by the
						// signature at index i.
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							} else {
								// A bad signature drops only that purchase; the result stays a
								// success.
								Log.w(TAG, "Purchase left out, its signature is wrong: " + data.get(i));
							}
						}
					}
					// Carries the service's code even when it is not 0.
					result = new IabResult(response, "Inventory refreshed.");
				} catch (Exception e) {
					// Any exception, including a JSONException from Purchase, ends up as -1001.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				// Only a success passes the inventory on; with response 6, for example, the
				// listener gets null.
				final Inventory finalInv = finalResult.isSuccess() ? inv : null;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the billing service's purchase screen for sku; its answer reaches the listener through
	 * handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData)
			throws RemoteException, IntentSender.SendIntentException {
		// Runs on the caller's thread; a RemoteException goes back to the caller.
		Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
				ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			final IabResult result = new IabResult(response, "Unable to buy item.");
			// Posted, so the listener hears the refusal on the main thread after this method has
			// returned.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabPurchaseFinished(result, null);
				}
			});
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// Stored before the screen starts, so handleActivityResult can match its answer.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Hands the purchase screen's answer to the purchase listener; false for other requests. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false for a repeated result after the listener has already been served.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call, so each launch reaches its listener at most once, and the
		// listener may start another purchase.
		mPurchaseListener = null;
		// A missing data intent counts as 6; a missing RESPONSE_CODE extra counts as 0.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// RESULT_CANCELED reports 1 whatever the response. Otherwise the response stands; for
			// example, RESULT_OK with response 7 reports 7.
			listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not made."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// A missing purchase or signature makes verify fail, which reports -1003.
			if (!verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."),
					new Purchase(purchaseData, signature));
		} catch (Exception e) {
			// Malformed purchase JSON lands here as -1002.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"Failed to read the purchase: " + e), null);
		}
		return true;
	}

	/** Consumes the purchase in the background. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The purchase's token names what to consume.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("consume " + purchase.getToken() + ": " + response);
				final IabResult result = new IabResult(response, "Consume finished.");
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		// Skipped when setup never bound, because unbinding an unknown connection throws.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// Afterwards, setupDone answers false until a new startSetup succeeds.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/** Whether signature is the app key's SHA1withRSA signature of purchaseData. */
	private boolean verify(String purchaseData, String signature) {
		try {
			// The key is decoded from mSignatureBase64 on every call, as an X.509-encoded RSA
			// public key.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * Prints only after enableDebugLogging(true).
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
