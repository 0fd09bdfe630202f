package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/** Part of the Play billing stand-in (see IabHelper): the purchases the store owns. */
public class Inventory
{
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchases);
	}
}
