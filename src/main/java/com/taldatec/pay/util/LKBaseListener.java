/*
 * Callback pair: success with a message, failure with an int code.
 */
package com.taldatec.pay.util;

public interface LKBaseListener
{
	public void onSuccess (String message); 
	
	public void onFailed (int error);
}
