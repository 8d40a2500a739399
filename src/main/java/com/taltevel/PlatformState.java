/*
 * Connects the game to Google sign-in, Google Play billing, AppsFlyer and Kontagent tracking, and
 * a game server reached through HttpRequestUtil, all from one lazily created instance. init must
 * run first: it stores the Activity that the other calls use to post work with runOnUiThread, and
 * it reads gameId and the Kontagent key from manifest metadata. login builds a GameHelper whose
 * listener either exchanges a Google token for a server account or falls back to the saved visitor
 * credentials, which is also what visitorLogin does directly. Purchase, logout and leave results
 * go back through the base class callbacks onPayFinish, onLogoutFinish and onLeavePlatform.
 */
package com.taltevel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;
import com.google.lk.games.basegameutils.AuthUtil;
import com.google.lk.games.basegameutils.GameHelper;
import com.kontagent.Kontagent;
import com.taldatec.pay.util.LKPayListener;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.googleplay.pay.LKGooglePay;
import com.lk.sdk.BasePlatformState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PlatformState extends BasePlatformState {
	/**
	 * Created on the first getInstance call; the null check takes no lock.
	 */
	private static PlatformState instance = null;
	private String upsightApiKey;
	private Activity mActivity = null;
	private String gameId;
	public final static String TAG = "lk_russia";
	GameHelper mHelper;
	/**
	 * Cleared when no saved visitor name or password exists and a first visitor login is requested
	 * instead; nothing here sets it back to true.
	 */
	public boolean gotVisitor = true;

	public static PlatformState getInstance() {
		if (instance == null) {
			instance = new PlatformState();
		}
		return instance;
	}

	/**
	 * Must run before the other methods, because mActivity stays null until then and most of them
	 * dereference it. Any exception is printed, and the steps after it are skipped, so a throw
	 * from the billing init leaves Kontagent unstarted and sends no visitor login.
	 */
	public void init(final Activity activity) {
		this.mActivity = activity;
		this.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "begin init");
				try {

					String dev_key = getMeteDataByKey(mActivity,
							"AppsFlayerDevKey");
					gameId = getMeteDataByKey(mActivity, "LK_GameID");
					Log.i(TAG, "AppsFlyerKey:" + dev_key);
					// The key is set before sendTracking so that the launch report can use it.
					AppsFlyerLib.setAppsFlyerKey(dev_key);
					AppsFlyerLib
							.sendTracking(mActivity.getApplicationContext());
					AppsFlyerLib.setDeviceTrackingDisabled(true);
					LKGooglePay.getInstance().init(mActivity);
					upsightApiKey = getMeteDataByKey(mActivity,
							"UpsightApiKey");
					Log.i(TAG, "upsightApiKey:" + upsightApiKey);
					// upsightAd reads upsightApiKey, which is assigned just above, so these two
					// steps must stay in this order.
					upsightAd();
					HttpRequestUtil.getInstance().visitorFirstLogin(
							mActivity, gameId);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts a Kontagent session keyed by a device id. The id is the ANDROID_ID, or a fresh random
	 * UUID when that is null or equals the singled-out value, so such devices get a new id on each
	 * call. Then it sends the OS release as device information.
	 */
	private void upsightAd() {
		String androidID = android.provider.Settings.Secure.getString(
				mActivity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		Log.d(TAG, "androidID is " + androidID);
		String uuid = androidID;
		if (androidID == null) {
			uuid = UUID.randomUUID().toString();
		} else if ("9774d56d682e549c".equals(androidID)) // 解决某些设备获取不唯一的问题
		{
			uuid = UUID.randomUUID().toString();
		}
		Kontagent.startSession(upsightApiKey,
				mActivity, "production", uuid, false);
		Map<String, String> data = new HashMap<String, String>();

		data.put("v_maj", Build.VERSION.RELEASE);
		Kontagent.sendDeviceInformation(data);

	}

	private void googlePlusInit() {
		// A new GameHelper is built on every login() call; the earlier one is stopped and replaced.
		if (mHelper != null) {
			mHelper.onStop();
		}
		mHelper = new GameHelper(mActivity, 15);
		// On success, the listener fetches a token and registers the account with the server. On
		// failure, it follows the same credential check as visitorLogin.
		GameHelper.GameHelperListener listner = new GameHelper.GameHelperListener() {

			@Override
			public void onSignInSucceeded() {
				// GoogleAuthUtil.getToken blocks, so it runs in doInBackground, and onPostExecute
				// makes the server call on the UI thread. If getToken throws, accessToken stays
				// null and thirdRegisterAccount still receives that null.
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						Log.i(TAG, "login success");
						String accessToken = null;
						try {
							accessToken = GoogleAuthUtil.getToken(mActivity,
									Plus.AccountApi
											.getAccountName(mHelper
													.getApiClient()),
									AuthUtil.SCOPE_STRING);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return accessToken;
					}

					protected void onPostExecute(String accessToken) {
						Log.i(TAG, "Access token retrieved");
						HttpRequestUtil.getInstance().thirdRegisterAccount(
								mActivity,
								accessToken,
								Plus.AccountApi.getAccountName(mHelper
										.getApiClient()), gameId);
					}
				};

				task.execute();

			}

			@Override
			public void onSignInFailed() {
				Log.i(TAG, "login fail");
				SharedPreferences pref = mActivity.getSharedPreferences(
						"russiaLoginData", mActivity.MODE_PRIVATE);
				String name = pref.getString("userName", "");
				String password = pref.getString("passWord", "");
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
					gotVisitor = false;
					HttpRequestUtil.getInstance().visitorFirstLogin(mActivity,
							gameId);
				} else {
					
					HttpRequestUtil.getInstance().visitorLogin(mActivity,
							name, password);
				}

			}
		};
		Log.i(TAG, "onCreate");
		// setup only registers the listener; the sign-in attempt starts when login calls onStart.
		mHelper.setup(listner);
	}

	/**
	 * googlePlusInit runs before onStart on every call, so each attempt gets a new helper rather
	 * than reusing the previous one.
	 */
	public void login() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				googlePlusInit();
				mHelper.onStart(mActivity);
			}
		});
	}

	/**
	 * Reads the pair saved under russiaLoginData. If either value is empty, gotVisitor is cleared
	 * and a new visitor is requested with gameId; otherwise the saved name and password are sent.
	 */
	public void visitorLogin() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = mActivity.getSharedPreferences(
						"russiaLoginData", mActivity.MODE_PRIVATE);
				String name = pref.getString("userName", "");
				String password = pref.getString("passWord", "");
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
					gotVisitor = false;
					HttpRequestUtil.getInstance().visitorFirstLogin(mActivity,
							gameId);
				} else {
					
					HttpRequestUtil.getInstance().visitorLogin(mActivity,
							name, password);
				}
			}
		});
	}

	/**
	 * rate, productName and orderId are only logged. Billing uses productId, amount, customInfo
	 * and productDesc, and ext is parsed only for tracking on success.
	 */
	public void pay(final String rate, final String productName,
			final String orderId, final String customInfo, final String amount,
			final String productId, final String productDesc, final String ext) {
		this.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "rate:" + rate);
				Log.i(TAG, "productName:" + productName);
				Log.i(TAG, "orderId:" + orderId);
				Log.i(TAG, "customInfo:" + customInfo);
				Log.i(TAG, "amount:" + amount);
				Log.i(TAG, "productId:" + productId);
				Log.i(TAG, "productDesc:" + productDesc);
				Log.i(TAG, "ext:" + ext);
				LKGooglePay.getInstance().pay(productId, amount, customInfo,
						productDesc, new LKPayListener() {

							@Override
							public void onSuccess(String orderId) {
								// A throw in this block skips only the tracking; the caller still
								// gets the success result below.
								try {
									Log.i(TAG, "pay onSuccess");
									JSONObject obj = new JSONObject(ext);
									String level = obj.optString("level");
									AppsFlyerLib
											.sendTrackingWithEvent(
													mActivity.getApplicationContext(),
													"purchase", "");
									// Integer.valueOf throws on a non-integer amount such as
									// "4.99", and the catch then skips the remaining tracking.
									Kontagent.revenueTracking(
											Integer.valueOf(amount), null);
									JSONObject event = new JSONObject();
									event.put("st1", "Diamond_purchase");
									event.put("st2", "");
									event.put("st3", "");
									event.put("level", level);
									event.put("value", amount);
									event.put("name", productId);
									// customInfo needs at least three colon-separated parts: for
									// "a:b:42" the uid is "42", while "a:b" throws and the event
									// is not sent.
									event.put("uid", customInfo.split(":")[2]);
									// The event uses the keys that customEvent reads, so it is
									// sent with Diamond_purchase as its name.
									customEvent(event.toString(), "");
								} catch (Exception e) {
									e.printStackTrace();
								}
								PlatformState.this.onPayFinish(PAY_STATUS.SUCCESS);

							}

							@Override
							public void onFailed(int errorType) {
								Log.i(TAG, "pay onFailed");
								PlatformState.this.onPayFinish(PAY_STATUS.FAILED);
							}

							@Override
							public void onCancel(String orderId) {
								Log.i(TAG, "pay onCancel");
								PlatformState.this.onPayFinish(PAY_STATUS.CANCEL);
							}
						});
			}
		});

	}

	/**
	 * Sends an AppsFlyer registration event; PluginInterface calls this when a role is created.
	 */
	public void onRegister() {
		AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(),
				"registration", "");
	}

	public void logout() {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mHelper only exists after a Google sign-in attempt
				if (mHelper != null) {
					mHelper.signOut();
				}
				// onLogoutFinish is reported even when no Google session ever existed.
				PlatformState.this.onLogoutFinish();
			}
		});
	}

	/**
	 * Restarts the Kontagent session that onStop ended, using the key stored during init, and
	 * turns on debug output each time.
	 */
	public void onResume() {
		try {
			Kontagent.enableDebug();
			Kontagent.startSession(upsightApiKey,
					mActivity, "production");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onStart() {
		Log.i(TAG, "onStart");

	}

	public void onStop() {
		Log.i(TAG, "onStop");
		Kontagent.stopSession();
		if (mHelper != null) {
			mHelper.onStop();
		}
	}

	/**
	 * Both the sign-in helper and the billing handler receive every result, whatever its request
	 * code.
	 */
	public void onActivityResult(int request, int response, Intent data) {
		Log.i(TAG, "request:" + request + ";response:" + response);
		if (mHelper != null) {
			mHelper.onActivityResult(request, response, data);
		}
		GooglePayMain.getInstance().onActivityResult(request, response, data);
	}

	/**
	 * Only notifies the base class through onLeavePlatform; no session or helper is stopped here.
	 */
	public void destory() {
		PlatformState.getInstance().onLeavePlatform();
	}

	/**
	 * info must be a JSON object, and any missing key becomes an empty string through optString.
	 * The keys level, value, name and uid are renamed to l, v, n and s, and st1 is also used as
	 * the Kontagent event name. Invalid JSON is caught, so nothing is sent.
	 */
	public void customEvent(final String info, String ext) {
		// 用于收集游戏运营数据；
		try {
			Log.i(TAG, "customEvent:" + info);
			JSONObject obj = new JSONObject(info);
			String st1 = obj.optString("st1");
			String st2 = obj.optString("st2");
			String st3 = obj.optString("st3");
			String level = obj.optString("level");
			String value = obj.optString("value");
			String name = obj.optString("name");
			String uid = obj.optString("uid");
			Map<String, String> params = new HashMap<String, String>();
			params.put("st1", st1);
			params.put("st2", st2);
			params.put("st3", st3);
			params.put("l", level);
			params.put("v", value);
			params.put("n", name);
			params.put("s", uid);
			Kontagent.customEvent(st1, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
