/*
 * Collects the purchases IabHelper accepted after the signature check, in the order they were
 * added.
 */
package com.taldatec.sdk.googleplay;

import java.util.ArrayList;
import java.util.List;

/** The purchases that the billing service reports as owned and not yet consumed. */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		// Returns a copy, so callers cannot change the list held here.
		return new ArrayList<Purchase>(mPurchases);
	}
}
