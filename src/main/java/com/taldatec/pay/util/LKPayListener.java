package com.taldatec.pay.util;

public abstract interface LKPayListener extends LKBaseListener
{
	public abstract void onCancel(String message);
}
