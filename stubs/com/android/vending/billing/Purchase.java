package com.android.vending.billing;

/** Part of the Play billing stand-in (see IabHelper): one purchase, as the store's JSON. */
public class Purchase
{
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo)
	{
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getOriginalJson() { return mOriginalJson; }
}
