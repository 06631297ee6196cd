/*
 * Keeps a queue of pending purchase verifications in the "GoogleBilling" shared preferences under
 * "niceplaykeyjson" and posts them one at a time to a verify URL on a background task. Each queued
 * entry is a JSON object holding the URL ("niceplayverifyurl") and the trade parameters ("jobj").
 * saveData puts a new trade at index 0 unless an entry with the same tradeid is already stored.
 * CheckBackground, and onPostExecute after each reply, take entry 0, turn it back into a Bundle
 * and start a new task, so the queue drains one request at a time. The context, URL, preferences
 * and current tradeid are static, so all instances share them and each setContext or request
 * overwrites them.
 */
package com.aldatia.niceplaygb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(8)
public class AldaTiaGBillingInBackGroundV3 extends AsyncTask<Bundle, Void, JSONObject>{
	/**
	 * Shared by every task; setContext must run before execute because doInBackground and
	 * onPostExecute read these fields.
	 */
	private static Context mApplicationContext=null;
	private static String VerifyUrl="";
	private static SharedPreferences settings = null;
	/**
	 * Set in getTradeInfoWithGet and read in onPostExecute to remove the finished trade; a later
	 * task overwrites it.
	 */
	private static String mTradeid="";
	Bundle mBundle;
	String TAG = "BACKGROUND";
	/**
	 * Does nothing when nothing is stored or the array is empty; a JSONException while reading
	 * entry 0 is swallowed and no task starts.
	 */
	public static void CheckBackground(Context mCon){
		JSONArray jary = readData(mCon);
		if(jary!=null&&jary.length()>0){
			try {
				JSONObject savearyjobj = (JSONObject) jary.get(0);
				String verurl = (String) savearyjobj.get("niceplayverifyurl");
				JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
				Bundle b1 = jSONtoBundle(jsonobj);
				AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
				npgib.setContext(mCon, verurl);
				npgib.execute(b1);
			} catch (JSONException e) {
			}
			
		}
	}
	/**
	 * Returns null when the key is missing or the stored text is not a JSON array; an empty
	 * string, which onPostExecute writes when the queue empties, fails to parse and also gives
	 * null.
	 */
	public static JSONArray readData(Context c){		
		settings = c.getSharedPreferences("GoogleBilling", 0);		
		JSONArray b = null;
		if (settings != null) {
			if (settings.contains("niceplaykeyjson")) {
				try {
					NPGBLog.i("readData data = "+settings.getString("niceplaykeyjson", ""));
					b = new JSONArray(settings.getString("niceplaykeyjson", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		}
		return b;
	}
	/**
	 * Example: stored [A] plus a new trade B with a different tradeid gives [B, A]; if B's tradeid
	 * equals A's, the queue stays [A] and nothing is duplicated.
	 */
	public static void saveData(Context c,String url,JSONObject jsonstr){
		NPGBLog.i("saveData");
		settings = c.getSharedPreferences("GoogleBilling", 0);
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("niceplayverifyurl", url);
			jobj.put("jobj", jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
			NPGBLog.i("JSONException : "+e.toString());
		}
		JSONArray ary = readData(c);
		JSONArray newAry = new JSONArray();
		int num=-1;
		if(ary!=null&&ary.length()!=0){
			try {
				// A missing tradeid leaves num at -1, so the trade is prepended.
				num = CompareTradeidgetID(jsonstr.getString("tradeid").toString(), ary);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(num==-1){
				try {
					newAry.put(jobj);
					for(int i=0;i<ary.length();i++){
						newAry.put(ary.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					NPGBLog.i("JSONException : "+e.toString());
				}
				
			}else{
				// trade already stored
				newAry = ary;
			}
		}else{
			newAry.put(jobj);
		}
		NPGBLog.i("AldaTiaGBillingInBackGround save data = "+newAry.toString());
		// commit writes synchronously, so the readData that follows sees the new queue.
		settings.edit().putString("niceplaykeyjson", newAry.toString()).commit();
		NPGBLog.i("AldaTiaGBillingInBackGround data = "+settings.getString("niceplaykeyjson", ""));
	}
	/**
	 * Replaces the whole stored queue with jary.
	 */
	public static void saveData(Context c,JSONArray jary){
		settings = c.getSharedPreferences("GoogleBilling", 0);
		settings.edit().putString("niceplaykeyjson", jary.toString()).commit();
	}
	/**
	 * Linear scan returning the first index whose jobj.tradeid matches, or -1; entries lacking
	 * jobj or tradeid are skipped.
	 */
	private static int CompareTradeidgetID (String comparetradeid,JSONArray ary){
		int cn=-1;
		if(ary!=null&&ary.length()!=0){
			for(int i=0;i<ary.length();i++){
				String tradeid = "";
				try {
					tradeid = ((JSONObject) ary.get(i)).getJSONObject("jobj").getString("tradeid");
					if(tradeid.compareTo(comparetradeid)==0){
						cn = i;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		}
		return cn;
	}	
	/**
	 * Each value is read with getString, matching jSONtoBundle, which writes every value back as a
	 * String.
	 */
	public static JSONObject BundletoJson(Bundle b) throws JSONException{
	    JSONObject jobj = new JSONObject();
	    for(String key : b.keySet()){
	        jobj.put(key, b.getString(key));
	    }
	    return jobj;
	}
	private static Bundle jSONtoBundle(JSONObject Jobj) throws JSONException {
		Bundle b = new Bundle();
        Iterator<String> keys = Jobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();    
            b.putString(key, Jobj.getString(key));
          }
		return b;
	}
	/**
	 * Example: tradeid "T1" and ts "123" sign the text "T1123buy"; the timestamp makes each
	 * request's ts and sign different.
	 */
	private static void processBundle(Bundle b) {
		String timestamp = getTimestamp();
		b.putString("ts", timestamp);
		String str = MD5(b.getString("tradeid") + timestamp + "buy");
		b.putString("sign", str);
	}
       
    private static String getTimestamp() {
    	return String.valueOf(System.currentTimeMillis());
    }
    
    /**
     * Each char is narrowed to its low 8 bits before hashing; the 16-byte digest becomes 32
     * lowercase hex characters, or "" if MD5 is unavailable.
     */
    private static String MD5(String str) {
    	MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char [] charArray = str.toCharArray();
		byte [] byteArray = new byte [charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte [] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Pads single-digit bytes, e.g. 10 becomes "0a" rather than "a".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		String s = hexValue.toString();
		return s;
    }
    /**
     * Signs b in place and returns method unchanged, so the logged "URL" is the verify URL itself.
     */
    private static String generateHttpGetURL(Context context, Bundle b, String method) {
    	processBundle(b);
		return method;
    }
    public void setContext(Context c,String url){
    	mApplicationContext = c;
    	VerifyUrl = url;
    }
	/**
	 * Uses only params[0], with the static context and URL set by setContext.
	 */
	@Override
	protected JSONObject doInBackground(Bundle... params) {
        NPGBLog.i("Bundle = "+params[0]);
		JSONObject jObj = getTradeInfoWithGet(mApplicationContext, params[0],
				VerifyUrl);
		return jObj;
	}
    /**
     * The bundle is flattened to a string map and posted; result[1] is parsed as the reply, and
     * any exception, from the network or parsing, yields null.
     */
    private static JSONObject httpPostStart(String endpoint, Bundle b){
    	
    	Map<String, String> map = new HashMap<String, String>();
    	for (String str: b.keySet()) {
			map.put(str, b.getString(str));
		}
    	NPGBLog.d("Post Body " + map.toString());
    	JSONObject object = null;
         try {
    	 	String[] result = NPConnectJavaHttp.httpPost(endpoint, map);
        	 String ref = result[1];            
             object = new JSONObject(ref);
        } catch (Exception e1) {
			e1.printStackTrace();
		}        
        return object;
    }
	/**
	 * Stores the pending trade, signs the bundle and posts it to the verify URL.
	 * @param context context used to build the request
	 * @param b the trade parameters
	 * @param method the verify URL
	 * @return the server's JSON reply, or null if the request failed
	 */
	public static JSONObject getTradeInfoWithGet(Context context, Bundle b,
			String method) {
		// The trade is stored before processBundle adds ts and sign, so the queue keeps unsigned
		// parameters and each retry is signed afresh.
		try {
			mTradeid=b.getString("tradeid");
			saveData(mApplicationContext,method,BundletoJson(b));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String httpGetURL = generateHttpGetURL(context, b, method);
		NPGBLog.i("URL " + httpGetURL);
		JSONObject JSONObj = httpPostStart(method, b);
		return JSONObj;
	}
	/**
	 * Runs on the UI thread. Status 1 or -410 counts as verified: the trade is removed, then the
	 * next one starts or the key is cleared. Any other status is only logged, leaving the trade
	 * stored with no new task until CheckBackground runs.
	 */
	@Override
	protected void onPostExecute(JSONObject jObj) {
		super.onPostExecute(jObj);
		if (jObj != null) {
			NPGBLog.d(TAG+" msg1:"+jObj.toString());			
			try {
				int code = jObj.getInt("Status");
				if(code==1||code==-410){
					NPGBLog.d(TAG+" VerifyReceipt success");
					deleteVerifyFinishData(mApplicationContext, mTradeid);
					
					// continue with the next stored trade, if any
					JSONArray newsaveary = readData(mApplicationContext);					
					if(newsaveary.length()!=0){
						NPGBLog.d(TAG+"newsaveary.length() != 0");
						JSONObject savearyjobj = (JSONObject) newsaveary.get(0);
						String verurl = (String) savearyjobj.get("niceplayverifyurl");
						JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
						Bundle b1 = jSONtoBundle(jsonobj);
						AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
						npgib.setContext(mApplicationContext, verurl);
						npgib.execute(b1);
					}else{
						NPGBLog.d(TAG+"newsaveary.length() == 0");
						// Clears the queue text; readData returns null for it afterwards.
						settings = mApplicationContext.getSharedPreferences("GoogleBilling", 0);
						settings.edit().putString("niceplaykeyjson", "").commit();
					}					
				}else{
                     NPGBLog.d(TAG+" VerifyReceiptError: "+code);
				}
			} catch (JSONException e) {
				// A reply without an integer "Status" restarts entry 0, which may be the same
				// trade again.
				JSONArray Jary = readData(mApplicationContext);
				if(Jary!=null){
					JSONObject savearyjobj;
					try {
						savearyjobj = (JSONObject) Jary.get(0);
						String verurl = (String) savearyjobj.get("niceplayverifyurl");
						JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
						Bundle b1 = jSONtoBundle(jsonobj);
						AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
						npgib.setContext(mApplicationContext, verurl);
						npgib.execute(b1);
					} catch (JSONException e1) {
					} 
										
				}
			    
			}
		} else {
			// A null reply, meaning the post failed, also restarts entry 0.
			JSONArray Jary = readData(mApplicationContext);
			if(Jary!=null){
				JSONObject savearyjobj;
				try {
					savearyjobj = (JSONObject) Jary.get(0);
					String verurl = (String) savearyjobj.get("niceplayverifyurl");
					JSONObject jsonobj = (JSONObject) savearyjobj.get("jobj");
					Bundle b1 = jSONtoBundle(jsonobj);
					AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
					npgib.setContext(mApplicationContext, verurl);
					npgib.execute(b1);
				} catch (JSONException e) {
				} 
								
			}
		}
	}
	/**
	 * Removes the first entry matching the tradeid, e.g. [B, A] minus A gives [B]; nothing is
	 * written when there is no match or the queue is empty.
	 */
	public static void deleteVerifyFinishData(Context c,String comparetradeid){		
		
		JSONArray ary = readData(c);
		NPGBLog.d("JSONArray = "+ary);
		JSONArray newsaveary = new JSONArray();
		if(ary!=null&&ary.length()!=0){
			int num = CompareTradeidgetID(comparetradeid, ary);
			NPGBLog.d("getDeleteVerifyFinishData num = "+num);
			if(num!=-1){
				try {
					for(int i=0;i<ary.length();i++){
						if(num!=i){
							newsaveary.put(ary.get(i));
						}
					}
					saveData(c,newsaveary);
				} catch (Exception e) {
					NPGBLog.d("getDeleteVerifyFinishData Exception = "+e.toString());
				}
			}
			
		}
	}	
}
