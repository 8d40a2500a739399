/*
 * Runs in-app purchases through IabHelper with a server on both sides. Before the billing flow
 * starts, a pre-pay URL must return a 32-character payload. After a purchase, or for any owned
 * item found by an inventory query, the receipt is posted to a verify URL, and the item is
 * consumed only if the server's code allows it. initGooglePlay loads the configuration from assets
 * and so must run before pay. HTTP calls run on new threads and their replies come back on the
 * main thread. Results reach the listener held by LKGooglePay.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.pay.util.HintDialog;
import com.taldatec.pay.util.LKPayListener;
import com.taldatec.sdk.googleplay.IabHelper;
import com.taldatec.sdk.googleplay.IabResult;
import com.taldatec.sdk.googleplay.Inventory;
import com.taldatec.sdk.googleplay.MD5Util;
import com.taldatec.sdk.googleplay.Purchase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public  class GooglePayMain {
	private String TAG = "lk_sdk_googleplay";
	private Activity mActivity;
	private static GooglePayMain mInstance = null;
	/**googlePlay的公钥base64加密字符串*/
	private String googlePlayKey = "";
	/**googlePlay服务器单号获取url*/
	private String googlePlayPrePurChaseUrl = "";
	/**googlePlay消耗检测url*/
	private String googleConsumeUrl = "";	
	/**googlePlay服务器单号获取url用来判断的key*/
	private String googlePlayEncrypt = "";
	/**商品id*/
	private String mPid = "";
	/**支付透传参数*/
	private String mCustomInfor = "";
	/**是否是支付成功后检测的init,1是，0不是*/
	private int mPayType = 0;
	/**googlePlay支付请求code*/
    private static final int CQZJ_GP_REQUEST_CODE = 100088;
	
	public static GooglePayMain getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new GooglePayMain();
		}
		return mInstance;
	}
	/**
	 * Resolves a name in the package of mActivity, so it needs initGooglePlay to have run; an
	 * unknown name gives 0, and getString then throws.
	 */
	private int getResourceId(String fileName, String fileType){
		return mActivity.getResources().getIdentifier(fileName, fileType, mActivity.getPackageName());
	}

    /**谷歌pay*/
	private  IabHelper mHelper;

	/**
	 * Stores the activity, reads the four config values, switches to startup mode and sets up a
	 * new helper. Once setup succeeds it queries owned items, so any purchase left unconsumed is
	 * verified and consumed. A failed setup is only logged.
	 */
	public  void initGooglePlay(Activity activity)
	{
		mActivity = activity;
		/**googlePlay的公钥base64加密字符串*/
		googlePlayKey =this.getProperties(mActivity, "ENCODEDPUBLICKEY");
		/**googlePlay服务器单号获取url*/
		googlePlayPrePurChaseUrl =this.getProperties(mActivity, "PRE_PAY_URL");
		/**googlePlay消耗检测url*/
		googleConsumeUrl =this.getProperties(mActivity, "CONSUME_VERIFY_URL");
		/**googlePlay服务器单号获取url用来判断的key*/
		googlePlayEncrypt = this.getProperties(mActivity, "PRE_PAY_KEY");
		Log.i(TAG,"googlePlayKey:"+googlePlayKey+";googlePlayPrePurChaseUrl:"+googlePlayPrePurChaseUrl+";googleConsumeUrl:"+googleConsumeUrl);
		// Mode 1 makes checkPayPurchase log its messages without showing alerts during this
		// startup check.
		mPayType = 1;
	  	 /*创建Gphelper对象*/
		 mHelper = new IabHelper(mActivity, googlePlayKey);
		 mHelper.enableDebugLogging(true);
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		 {
			 @Override
			 public void onIabSetupFinished(IabResult result)
			 {
				if (!result.isSuccess()) 
				{
					Log.i(TAG, "init fail");
				}
				else
				{
					mHelper.queryInventoryAsync(gotInventoryFinishedListener_init);
				}
			 }
		 });
	}
	 
	/**
	 * 进行支付
	 * @param pid 商品id  在google市场中配置的id
	 * @param customInfor 支付透传参数
	 */
	public void pay(String pid, final String customInfor)
	{
		Log.i(TAG,"googlePlayKey:"+googlePlayKey+";googlePlayPrePurChaseUrl:"+googlePlayPrePurChaseUrl+";googleConsumeUrl:"+googleConsumeUrl);
		// Keeps the product and pass-through info for the inventory callback and switches to
		// purchase mode (0). It then replaces any old helper with a newly set-up one, so each
		// purchase starts on a fresh billing connection. It relies on mActivity and googlePlayKey
		// as stored by initGooglePlay.
		mPid = pid;
		mCustomInfor = customInfor;
		mPayType =0;
		if(mHelper!=null)
		{
			mHelper.dispose();
			mHelper = null;
		}
		 mHelper = new IabHelper(mActivity, googlePlayKey);
		 mHelper.enableDebugLogging(true);
		 mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		 {
			 @Override
			 public void onIabSetupFinished(IabResult result) 
			 {
				// A failed setup shows no alert and calls no listener.
				if (result.isSuccess()) 
				{
					if(!mHelper.setupDone())
					{
						HintDialog.getInstance().ShowAlertDialog(mActivity,
								mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle", "string")),
								mActivity.getResources().getString(getResourceId("GooglePlayPay_Init_faile", "string")));
					}
					else
					{
						mHelper.queryInventoryAsync(gotInventoryFinishedListener_pay);
					}
				}
			 }
		 });
	}
	//------------------------------------------------------------------
	/** pay完成后inventory回调*/
	private IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_pay = new IabHelper.QueryInventoryFinishedListener() 
    {  
        @Override  
        public void onQueryInventoryFinished(IabResult result, Inventory inv) 
        {  
        	// Any owned item blocks a new purchase: each one is sent for verification and
        	// consumption instead, and the requested product is not bought in this call. Only an
        	// empty inventory leads to the server request for an order payload.
        	Log.d(TAG, "###Query Inventory Finished");
            /*查询失败  */
            if (result.isFailure()) 
            {  
            	HintDialog.getInstance().ShowAlertDialog(mActivity,"Error", result.getMessage());
            } 
            /*查询成功 */
            else 
            {
            	Log.d(TAG, "###Query Inventory Successful");  
                List<Purchase> purList = inv.getAllPurchases();
                Log.i(TAG, "商品列表长度:"+purList.size());
                if(purList != null && purList.size()>0)
                {
                	/*对未消耗掉的单进行检测，直接验证发货*/
                	for(Purchase p : purList)
                	{
                		checkPurchase(p);
                	}
                }
                else
                {
    				Log.i(TAG,mCustomInfor);
					//提交服务器获取google交易单
					HintDialog.getInstance().ShowProgressDialog(mActivity, null);
					
					// mCustomInfor is split on colons: field 0 becomes gatewayId and field 2
					// becomes userName, so it needs at least three fields. For example,
					// "g1:x:alice" with product "coins" gives a sign that is the MD5 of
					// "alice_coins_g1_" followed by the PRE_PAY_KEY value.
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("userName", mCustomInfor.split(":")[2]);
					paramMap.put("productId", mPid);
					paramMap.put("gatewayId", mCustomInfor.split(":")[0]);
					paramMap.put("sign", MD5Util.getMD5String(mCustomInfor.split(":")[2]+"_"+mPid+"_"+mCustomInfor.split(":")[0]+"_"+googlePlayEncrypt));
					Log.i(TAG,"开始执行购买请求");
	                requestServerWithPostUseLisener(googlePlayPrePurChaseUrl, paramMap, new HttpRequestServerResponse() 
	                {
	                	public void requestServerResponse(String contentString) 
	                	{
	    					Log.i(TAG,"请求回应："+contentString);
	    					// Runs on the main thread; the spinner closes whatever the reply is,
	    					// including the fallback JSON from a failed request.
	    					HintDialog.getInstance().DismissProgressDialog();
	    					/*判断请求回应*/
	    					String payloadResult =checkPayLoadResult(contentString);
	    					// Only a valid payload opens the purchase screen, where it is passed
	    					// as the developer payload that checkPurchase later sends back to the
	    					// server. Any other reply ends in onCancel for the listener, after
	    					// checkPayLoadResult has shown an alert where it could.
	    					if(payloadResult!=null && payloadResult.length()!=0)
	    					{
	    		                Log.i(TAG,"开始执行googleplay购买");
	    		                try
	    		                {										
	    							//执行购买请求，参数分别为activity、商品sku、requestCode、回调监听和payload
	    							//启动gp支付页面，开始支付事件
	    							mHelper.launchPurchaseFlow(mActivity, mPid, CQZJ_GP_REQUEST_CODE, purchaseFinishedListener_,payloadResult);	
	    		                }
	    		                catch (Exception e)
	    		                {
	    		                	// An exception from launching only shows a toast; the listener
	    		                	// gets no callback.
	    		                	Toast.makeText(mActivity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
	    		                }
	    					}
	    					else
	    					{
	    						if(LKGooglePay.getInstance().getmPayListener()!=null)
	    						{
	    							LKGooglePay.getInstance().getmPayListener().onCancel("");
	    						}
	    					}
	                	}
	                });
                }
            }  
        }  
    };  
  	
    //----------------------------------------------------------------------------------------------------------------- 
    /** 查询商品信息回调 （在初始化回调中对商品进行消耗检测）*/
	private IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_init = new IabHelper.QueryInventoryFinishedListener() 
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			// Startup variant of the inventory check: owned items are verified and consumed, an
			// empty inventory needs nothing more, and a query failure shows an alert but calls no
			// listener.
			Log.d(TAG, "###Query Inventory Finished");
			/*查询失败 */
			if (result.isFailure()) 
			{
				HintDialog.getInstance().ShowAlertDialog(mActivity, "Error",
				result.getMessage());
			}
			/*查询成功 */
			else 
			{
				Log.d(TAG, "###Query Inventory Successful");

				List<Purchase> purList =inv.getAllPurchases();
				Log.i(TAG, "商品列表长度:" + purList.size());
				if (purList != null && purList.size() > 0)
				{
					/*对未消耗掉的单进行检测，直接验证发货*/
					for (Purchase p : purList) 
					{
						checkPurchase(p);
					}
				}
			}
		}
	};
    //-----------------------------------------------------------------------------------------------------------------
    /** 支付完成回调*/ 
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
        	// A failure with response 1 counts as a user cancel and reaches onCancel with no
        	// alert. Any other failure shows an alert and passes its response code to onFailed. A
        	// success takes the same verify-and-consume path as the inventory checks, and a
        	// success without purchase data counts as a cancel.
        	Log.i(TAG, "结果："+result+"购买信息："+info);
        	/* 支付失败  */
            if(result.isFailure())
            {
            	/*如果用户手动取消，不弹出提示（如果不想判断是否取消，可以直接提示）*/
            	if(result.getResponse()!=1)
            	{
            		HintDialog.getInstance().ShowAlertDialog(mActivity,"Error", "Pay failure:" + result);
            		if(LKGooglePay.getInstance().getmPayListener()!=null)
            		{
            			LKGooglePay.getInstance().getmPayListener().onFailed(result.getResponse());
            		}
            	}
            	else if(LKGooglePay.getInstance().getmPayListener()!=null)
            	{
            		LKGooglePay.getInstance().getmPayListener().onCancel("");
            	}
            }
            /*支付成功*/
            else
            {
            	if(info !=null)
            	{
            		checkPurchase(info);
            	}
            	else if(LKGooglePay.getInstance().getmPayListener()!=null)
               {
            		LKGooglePay.getInstance().getmPayListener().onCancel("");
               }
            }
        }  
    };
   
    //-----------------------------------------------------------------------------------------------------------------
    /*支付消耗完成回调*/
    private IabHelper.OnConsumeFinishedListener consumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener()
    {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			// The listener is read when the consume finishes, so purchases consumed after a
			// startup check report to whatever listener is set at that time, or to none. Success
			// reports the fixed message "1"; a failed consume reports -1.
			LKPayListener listener = LKGooglePay.getInstance().getmPayListener();
			if(result.isSuccess())
			{
				if(listener!=null)
				{
					listener.onSuccess("1");
				}
				Log.i(TAG, "购买成功");
			}
			else
			{
				Log.i(TAG, "购买失败");
				if(listener!=null)
				{
					listener.onFailed(-1);
				}
			}
		}
    };
        
    //-----------------------------------------------------------------------------------------------------------------
	/*对支付商品进行消耗验证*/
	private void checkPurchase(final Purchase purchase)
	{
		// Posts the purchase's developer payload, original JSON and signature to the verify URL.
		// The item is consumed only if checkPayPurchase accepts the reply. Otherwise it stays
		// owned and no listener is told, so the next inventory query sends it again.
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("payload", purchase.getDeveloperPayload());
		paramMap.put("json", purchase.getOriginalJson());
		paramMap.put("sign", purchase.getSignature());
		requestServerWithPostUseLisener(googleConsumeUrl, paramMap, new HttpRequestServerResponse(){
			@Override
			public void requestServerResponse(String contentString)
			{
				Log.i(TAG, "lk_sdk_checkpayload:"+purchase.getDeveloperPayload()+"json:"+purchase.getOriginalJson()+"sin:"+purchase.getSignature());
				if( checkPayPurchase(contentString))
				{
					//在主线程中执行消耗
					new Handler(Looper.getMainLooper()).post(new Runnable() 
					{
			        	 @Override
			        	 public void run() 
			        	 {
							Log.i(TAG, "购买后开始执行消耗");
							// Uses whatever mHelper holds when the post runs; if pay has replaced
							// the helper since the request, the new one does the consume.
							mHelper.consumeAsync(purchase,	consumeFinishedListener_);
			        	 }
			        });
				}
				else
				{
					Log.d(TAG, "+++++++==CheckPurchase = " + contentString);
				}
			}				
		});
	}
	 
    /**
     * 服务器连接工具类
     * @param  urlString  连接地址 
     * @param  paramMap  传送参数
     * @param  listenerHandler  连接回调 
     */
    private void requestServerWithPostUseLisener(final String urlString, final Map<String, String> paramMap,final HttpRequestServerResponse listenerHandler)
    {
    	new Thread(new Runnable()
    	{
    		@Override
    		public void run() {
        	 	   // Fallback reply for a failed request. It has no code field, so optString gives
        	 	   // an empty string and Integer.valueOf throws. Both checkers then end in their
        	 	   // catch blocks: no payload and no consume.
        	 	   String resultString ="{\"0\":\"unkown reason\"}";
       	 	 	   HttpParams httpParams = new BasicHttpParams();
       		 	   // Only the connect timeout is set here, at 10000 ms; the read timeout keeps the
       		 	   // client's default.
       		 	   HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
       	           HttpClient httpClient = new DefaultHttpClient(httpParams);  
       	           HttpPost httpPost = new HttpPost(urlString);  
       	           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
       	           Set<String> keys = paramMap.keySet();
       	           // Every map entry becomes one URL-encoded form field; the list's capacity of 2
       	           // is only an initial size.
       	           for (String key: keys) 
       	        	   {  
       	        	   	  nameValuePairs.add(new BasicNameValuePair(key, paramMap.get(key)));  
       	        	   }  
       	           try {  
       	               httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
           	               HttpResponse response = httpClient.execute(httpPost);  
           	               // The HTTP status is not read; whatever body comes back is trimmed and
           	               // handed on.
           	               resultString = EntityUtils.toString(response.getEntity()).trim();							
       	           } catch (Exception e) {  
       	        	   Log.i(TAG, "产生异常："+e);
       	           }
       	           httpClient.getConnectionManager().shutdown();
       	           if(listenerHandler!=null)
       	           {
       	           		//回调在主线程中执行，其中会弹出对话框并启动支付页面
       	           		final String response = resultString;
       	           		new Handler(Looper.getMainLooper()).post(new Runnable()
       	           		{
       	           			@Override
       	           			public void run()
       	           			{
       	           				listenerHandler.requestServerResponse(response);
       	           			}
       	           		});
       	           }
    		}}).start();
    }
    
	/**
	 * 对googleplay返回的交易单进行检测
	 * @param resultString 
	 * @return
	 */
	private String checkPayLoadResult(String resultString)
	{		
		// Returns the message field as the payload only when code is 1 and the message is exactly
		// 32 characters long. Every other case shows an alert and returns null. For example, code
		// 1 with a 31-character message uses the sign-error text, codes -101 to -104 each have
		// their own string, and any other code uses the generic one.
		try
		{
			JSONObject jsonObject = new JSONObject(resultString);
			String statusString = jsonObject.optString("code");
			String payloadString = jsonObject.optString("message");
			// A missing or non-numeric code throws here, skips the alert and returns null.
			int statusValue = Integer.valueOf(statusString);
			String messageString ; 
			switch(statusValue)
			{
				case 1:
				// payloadString is never null, because optString returns an empty string for a
				// missing key.
				if(payloadString==null || payloadString.length()!=32)
				{
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_sing_error", "string"));
			    }
				else
				{
					return payloadString;
				}
				break;
				case -101:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Error101", "string"));
				break;
				case -102:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Error102", "string"));
				break;
				case -103:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Error103", "string"));
				break;
				case -104:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Error104", "string"));
				break;
				default:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error0", "string"));
			}
			if(messageString!=null && messageString.length()!=0)
			{		
				Log.i(TAG, "错误信息："+messageString);
				HintDialog.getInstance().ShowAlertDialog(mActivity,
						mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle", "string")),
						messageString);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 检测google支付是否成功的方法
	 * @param reString
	 */
	private Boolean checkPayPurchase(String reString)
	{
		// Returns whether the reply allows consuming the item. Codes 1, -1001 to -1006, -1252 and
		// -1472 allow it; -100, -200, -1007 and any other code do not. A code with a mapped
		// message is logged and shown as an alert only in purchase mode, where mPayType is 0.
		Boolean rB = false;
		try
		{
			JSONObject jsonObject = new JSONObject(reString);
			String statusString = jsonObject.optString("code");
			// A reply without a numeric code throws here, so the result is false and the item is
			// not consumed.
			int statusValue = Integer.valueOf(statusString);
			String messageString = "";
			switch(statusValue)
			{
				case 1:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Success", "string"));
					rB = true;
				break; 
				case -100:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error100", "string"));
					rB = false;
				break;
				case -200:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error200", "string"));
					rB = false;
				break;
				case -1001:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1001", "string"));
					rB = true;
				break;
				case -1002:
					rB = true;
				break;
				case -1003:
					rB = true;
				break;
				case -1004:
					rB = true;
				break;
				case -1005:
					rB = true;
				break;
				case -1006:
					rB = true;
				break;
				case -1007:
					messageString = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1007", "string"));
					rB = false;
				break;
				case -1252:
					messageString = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1252", "string"));
					rB = true;
				break;
				case -1472:
					rB = true;
				break;
				default:
					messageString=mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_fail_lateragain", "string"));
					rB = false;
			}
			// Codes that set no message, -1002 to -1006 and -1472, stay silent even in purchase
			// mode.
			if(messageString.length()!=0)
			{
				Log.i(TAG, "lk_sdk_pay:"+messageString+";statusValue:"+statusValue);
				//过滤掉pay完成的信息提示
				if(mPayType ==0)
				{		
					HintDialog.getInstance().ShowAlertDialog(mActivity,
							mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle", "string")),
							messageString);
				}
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rB;
	}
    //-----------------------------------------------------------------------------------------------------------------

	public void dispose()
	{
		// Clears mHelper, so onActivityResult ignores later results; pay builds a new helper and
		// so still works after this call.
		if(mHelper!=null)
		{
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/*用于在onActivityResult回调时调用，目的是将支付结果封装到mHelper*/
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The host activity must forward its results here, or a purchase never reaches
		// purchaseFinishedListener_; with no helper the result is dropped.
		if(mHelper!=null)
		{
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
    /**
     * 读取properties方法
     * @param  context
     * @param  key  properties的key
     * @return  value
     */
    private String getProperties(Context context ,String key)
    {
    	Properties uproperties;
    	String upropertiesString = null;
    	// Reads property.cfg from assets on every call, so initGooglePlay loads the file four
    	// times; a missing file or key yields null, and that null is stored in the field.
    	try
    	{
    		uproperties = new Properties(); // 创建Properties对象
    		InputStream in = context.getAssets().open("property.cfg");
    		uproperties.load(in); // 将Properties文件加载到对象中
    		in.close();
    		upropertiesString = uproperties.getProperty(key);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return upropertiesString;
    }
}
