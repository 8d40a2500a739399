/*
 * Adds a cancel callback, with a message, to the success and failure pair.
 */
package com.taldatec.pay.util;

public interface LKPayListener extends LKBaseListener
{
	public void onCancel(String message);
}
