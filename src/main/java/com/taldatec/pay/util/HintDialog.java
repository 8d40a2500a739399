/*
 * Shows modal hints on the main thread for the payment flow: a one-button alert whose label comes
 * from a string resource, and one shared, non-cancelable spinner dialog. Every public call posts
 * its work to the main looper, so callers may use it from any thread. The spinner lives in a
 * single field that ShowProgressDialog creates and DismissProgressDialog clears, so the two calls
 * need to be paired.
 */
package com.taldatec.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HintDialog {

	private static HintDialog mInstance = null;
	private AlertDialog dialog_ = null;

	/**
	 * Looks up a resource by name in the activity's own package; getIdentifier returns 0 when no
	 * such name exists.
	 */
	private int getResourceId(Activity a, String fileName, String fileType){
		return a.getResources().getIdentifier(fileName, fileType, a.getPackageName());
	}
	
	public static HintDialog getInstance()
	{
		if(mInstance == null)
			mInstance = new HintDialog();
		return mInstance;
	}
    public void ShowAlertDialog(final Activity activity, final String title,final String message) {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    	 @Override
    	 public void run() {
    	        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		    	        .setTitle(title)
		    	        .setMessage("" + message)
		    	        .setPositiveButton(activity.getResources().getString(getResourceId(activity,"GooglePlayPay_confirm","string")), new DialogInterface.OnClickListener() {
		    	            @Override
		    	            public void onClick(DialogInterface dialog, int which) {
	
		    	            }
		    	        });
    	        builder.create().show();
	    	 }
    	});
    }
	public void ShowProgressDialog(final Activity activity, final String message)
	{
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    	 @Override
    	 public void run() {
    	        // A dialog built by an earlier call is reused as is, so the activity and message
    	        // of that first call stay until DismissProgressDialog clears the field.
    	        if (dialog_ == null)
    	        {
    	            LinearLayout ll = new LinearLayout(activity);
    	            ll.setOrientation(LinearLayout.HORIZONTAL);
    	            ll.setGravity(Gravity.CENTER_VERTICAL);
    	            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	            
    	            ProgressBar pb = new ProgressBar(activity);
    	            pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	            pb.setPadding(20, 20, 20, 20);
    	            ll.addView(pb);
    	            
    	            if (message != null)
    	            {
    	                TextView tv = new TextView(activity);
    	                tv.setText(message);
    	                ll.addView(tv);
    	            }

    	            dialog_ = new AlertDialog.Builder(activity).create();
    	            dialog_.setView(ll);
    	            dialog_.setCancelable(false);
    	        }

    	        if (!dialog_.isShowing() || dialog_.getWindow().isActive())
    	        {
    	        	dialog_.show();
    	        }
    	 }
    	});
	}
	
	public void DismissProgressDialog()
	{
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    	 @Override
    	 public void run() {
	        if (dialog_ != null)
	        {
	            if (dialog_.isShowing() || dialog_.getWindow().isActive())
	            {
	                dialog_.dismiss();
	            }
	            
	            // Clearing the field makes the next ShowProgressDialog build a fresh dialog with
	            // its own activity and message.
	            dialog_ = null;
	        }
    	 }
    	});
	    }
}
