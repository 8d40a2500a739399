package com.taldatec.pay.util;

public abstract interface LKBaseListener
{
	public abstract void onSuccess (String message); 
	
	public abstract void onFailed (int error);
}
