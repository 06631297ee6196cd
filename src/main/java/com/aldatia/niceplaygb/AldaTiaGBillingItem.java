/*
 * Queries Google Play in-app billing for the price details of a list of product IDs and reports
 * them through a callback as a JSON array string. getGBillingData resets the helper, item list and
 * result array, then starts IabHelper setup; on success it requests an inventory with SKU details.
 * queryInventoryFinishedListener turns each SKU into an object with id, currencyCode,
 * currencySymbol and price, reports the array, and disposes the helper. The status passed to
 * onQueryFinished is -1 for setup failure, 0 for a failed or empty query, and 1 for success.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.util.Log;

import com.aldatia.util.IabHelper;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaGBillingItem {
    private static String TAG="AldaTiaGBillingItem";
	private OnGBillingItemListener onGBillingItemListener1 = null;
	private IabHelper mHelper = null;
	private List<String> itemList=null;
	private JSONArray jsonArray=null;

	public interface OnGBillingItemListener {
		public void onQueryFinished(int status, String data, String message);

	}
	
	/**
	 * State lives in fields replaced on each call, so a second call before the first finishes
	 * replaces the listener, helper and result array.
	 */
	public void getGBillingData(Activity mAct,
			String[] moreItemSkus, String base64,
			OnGBillingItemListener onGBillingItemListener)
	{
		onGBillingItemListener1 = onGBillingItemListener;
		mHelper = null;
		mHelper = new IabHelper(mAct, base64);
		itemList = null;
		itemList =Arrays.asList(moreItemSkus);
		jsonArray = null;
		jsonArray = new JSONArray();
		
		for(int i=0;i<moreItemSkus.length;i++){
			Log.d(TAG, "moreItemSkus = " +moreItemSkus[i]);
		}
		Log.d(TAG, "base64 = " +base64);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                	onGBillingItemListener1.onQueryFinished(-1,"","Failed to IabSetup");
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                // Reports setup failure if the helper was cleared before setup finished.
                if (mHelper == null) 
                    {
                		onGBillingItemListener1.onQueryFinished(-1,"","Failed to IabSetup");
                		return;
                	}
                // IAB is fully set up. Now query the inventory with SKU details.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // true asks for SKU details of itemList; the subscription list is null.
                    mHelper.queryInventoryAsync(true,itemList, null,queryInventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                	Log.d(TAG,"Exception : "+e.toString());
                	// Another async operation already running on the helper is reported as a query
                	// failure.
                	onGBillingItemListener1.onQueryFinished(0,"","Failed to query inventory");
                }
            }
        });
	}	
	private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
	    	if (result.isFailure()) {
	    		onGBillingItemListener1.onQueryFinished(0,"","Failed to query inventory");
	            NPGBLog.e("Failed to query inventory: " + result);
	            return;
	        }
	        else {	      
	        	 Log.e("a44", "IabResult " + result);
	        	 Log.e("a44", "Inventory " + inv);
	        	 Log.e("a44", "Inventory " +inv.getSkuDetails(itemList.get(0)));
	        	 for(int i=0;i<itemList.size();i++){
	        		 Log.e("a44", "itemList " +itemList.get(i));
	        		 inv.getSkuDetails(itemList.get(i));
	        		 String itemName = inv.getSkuDetails(itemList.get(i)).getSku();
	        		 String itemPrice =inv.getSkuDetails(itemList.get(i)).getPrice();
	        		 String itemCountry =inv.getSkuDetails(itemList.get(i)).getPriceCurrencyCode();
	        		 String itemCurrencySymbol = "";
	        		 String itemNum = "";
	        		 // split the formatted price into leading currency symbol and numeric part
	        		 if(itemPrice.compareTo("")!=0){
	        			 // Example: "$4.99" stops at index 1, giving symbol "$" and price "4.99";
	        			 // "NT$30" gives "NT$" and "30".
	        			 char[]letter = itemPrice.toCharArray();
	        			 int index=0;
	        			 for(char b:letter){
	        				 if (Character.isDigit(b)){
	        					 break;
	        				 }
	        				 index++;
	        			 }
	        			 // With no digit, index equals the length, so the whole text becomes the
	        			 // symbol and the price is "".
	        			 itemCurrencySymbol = itemPrice.substring(0, index);
	        			 itemNum = itemPrice.substring(index, letter.length);
	        		 }
	        		 // A failure building one object skips that item; the others are kept.
	        		 try {
	     					JSONObject jsonObject = new JSONObject();
	     					jsonObject.put("id", itemName);
	     					jsonObject.put("currencyCode", itemCountry);
	     					jsonObject.put("currencySymbol", itemCurrencySymbol);
	     					jsonObject.put("price", itemNum);
	     					jsonArray.put(jsonObject);
	     					
	     				} catch (Exception e) {
	     					Log.d(TAG, "Exception : "+e.toString());
	     				}
	        		 
	        	 }
	        	 // The array is empty here only if every item was skipped.
	        	 if(jsonArray!=null&&jsonArray.length()!=0){	        		 
		        	 onGBillingItemListener1.onQueryFinished(1,jsonArray.toString(),"The query inventory was successful");
	        	 }else{
	        		    onGBillingItemListener1.onQueryFinished(0,"","Failed to query inventory");
	        	 }
	        	 // The helper is disposed after reporting; a failure while disposing is only
	        	 // logged.
	        	 try {
		        	 if(mHelper!=null){
		        		 mHelper.dispose();
		        	        mHelper = null;
		        	 }
	        	 } catch (Exception e) {
				     Log.d(TAG, "Exception : "+e.toString());
	    		}
	        	 
	        NPGBLog.d("Initial inventory query finished; enabling main UI.");
	        }
	    }
	};
	
}
