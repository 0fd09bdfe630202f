/*
 * Connects a native game layer to in-app billing through IabHelper. Init starts asynchronous
 * setup, then queries inventory, keeps the owned purchases and signals the native side with
 * initCallback. The native side can then read GetUnconsumedPurchasesCount, pick the first entry
 * with AimUnconsumedPurchase, or buy with RequestInAppBilling, and finally call ConsumePurchase.
 * mPurchase is the one purchase shared by these steps: aiming or a successful purchase sets it,
 * and finishing consumption clears it. Every result reaches native code as a JSON string
 * {"status", "message"}, posted to the GL thread by the wrapped* methods.
 */
package com.galvano.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.galvano.common.Base64;
import com.galvano.wings.Game;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBilling {

	final static String TAG = "AndroidBilling";

	/**
	 * Activity passed to IabHelper at setup and used to launch the purchase flow.
	 */
	Activity mCurActivity;
	/**
	 * Null until Init runs and again after onDestroy, so every call that uses the helper must come
	 * between the two.
	 */
	IabHelper mHelper;
    /**
     * The purchase that ConsumePurchase consumes. AimUnconsumedPurchase or a successful purchase
     * sets it, and the consume listener sets it back to null.
     */
    Purchase mPurchase;
    /**
     * Stays null until the first inventory query succeeds, and a failed query leaves it as it was.
     */
    List<Purchase> mUnconsumedPurchaseList = null;
    /**
     * Handler() binds to the Looper of the thread that runs the constructor, so ConsumePurchase's
     * consumeAsync runs on that thread.
     */
    Handler mHandler;
    
    /**
     * Passed to launchPurchaseFlow to tag the purchase flow's activity result.
     */
    static final int RC_REQUEST = 10001; // Request Code
	
	public AndroidBilling(Activity curActivity) {
		 mCurActivity = curActivity;
		 mHandler = new Handler();
	}

	/**
	 * Must run before every other billing call, since it is what creates mHelper. If setup fails,
	 * only an error is logged and initCallback never reaches native code.
	 */
	public void Init() {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA+El3MI7caTLjWPUwFof0cvn9RPTf/wGUkjVYI/9BGLXjVHDxA8sZ9LS+g/chmiIzXX0D3NKXyPLX+OtUBNb4Ig3AL0Dyig4pjCyj7rpy/qT7wwRtBsTgyEesmHwtxCIOoyITMXfMYMvIdStzVh6XVzpXB0wslQFmLYBclCS4QIXZ6UrfXP3DGhBknO7tvnPv5m9tOKJMCAF5KlEm+c6qWbuAF7/7QHOLdqY7haNIqxMu665lyyJwQiLTgU2OvkDxqiXpbSqusgs6uuk7T7HDAn9fSaoJcJ3gpZJw7En/UPOa5ei7EahlLSXyLPSJ0w/gIUsM6kYgT4uQtttmoUjDywIDAQAB";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mCurActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                } else {
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
		        	mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
	}
	
	/**
	 * Releases the helper and clears all shared state. Calls made after this find mHelper,
	 * mHandler and the list null.
	 */
	protected void onDestroy() {
	    if (mHelper != null) {
	    	mHelper.dispose();
	    	mHelper = null;
	    }
	    
	    if (mUnconsumedPurchaseList != null) {
	    	mUnconsumedPurchaseList.clear();
	    	mUnconsumedPurchaseList = null;
	    }
	    
	    if (mHandler != null) {
	    	mHandler = null;
		}
	    
	    mPurchase = null;
	}

	public IabHelper GetIabHelper() {
		return mHelper;
	}
	
    /**
     * The outcome arrives later in mPurchaseFinishedListener, not as a return value. payload is
     * handed to the helper unchanged with the request.
     */
    public void RequestInAppBilling(String item_name, String payload) {
        mHelper.launchPurchaseFlow(mCurActivity, item_name, RC_REQUEST, 
        							mPurchaseFinishedListener, payload);
    }
    
    /**
     * Returns 0 both before any inventory has loaded and after onDestroy.
     */
    public int GetUnconsumedPurchasesCount() {
    	if (mUnconsumedPurchaseList != null) {
    		return mUnconsumedPurchaseList.size();
    	}
    	else {
    		return 0;
    	}
    }
    
    /**
     * The list must be non-empty here, since get(0) is read without a check. The purchase stays in
     * the list until its consumption finishes.
     */
    public void AimUnconsumedPurchase() {
		mPurchase = mUnconsumedPurchaseList.get(0);
		// aim JSON data
		wrappedAimUnconsumedCallback(mPurchase.getOriginalJson());
    }
    
    public void ConsumePurchase() {
    	// The purchase is read when run executes, so it is whatever mPurchase holds at that moment
    	// rather than at the time of the call.
    	mHandler.post(new Runnable() {
    		public void run() {
    			mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
    		}
    	});   	
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
		new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mUnconsumedPurchaseList != null) {
				// Removes mPurchase, not the purchase argument, and does so whether or not
				// consumption succeeded. A failed item therefore drops out of the local list until
				// the next inventory query.
				mUnconsumedPurchaseList.remove(mPurchase); // remove from local list
			}
			mPurchase = null; // no longer needed
            try {
            	JSONObject json_obj = new JSONObject();
	            // Success sends {"status":0,"message":<purchase JSON>}. Failure sends the helper's
	            // response code and its message Base64-encoded.
	            if (result.isSuccess()) {	            	
		            // put aim JSON data
	            	json_obj.put("status", 0);
		            json_obj.put("message", purchase.getOriginalJson());
	            } 
	            else {
	            	Log.e(TAG, "Error consuming: " + result);
	            	json_obj.put("status", result.getResponse());
	            	json_obj.put("message", Base64.encode(result.getMessage()));
	            }
	            
	            wrappedConsumeCallback(json_obj.toString());
            }
            catch (JSONException e) {
            	e.printStackTrace();
            }
        }
    };
    
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new
			IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, 
				Inventory inventory) {
			// The init callback below fires on both paths, so native code always hears back once
			// setup has succeeded; after a first failed query, the count reads 0.
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			}
			else {
				// keep every purchase that is still owned
				mUnconsumedPurchaseList = inventory.getAllPurchases();
			}
			
			wrappedInitCallback();
		}
	};
	    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new 
			IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {  
            	JSONObject json_obj = new JSONObject();
		        if (result.isFailure()) {           
		            // purchase failure. put error JSON data.
	            	Log.e(TAG, "Error purchasing: " + result);
	            	json_obj.put("status", result.getResponse());
	            	json_obj.put("message", Base64.encode(result.getMessage()));
		        } 
		        else {
		            // successfully purchased.
		        	mPurchase = purchase;
		            // put aim JSON data
	            	json_obj.put("status", 0);
		            json_obj.put("message", purchase.getOriginalJson());
		        }
		        
		        wrappedRequestCallback(json_obj.toString());
            }
            catch (JSONException e) {
            	e.printStackTrace();
            }           
        }
    };
		
    /**
     * Implemented in native code and called only from the wrapped* methods below, which run them
     * on the GL thread.
     */
    public native static void initCallback();
    
    public native static void aimUnconsumedCallback(String aimJsonString);
    
    public native static void requestCallback(String aimJsonString);
    
    public native static void consumeCallback(String aimJsonString);
    
    /**
     * Game.getJavaActivity() must return a Cocos2dxActivity, or the cast throws. The three other
     * wrappers follow the same pattern and also log their JSON.
     */
    public static void wrappedInitCallback() {
    	Log.d(TAG, "initCallback");
    	Cocos2dxActivity cocos_activity = (Cocos2dxActivity) Game.getJavaActivity();
    	cocos_activity.runOnGLThread(new Runnable() {
    		public void run() {
    			AndroidBilling.initCallback(); // JNI
    		}
    	});
    }
    
    public static void wrappedAimUnconsumedCallback(final String json) {
    	Log.d(TAG, "aimUnconsumedCallback: " + json);
    	Cocos2dxActivity cocos_activity = (Cocos2dxActivity) Game.getJavaActivity();
    	cocos_activity.runOnGLThread(new Runnable() {
    		public void run() {
    			AndroidBilling.aimUnconsumedCallback(json); // JNI
    		}
    	});
    }
    
    public static void wrappedRequestCallback(final String json) {
    	Log.d(TAG, "requestCallback: " + json);
    	Cocos2dxActivity cocos_activity = (Cocos2dxActivity) Game.getJavaActivity();
    	cocos_activity.runOnGLThread(new Runnable() {
    		public void run() {
    			AndroidBilling.requestCallback(json); // JNI
    		}
    	});
    }
    
    public static void wrappedConsumeCallback(final String json) {
    	Log.d(TAG, "consumeCallback: " + json);
    	Cocos2dxActivity cocos_activity = (Cocos2dxActivity) Game.getJavaActivity();
    	cocos_activity.runOnGLThread(new Runnable() {
    		public void run() {
    			AndroidBilling.consumeCallback(json); // JNI
    		}
    	});
    }
	
}
