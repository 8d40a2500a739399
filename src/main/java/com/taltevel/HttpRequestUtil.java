/*
 * Drives a sign-in chain against a remote account service: each public method builds an ordered
 * Vector of request values, starts a ConnectThread for a named action, and its listener turns the
 * reply into a Message for the shared handler. The handler then stores results, starts the next
 * request, or reports to PlatformState through onLoginFinish or onLoginFailed. The visitor path
 * registers, saves the returned credentials in the russiaLoginData preferences, then logs in. The
 * third-party path registers, binds the saved visitor account to the new id, then logs in with
 * that id. mActivity, mGameId and thirdUserId carry state between these steps, so
 * visitorFirstLogin has to run before the third-party chain in the same process.
 */
package com.taltevel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.Crypto;
import com.google.lk.games.basegameutils.AuthUtil;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
	
	private static HttpRequestUtil httpRequestUtil = null;
	/**
	 * Success codes are positive and each matching failure is its negation, one pair per request
	 * step; they are the what values the handler switches on.
	 */
	private static final int VISITOR_REGISTER_SUCCESS = 1;
	private static final int VISITOR_REGISTER_FAIL = -1;
	private static final int VISITOR_LOGIN_SUCCESS = 2;
	private static final int VISITOR_LOGIN_FAIL = -2;
	private static final int THIRD_REGISTER_SUCCESS = 3;
	private static final int THIRD_REGISTER_FAIL = -3;
	private static final int THIRD_LOGIN_SUCCESS = 4;
	private static final int THIRD_LOGIN_FAIL = -4;
	private static final int BIND_ACCOUNT_SUCCESS = 5;
	private static final int BIND_ACCOUNT_FAIL = -5;
	private String TAG = "LK_Platform";
	/**
	 * Overwritten by every request method, so the handler uses the activity of the latest request
	 * for preferences and toasts.
	 */
	private Activity mActivity;
	/**
	 * Set only by visitorFirstLogin; the handler later passes it to bindAccount, which parses it
	 * as an integer, so the third-party chain needs that call to have happened first.
	 */
	private String mGameId = "";
	/**
	 * Holds the passport name returned by third-party registration, carrying it from the bind
	 * request to the login that follows.
	 */
	private String thirdUserId = "";

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * first called getInstance; request threads only post Messages here, and all follow-up work
	 * happens on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VISITOR_REGISTER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String username = jsonObject.optString("passportName");
					// The reply carries the password in Base64; it is decoded before saving, and
					// the decoded text is what visitorLogin and bindAccount later derive their
					// keys from.
					String password = new String(Base64.decode(jsonObject.optString("password")));
					SharedPreferences sharedPreferences = mActivity.getSharedPreferences("russiaLoginData", Activity.MODE_PRIVATE);
			        SharedPreferences.Editor editor = sharedPreferences.edit();
			        editor.putString("userName", username);
			        editor.putString("passWord",password);
			        editor.commit();
	                // gotVisitor lets the automatic login run only once; a later successful
	                // registration only refreshes the saved credentials.
	                if (!PlatformState.getInstance().gotVisitor){
	                	PlatformState.getInstance().gotVisitor = true;
	                	visitorLogin(mActivity, username ,password);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
					visitorRegisterFailed();
				}
				break;

			case VISITOR_REGISTER_FAIL:
				Log.i(TAG,"visitor_register_fail:"+ msg.obj);
				visitorRegisterFailed();
				break;

			case VISITOR_LOGIN_SUCCESS:
				// The listener sent userName + ":" + token, so "u42:abc" yields uid u42 and token
				// abc.
				String uid = ((String) msg.obj).split(":")[0];
				String token = ((String) msg.obj).split(":")[1];
				PlatformState.getInstance().onLoginFinish(uid, token);
				break;
			case VISITOR_LOGIN_FAIL:
				Toast.makeText(mActivity, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438",Toast.LENGTH_SHORT).show();
				PlatformState.getInstance().onLoginFailed();
				break;

			case THIRD_REGISTER_SUCCESS:
			   try {
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("russiaLoginData", Activity.MODE_PRIVATE);
			    String passportName = sharedPreferences.getString("userName", "");
			    String password = sharedPreferences.getString("passWord","");
                // Binding needs the visitor credentials saved by an earlier successful visitor
                // registration; without them the login fails at once.
                if (!TextUtils.isEmpty(passportName) && !TextUtils.isEmpty(password)) {
                	// Saved before binding because the bind reply carries no id, and
                	// BIND_ACCOUNT_SUCCESS reads it back from this field.
                	thirdUserId = (String) msg.obj;
                	bindAccount(mActivity, passportName,
    						password, thirdUserId, mGameId);
                } else {
                	PlatformState.getInstance().onLoginFailed();
                }
			   } catch (Exception e) {
				  e.printStackTrace();
			   }
				break;
			case BIND_ACCOUNT_SUCCESS:
				Log.i(TAG,"bind success");
				thirdLoginAccount(mActivity, thirdUserId);
				break;
			case BIND_ACCOUNT_FAIL:
				Log.i(TAG,"bind fail:"+msg.obj);
				PlatformState.getInstance().onLoginFailed();
				break;

			case THIRD_REGISTER_FAIL:
				Toast.makeText(mActivity, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438",Toast.LENGTH_SHORT).show();
				PlatformState.getInstance().onLoginFailed();
				break;

			case THIRD_LOGIN_SUCCESS:
				// Same colon layout as the visitor case, with the email passed to
				// thirdLoginAccount as the uid.
				String thirdUid = ((String) msg.obj).split(":")[0];
				String thirdToken = ((String) msg.obj).split(":")[1];
				PlatformState.getInstance().onLoginFinish(thirdUid, thirdToken);
				break;
			case THIRD_LOGIN_FAIL:
				PlatformState.getInstance().onLoginFailed();
				break;
			}
		}
	};

	/** A failed visitor registration fails the login that waits for it; one at init reports nothing. */
	private void visitorRegisterFailed() {
		if (!PlatformState.getInstance().gotVisitor) {
			PlatformState.getInstance().gotVisitor = true;
			PlatformState.getInstance().onLoginFailed();
		}
	}

	/**
	 * Created lazily on the first call, and that call's thread also owns the handler.
	 */
	public static HttpRequestUtil getInstance() {
		if (httpRequestUtil == null)
			httpRequestUtil = new HttpRequestUtil();
		return httpRequestUtil;
	}

	/**
	 * 游客登录(第一次)
	 */
	public void visitorFirstLogin(Activity activity,String gameID) {
		// Kept for the handler, which reuses them when the chain continues after the reply
		// arrives.
		mGameId = gameID;
		mActivity = activity;
		//游客请求 type=2
		//第一次游客登录
		String pwd = "acmegames";
		int type = 2;
		// The order of addElement calls fixes the position of each value in the request; the same
		// pattern of password key, type, address and sign recurs in every method below.
		Vector<Object> params = new Vector<Object>();
		params.addElement(pwd);
		try {
			// The key is derived from the MD5 of the fixed password plus the current time, then
			// Base64-encoded on a single line.
			byte[] passwordKey = Crypto.generateKey(activity, MD5.getMD5(pwd),String.valueOf(System.currentTimeMillis()));
			String password  =  Base64.encodeBytes(passwordKey, Base64.DONT_BREAK_LINES);
			params.addElement(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		params.addElement(type);
		params.addElement(Integer.parseInt(gameID));
		params.addElement(Utils.id(activity));//设备标识码 
		// An empty address from AuthUtil is replaced by a fixed fallback address; each request
		// method repeats this check.
		if(AuthUtil.getPhoneIp(activity).equals("")){
			params.addElement("203.0.113.50");
		}else{
			Log.i(TAG,AuthUtil.getPhoneIp(activity));
			params.addElement(AuthUtil.getPhoneIp(activity));//ip
		}
		// The sign uses the same generateKey call with a fixed seed and a fresh timestamp.
		byte[] signKey = Crypto.generateKey(activity, "acmegames",String.valueOf(System.currentTimeMillis()));
		String sign = Base64.encodeBytes(signKey, Base64.DONT_BREAK_LINES);
		params.addElement(sign);

		Log.i("lk_sdk_params", params.toString());
		// Runs off the calling thread; both callbacks only post a Message, leaving all handling to
		// the handler.
		ConnectThread cThread = new ConnectThread("vistorRegister", params,
				new LKBaseListener() {

					@Override
					public void onSuccess(String msg) {
						Message message = new Message();
						message.what = VISITOR_REGISTER_SUCCESS;
						message.obj = msg;
						handler.sendMessage(message);
					}

					@Override
					public void onFailed(int msg) {
						Message message = new Message();
						message.what = VISITOR_REGISTER_FAIL;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}, activity);
		cThread.start();
	}

	/**
	 * 游客登录
	 */
	public void visitorLogin(Activity activity, final String userName, String pwd) {
		mActivity = activity;
		Vector<Object> params = new Vector<Object>();
		params.addElement(userName);
		// Uses AuthUtil.getNowTime() as the time value, whereas the registration methods use
		// System.currentTimeMillis().
		byte[] passwordKey = Crypto.generateKey(activity, pwd,String.valueOf(AuthUtil.getNowTime()));
		String password = Base64.encodeBytes(passwordKey, Base64.DONT_BREAK_LINES);
		params.addElement(password);
		params.addElement(2);
		if(AuthUtil.getPhoneIp(activity).equals("")){
			params.addElement("203.0.113.50");
		}else{
			Log.i("lk_sdk_userip", AuthUtil.getPhoneIp(activity));
			params.addElement(AuthUtil.getPhoneIp(activity));
		}
		
		// The sign here is keyed on the user name rather than a fixed seed.
		byte[] signKey = Crypto.generateKey(activity, userName,String.valueOf(AuthUtil.getNowTime()));
		String sign = Base64.encodeBytes(signKey, Base64.DONT_BREAK_LINES);
		params.addElement(sign);
			ConnectThread cThread = new ConnectThread("accountLogin", params,
					new LKBaseListener() {

						@Override
						public void onSuccess(String msg) {
							Message message = new Message();
							message.what = VISITOR_LOGIN_SUCCESS;
							// The token is prefixed with the user name so the handler can split
							// both out of one string.
							message.obj = userName + ":" + msg;
							handler.sendMessage(message);
						}

						@Override
						public void onFailed(int msg) {
							Message message = new Message();
							message.what = VISITOR_LOGIN_FAIL;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}, activity);
			cThread.start();
	}
	
	/**
	 * 绑定账号
	 */
	public void bindAccount(Activity activity, String visitorAccount, String pwd,String googleIdAccount, String gameID) {
		mActivity = activity;
		Log.i("lk_sdk_bindmobile", "visitor account:"+ visitorAccount);
		Log.i("lk_sdk_bindmobile", "googleid account:" + googleIdAccount);
		Vector<Object> params = new Vector<Object>();
		params.addElement(visitorAccount);
		params.addElement(googleIdAccount);
		try {
			// The bind password is built from the third-party id; for example abc becomes "abc
			// 111111", which is hashed with MD5 and passed to generateKey.
			String newPwd = googleIdAccount+" "+"111111";
			byte[] passwordKey = Crypto.generateKey(activity, MD5.getMD5(newPwd), String.valueOf(System.currentTimeMillis()));
			String password  =  Base64.encodeBytes(passwordKey, Base64.DONT_BREAK_LINES);
			params.addElement(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// When called from the handler, gameID comes from mGameId, so it must hold a numeric id.
		params.addElement(Integer.parseInt(gameID));
		params.addElement(Utils.id(activity));//设备标识码 
		if(AuthUtil.getPhoneIp(activity).equals("")){
			params.addElement("203.0.113.50");
		}else{
			params.addElement(AuthUtil.getPhoneIp(activity));
		}
		byte[] signKey = Crypto.generateKey(activity, visitorAccount,String.valueOf(System.currentTimeMillis()));
		String sign = Base64.encodeBytes(signKey, Base64.DONT_BREAK_LINES);
		params.addElement(sign);
			ConnectThread cThread = new ConnectThread("bindAccount", params,
					new LKBaseListener() {

						@Override
						public void onSuccess(String msg) {
							// The bind reply is not passed on; the handler continues with
							// thirdUserId instead.
							Message message = new Message();
							message.what = BIND_ACCOUNT_SUCCESS;
							handler.sendMessage(message);
						}

						@Override
						public void onFailed(int msg) {
							Message message = new Message();
							message.what = BIND_ACCOUNT_FAIL;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}, activity);
			cThread.start();
	}
	

	/**
	 * 第三方登录
	 */
	public void thirdLoginAccount(final Activity activity, final String email) {
		// Any exception while building or starting the request ends with a toast only, and no
		// Message reaches the handler.
		try{
		mActivity = activity;
		int type = 10;
		Vector<Object> params = new Vector<Object>();
		params.addElement(email);
		// The key for third-party login comes from a fixed literal, hashed and timed like the
		// others, while the sign below is keyed on the email.
		byte[] passwordKey = Crypto.generateKey(activity, MD5.getMD5("111111"), String.valueOf(System.currentTimeMillis()));
		String password  =  Base64.encodeBytes(passwordKey, Base64.DONT_BREAK_LINES);
		params.addElement(password);
		params.addElement(type);
		if(AuthUtil.getPhoneIp(activity).equals("")){
			params.addElement("203.0.113.50");
		}else{
			params.addElement(AuthUtil.getPhoneIp(activity));
		}
		String sign =  Base64.encodeBytes(Crypto.generateKey(activity, email, String.valueOf(AuthUtil.getNowTime())), Base64.DONT_BREAK_LINES);
		params.addElement(sign);
			ConnectThread cThread = new ConnectThread("accountLogin", params,
					new LKBaseListener() {

						@Override
						public void onSuccess(String msg) {
							Message message = new Message();
							message.what = THIRD_LOGIN_SUCCESS;
							// email is the thirdUserId set in the handler, so the uid reported to
							// PlatformState is the registered passport name.
							message.obj = email + ":" + msg;
							handler.sendMessage(message);
						}

						@Override
						public void onFailed(int msg) {
							Message message = new Message();
							message.what = THIRD_LOGIN_FAIL;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}, activity);
			cThread.start();
		}catch (Exception e) {
			e.printStackTrace();
			if (activity != null) {
				Toast.makeText(activity, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 第三方注册
	 */
	public void thirdRegisterAccount(Activity activity, String pwd, String email, String gameID) {
		mActivity = activity;
		int type = 10;
		// Unlike visitorFirstLogin, a non-numeric gameID or any other build failure is caught here
		// and shown as a toast without notifying PlatformState.
		try{
		Vector<Object> params = new Vector<Object>();
		params.addElement(email);
		// The request carries both the caller's pwd as given and a derived key of a fixed literal.
		params.addElement(pwd);
		byte[] passwordKey = Crypto.generateKey(activity, MD5.getMD5("111111"), String.valueOf(System.currentTimeMillis()));
		String password  =  Base64.encodeBytes(passwordKey, Base64.DONT_BREAK_LINES);
		params.addElement(password);
		params.addElement(type);
		params.addElement(Integer.parseInt(gameID));
		params.addElement(Utils.id(activity));//设备标识码 
		if(AuthUtil.getPhoneIp(activity).equals("")){
			params.addElement("203.0.113.50");
		}else{
			params.addElement(AuthUtil.getPhoneIp(activity));
		}
		byte[] signKey = Crypto.generateKey(activity, email,String.valueOf(System.currentTimeMillis()));
		String sign = Base64.encodeBytes(signKey, Base64.DONT_BREAK_LINES);
		params.addElement(sign);
			ConnectThread cThread = new ConnectThread("thirdRegister", params,
					new LKBaseListener() {

						@Override
						public void onSuccess(String msg) {
							try {
								// optString gives an empty name when the field is absent, so only
								// unparsable reply text takes the catch branch and reports failure
								// code -202.
								JSONObject jsonObject = new JSONObject(msg);
								String userName = jsonObject.optString("passportName");
								Message message = new Message();
								message.what = THIRD_REGISTER_SUCCESS;
								message.obj = userName;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = THIRD_REGISTER_FAIL;
								message.obj = -202;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailed(int msg) {
							Message message = new Message();
							message.what = THIRD_REGISTER_FAIL;
							message.obj = msg;
							handler.sendMessage(message);
						}
					}, activity);
			cThread.start();
		}catch (Exception e) {
			e.printStackTrace();
			if (activity != null) {
				Toast.makeText(activity, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
