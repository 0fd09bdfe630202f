package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: the store owns only what its purchase screen returned with purchase data and nothing
 * consumed since, kept in its own SharedPreferences file as the store keeps it across restarts.
 */
public class IabHelper
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String TAG = "IabHelper";

	SharedPreferences mStore;
	boolean mDebugLog = false;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * The key is ignored here; the real helper uses it to verify each purchase's signature.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mStore = ctx.getSharedPreferences("iab_stand_in_store", Context.MODE_PRIVATE);
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	/**
	 * Reports success at once, where the real helper first binds to the Play billing service and
	 * can fail.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		Inventory inventory = new Inventory();
		for (String json : owned()) {
			inventory.mPurchases.add(new Purchase(json));
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	/**
	 * Starts a plain intent for a result, where the real helper starts the buy intent from the
	 * billing service.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("ITEM_ID", sku);
		intent.putExtra("DEVELOPER_PAYLOAD", extraData);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (mDebugLog) {
			Log.d(TAG, "purchase result " + resultCode + " data " + json);
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
		}
		else if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(6, "No purchase data."), null);
		}
		else {
			List<String> owned = owned();
			owned.add(json);
			save(owned);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(json));
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		List<String> owned = owned();
		if (purchase != null && owned.remove(purchase.getOriginalJson())) {
			save(owned);
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume."));
		}
		else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
		}
	}

	public void dispose()
	{
		mPurchaseListener = null;
	}

	List<String> owned()
	{
		List<String> owned = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(mStore.getString("owned", "[]"));
			for (int i = 0; i < array.length(); ++i) {
				owned.add(array.getString(i));
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "store unreadable", e);
		}
		return owned;
	}

	void save(List<String> owned)
	{
		mStore.edit().putString("owned", new JSONArray(owned).toString()).commit();
	}
}
