/*
 * Entry point that keeps the single pay listener and forwards init and pay to GooglePayMain.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;

import com.taldatec.pay.util.LKPayListener;

public class LKGooglePay {
	
	private static LKGooglePay mGooglePay = null;
	private LKPayListener mPayListener;
	
	/**
	 * Created lazily and never replaced, so the listener set here is the one every GooglePayMain
	 * callback reads.
	 */
	public static LKGooglePay getInstance(){

		if(mGooglePay == null){
			mGooglePay = new LKGooglePay();
		}
		return mGooglePay;
	}
	/**
	 * gp支付初始化方法
	 * **/
	public void init(Activity activity){

		GooglePayMain.getInstance().initGooglePlay(activity);
	}
	
	/**gp调用支付的方法
	 * @param  amount 作为google商品id传给支付
	 * @param  productId 商品id（未使用）
	 * @param  customInfo 透传参数 
	 * @param  productDesc 商品描述（未使用）
	 * @param  listener 回调接口 
	 * **/
	public void pay(String amount, String productId,String customInfo,String productDesc,LKPayListener listener){
		
		// A null listener keeps the one set before, so this purchase's callbacks go to it.
		if(listener!=null)
		{
			setmPayListener(listener);
		}
		// Returns as soon as helper setup starts; the outcome comes later through the listener.
		GooglePayMain.getInstance().pay(amount, customInfo);
	}

	public LKPayListener getmPayListener() {
		return mPayListener;
	}

	public void setmPayListener(LKPayListener mPayListener) {
		this.mPayListener = mPayListener;
	}

}
