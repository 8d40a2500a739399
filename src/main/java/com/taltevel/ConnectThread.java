/*
 * A background thread that makes one XML-RPC call to the account server, chosen by the tag given
 * at construction, and reports the outcome to an LKBaseListener. The reply is a JSON string whose
 * "result" field holds a numeric code; "1" means success, and some calls accept further codes. The
 * listener is called on this worker thread, not the UI thread. Any exception, including a
 * non-numeric result code or an unknown client, is reported as -202, except in bindAccount, where
 * every failure is reported as -1. An unrecognized tag makes no call and never calls the listener.
 */
package com.taltevel;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.json.JSONObject;

public class ConnectThread extends Thread{

	private XmlRpcClient xmlRpc;
	/**
	 * Passed as the XML-RPC parameter list unchanged, so the caller fixes the order and types the
	 * server method expects.
	 */
	private Vector mVector;
	private String mTag = "";
	private Activity mActivity;
	private LKBaseListener mListener;
	private String TAG = "lk_sdk";
	
	private final String RUSSIA_URL = "http://203.0.113.10:8080/overseamid";
	
	
	/**
	 * If the client cannot be created, xmlRpc stays null and the call in run throws, which reaches
	 * the listener as -202 or -1.
	 */
	public ConnectThread(String tag, Vector oVector, LKBaseListener listener,Activity activity) {
		this.mActivity = activity;
		this.mVector = oVector;
		this.mTag = tag;
		this.mListener = listener;
		try {
			// The system property overseamid.url points runs and tests at another account server.
			xmlRpc = new XmlRpcClient(System.getProperty("overseamid.url", RUSSIA_URL) + "/xmlRpcServerServlet");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		super.run();
		if(mTag.equals("vistorRegister")){
			Log.i(TAG, "register");
			try {
				String result = (String) xmlRpc.execute("overseamid.registerUser", mVector);
				Log.i(TAG, result);
				JSONObject jsobj = new JSONObject(result);
				// A result other than "1" is parsed as an int and passed on; a missing or
				// non-numeric code throws in parseInt and is reported as -202.
				if (jsobj.optString("result").equals("1")) {
					mListener.onSuccess(jsobj.optString("info"));
				}else{
					mListener.onFailed(Integer.parseInt(jsobj.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		}else if(mTag.equals("thirdRegister")){
			Log.i(TAG, "third register");
			try {
				String result = (String) xmlRpc.execute("overseamid.registerThird", mVector);
				Log.i(TAG, result);
				JSONObject jsobj = new JSONObject(result);
				if (jsobj.optString("result").equals("1")) {
					mListener.onSuccess(jsobj.optString("info"));
				}else if (jsobj.optString("result").equals("-1407")) {
					mListener.onSuccess(jsobj.optString("info"));
				}
				else{
					mListener.onFailed(Integer.parseInt(jsobj.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		}else if(mTag.equals("accountLogin")){
			Log.i(TAG, "begin login ACTION_LOGIN");
			try {
				String result = (String) xmlRpc.execute("overseamid.login", mVector);
				// request parameters carry credentials and are not logged
				Log.i(TAG, "登陆值");
				Log.i(TAG, "result:" + result);
				JSONObject jsobj = new JSONObject(result);
				// Login success returns the "token" field rather than "info"; optString yields an
				// empty string if that field is absent.
				if (jsobj.optString("result").equals("1")) {
					mListener.onSuccess(jsobj.optString("token"));
				}else{
					mListener.onFailed(Integer.parseInt(jsobj.optString("result")));
				}
			} catch (Exception e) {
				Log.i(TAG, "begin login ACTION_LOGIN 202");
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		}else if(mTag.equals("bindAccount")){
			Log.i(TAG, "begin login bindAccount");
			try {
				String result = (String) xmlRpc.execute("overseamid.bindPassportName", mVector);
				// request parameters carry credentials and are not logged
				Log.i(TAG, "绑定值：");
				Log.i(TAG, "result:" + result);
				JSONObject jsobj = new JSONObject(result);
				// Codes 1, -1407, -1406 and -1402 all count as a successful bind and report an
				// empty string; any other code becomes -1, so the server's actual code is not
				// passed on.
				if (Integer.valueOf(jsobj.optString("result")) == 1 || 
						Integer.valueOf(jsobj.optString("result")) == -1407 || 
						Integer.valueOf(jsobj.optString("result")) == -1406 ||
						Integer.valueOf(jsobj.optString("result")) == -1402
						) {
					mListener.onSuccess("");
				}else{
					mListener.onFailed(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mListener.onFailed(-1);
			}
		}
	}

}
