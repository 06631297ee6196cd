/*
 * Collects app analytics events, turns each into a JSON payload through NPParametersBuilder, adds
 * the advertising ID, and hands it to AsyncTaskEvent.fireInTheHole, copying selected events to
 * AppsFlyer and Facebook App Events. The constructor stores the Activity in a static field shared
 * by every instance. While the static AID is still empty, it also starts a background lookup of
 * the Google advertising ID, so events sent before that finishes carry an empty AID. logEvent
 * sends each event at once, with one EventInit payload sent first per process, while logstackEvent
 * queues events in the default SharedPreferences and sends them as one EventStackEvent batch.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaEvent {
    /**
     * Column read by getAttributionId from the Facebook attribution provider; also the projection
     * passed to the query.
     */
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
        private static String TAG = "AldaTiaEvent";

    /**
     * Shared builder from NPParametersBuilder.getInstance that turns an event name, value and
     * Bundle into the JSON payload.
     */
    private NPParametersBuilder mBuilder;
    /**
     * Holds the payload last built by logEvent or logstackEvent on this instance; each call
     * overwrites it.
     */
    JSONObject jsonobj_params;
    /**
     * Static, so the most recently constructed instance's Activity is the one every static method,
     * preference lookup and AsyncTaskEvent uses.
     */
    private static Activity mAct;
    /**
     * Key passed to AppsFlyer's startTracking in initAppsFlyerSDK.
     */
    private static final String mAppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
    
    // appsflyer sdk on or off
    private static boolean isAppsflyer=true;
    // FB sdk on or off
    private static boolean isFacebook=true;
    private static boolean isEventInit=false;
    /**
     * Stays empty until getAID's background task completes, and remains empty when the Play Store
     * is not installed or the lookup fails.
     */
    private static String AID="";
    /**
     * SharedPreferences key whose value is the queued events as a JSON array string; an empty
     * string means nothing is queued.
     */
    private static String StackKey="eventstackkey";
    private String fileName = "/image";
    
    private OnOpenIdListener monOpenIdListener;
    /**
     * Each construction replaces the shared mAct, so later static sends use this Activity.
     */
    public AldaTiaEvent(Activity context) {
        mAct= context;
        mBuilder = NPParametersBuilder.getInstance(mAct,isAppsflyer);
        // A failed lookup leaves AID empty, so every later construction retries; two constructions
        // before the first lookup finishes start two lookups.
        if (AID.compareTo("")==0)
         {
            getAID(mAct);
         }
    }
    
    /**
     * Returns "0" only when the stored Activity is null; otherwise whatever Saveaccountandpassword
     * returns for it.
     */
    public String GetAldaTiaUID()
    {
        String uid="0";
        if (mAct!=null)
        {
            uid=Saveaccountandpassword.getUserUid(mAct);
        }
        return uid;
    }
    
    /**
     * Static so it can run from Application setup before any instance or Activity exists.
     */
    public static void initAppsFlyerSDK(Application app){
        AppsFlyerLib.getInstance().startTracking(app, mAppsFlyerDevKey);     
    }
    
    /**
     * Called on each EventGameLogin, so each login registers another conversion listener with
     * AppsFlyer.
     */
    private void sendAFInfo(final String uid)
    {
        AppsFlyerLib.getInstance().registerConversionListener(mAct, new AppsFlyerConversionListener() {
           public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));

                // Attribution is reported only for conversion data marked as the first launch; the
                // flag is compared case-insensitively.
                if((conversionData.containsKey("is_first_launch")) && conversionData.get("is_first_launch").toString().equalsIgnoreCase("true"))
                {
                    String AFMediaSource="";
                    String AFSiteID="";
                    // Going through logEvent means the EventInit gate and the Facebook/AppsFlyer
                    // forwarding apply; EventAFInfo is not EventGameLogin, so it does not register
                    // another listener. Missing keys are sent as empty strings.
                    AldaTiaEvent TmpEvent=new AldaTiaEvent(mAct);
                    Bundle b = new Bundle();
                    if (conversionData.containsKey("media_source"))
                    {
                        AFMediaSource=conversionData.get("media_source").toString();
                    }
                    if (conversionData.containsKey("af_siteid"))
                    {
                        AFSiteID=conversionData.get("af_siteid").toString();
                    }
                    b.putString("MediaSource",AFMediaSource);
                    b.putString("SiteID",AFSiteID);
                    b.putString("UID",uid);
                    TmpEvent.logEvent("EventAFInfo",b);
                }
            }

            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyerTest", "error Install conversion : " + errorMessage);
            }
            
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            
            }
            
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyerTest", "error getting conversion data: " + errorMessage);
            }        
        });


    }        
  /**
   * Scans every installed package for either Play Store package name; GET_UNINSTALLED_PACKAGES
   * also includes packages removed with their data kept.
   */
  private static boolean CheckGooglePlayAppInstalled(Context context)
   {
        List<PackageInfo> packages = context
                .getApplicationContext().getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (PackageInfo packageInfo : packages) {

            if (packageInfo.packageName
                    .equals(GooglePlayStorePackageNameOld)
                    || packageInfo.packageName
                            .equals(GooglePlayStorePackageNameNew)) {
                return true;
            }
        }
        return false;
    }
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    
    public void logstackEvent(String eventName) {
        logstackEvent(eventName,null);
      }
      
      /**
       * Value is fixed at 0. Any exception, including a failed build or preference write, is
       * printed and swallowed, so the event is lost.
       */
      public void logstackEvent(String eventName, Bundle eventBundle){
        try {
          if (eventBundle==null)
          {
              Bundle bundle = new Bundle();
              jsonobj_params = mBuilder.getEventParameters(mAct, eventName,0, bundle);
           }
          else
          {
              jsonobj_params = mBuilder.getEventParameters(mAct, eventName,0, eventBundle);
          }

          setstackEvent(jsonobj_params);
        } catch (Exception e) {
            e.printStackTrace();
        }
      }

      /**
       * Unlike send, this adds only AID and no Email before the event is queued.
       */
      private static void setstackEvent(JSONObject params)throws Exception {
        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
          params.put("AID", AID);
          Log.d("AldaTiaSDK", "AID: " + AID);
          Log.d("AldaTiaSDK", "Event Parameters: " + params);
          CheckIfNeedToSendEventOrSave(params,false);
      }
      
    /**
     * Queues payloads and decides when to send them as a batch. With sendanyway true, the stored
     * queue plus params is sent immediately. Otherwise a queue already holding 9 events is sent
     * with the new one as a batch of 10; any other size is appended and stored.
     */
    private static void CheckIfNeedToSendEventOrSave(JSONObject params,boolean sendanyway)throws Exception {      
        if (sendanyway)
        {
            SharedPreferences spref= PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String eventsave= spref.getString(StackKey, "");
            SharedPreferences.Editor editor = spref.edit();
            JSONArray jary;
            // An empty stored value starts a new array, because every flush writes back an empty
            // string.
            if (eventsave.compareTo("")==0)
            {
                jary = new JSONArray();
            }
            else
            {
                jary = new JSONArray(eventsave);
            }
            JSONObject jObj=new JSONObject();
            long utctimestamp = System.currentTimeMillis();        
            // Batch envelope: EventStackEvent command, current time in epoch milliseconds, and
            // StackData as the array serialised to a string rather than a nested array.
            jObj.put("EventCommand","EventStackEvent");
            jObj.put("UtcTimeStamp", utctimestamp);
            jObj.put("StackData", jary.put(params).toString());
            new AsyncTaskEvent(mAct).fireInTheHole(jObj.toString());
            // The queue is cleared as soon as the batch is handed to AsyncTaskEvent, so it is not
            // kept here for another attempt.
            editor.putString(StackKey, "");
            editor.commit();        
        }
        else
        {
            SharedPreferences spref= PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String eventsave= spref.getString(StackKey, "");
            SharedPreferences.Editor editor = spref.edit();
            JSONArray jary;
            if (eventsave.compareTo("")==0)
            {
                jary = new JSONArray();
            }
            else
            {
                jary = new JSONArray(eventsave);
            }
    
            // Example: 9 queued events plus this one are sent as a 10-element StackData and the
            // key is reset; with 3 queued, this becomes the 4th stored.
            if (jary.length()==9)
            {
                JSONObject jObj=new JSONObject();
                long utctimestamp = System.currentTimeMillis();        
                jObj.put("EventCommand","EventStackEvent");
                jObj.put("UtcTimeStamp", utctimestamp);
                jObj.put("StackData", jary.put(params).toString());
                new AsyncTaskEvent(mAct).fireInTheHole(jObj.toString());
                editor.putString(StackKey, "");
                editor.commit();
            }
            else
            {
                // jary.put adds params to jary itself, so the flush below sends the array with
                // this event already included.
                editor.putString(StackKey, jary.put(params).toString());
                editor.commit();
                // Toollist open and close events force an immediate flush. getString throws
                // JSONException if EventCommand is absent; the event is already stored by then,
                // and logstackEvent's catch swallows the exception.
                if ((params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN)==0) || (params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE)==0))
                {
                    JSONObject jObj=new JSONObject();
                    long utctimestamp = System.currentTimeMillis();        
                    jObj.put("EventCommand","EventStackEvent");
                    jObj.put("UtcTimeStamp", utctimestamp);
                    jObj.put("StackData", jary.toString());
                    new AsyncTaskEvent(mAct).fireInTheHole(jObj.toString());
                    editor.putString(StackKey, "");
                    editor.commit();                
                }
            }
        }        

     }    
    
      public void logEvent(String eventName) {
        logEvent(eventName, 0,null);
      }
    public   void logEvent(String eventName, Bundle eventBundle){
        logEvent(eventName, 0,eventBundle);    
      }
    /**
     * Only this overload stores the listener; the other overloads leave any earlier one in place.
     */
    public   void logEvent(String eventName, Bundle eventBundle,OnOpenIdListener onOpenIdListener){
        monOpenIdListener=onOpenIdListener;
        logEvent(eventName, 0,eventBundle);    
      }
      

      /**
       * Sends the event immediately, first sending EventInit if none has been seen this process,
       * and then forwards it to AppsFlyer and Facebook when their flags are set.
       */
      public void logEvent(String eventName, double valueToSum, Bundle eventBundle){
        try {
          if (eventBundle==null)
          {
              Bundle bundle = new Bundle();
              jsonobj_params = mBuilder.getEventParameters(mAct, eventName,valueToSum, bundle);
           }
          else
          {
              jsonobj_params = mBuilder.getEventParameters(mAct, eventName,valueToSum, eventBundle);
          }
          // isEventInit is static, so EventInit is handled once per process across all instances.
          // If another event arrives first, an EventInit payload is sent before it.
          if (eventName.compareTo("EventInit")==0)
          {
              isEventInit=true;
          }
          if (isEventInit==false)
          {
              Bundle bundle = new Bundle();
              send(mBuilder.getEventParameters(mAct, "EventInit",0, bundle));
              isEventInit=true;
          }
          // Needs a non-null bundle with UID. A null bundle throws here and is caught below, so
          // the event itself is never sent.
          if(eventName.equalsIgnoreCase("EventGameLogin"))
          {
              sendAFInfo(eventBundle.getString("UID"));
          }
          // Sent before forwarding, so an exception in the AppsFlyer or Facebook steps cannot stop
          // this send.
          send(jsonobj_params);  
          Log.e("aldatia", "eventName " + eventName);          
          if (isAppsflyer==true)
          {
              sendToAppsFlyer(eventName, valueToSum, eventBundle);
          }
          if (isFacebook==true)
          {
              sendToFbEvent(eventName, valueToSum, eventBundle);  
          }
        } catch (Exception e) {
            e.printStackTrace();
      }
    }
    
    /**
     * Any non-null accid is saved, including an empty one; a null accid throws
     * NullPointerException.
     */
    public void SaveUserID(String accid)
    {
        if (accid.length()>=0)    
        {
            Saveaccountandpassword.saveUserUid(accid,mAct);
        }
    }
    
    /**
     * Adds Email and AID. If either put fails, the payload is still sent with whatever fields it
     * already had.
     */
    public static void send(JSONObject params) {
        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
       try {
           params.put("Email",getEmail(mAct));
           params.put("AID", AID);
           Log.d("AldaTiaSDK", "AID: " + AID);
            Log.d("AldaTiaSDK", "Event Parameters: " + params);
            new AsyncTaskEvent(mAct).fireInTheHole(params.toString());
         } catch (Exception e) {
            e.printStackTrace();           
            new AsyncTaskEvent(mAct).fireInTheHole(params.toString());
        }
    }
    
  
      /**
       * Callback type accepted by the three-argument logEvent.
       */
      public interface  OnOpenIdListener
      {
        public void onAldaTiaUIDBack(int status,String loginuid);
      }
      
      /**
       * Queries the Facebook attribution provider and returns the first row's aid column, or null
       * when no row is found.
       */
      public static String getAttributionId() throws Exception{
            String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
            // Returns null when the Facebook provider is missing or has no rows.
            Cursor c = mAct.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
            String aid=null;
            if (c != null) {
                if (c.moveToFirst()) {
                    aid = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
                }
                c.close();
            }
            
            return aid;
        }
        
        public static final Uri ATTRIBUTION_ID_CONTENT_URI = 
                Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    
    //***************** Facebook Event ************************//
        
     // use Facebook to log event
    private void sendfbevent(Context act,String eventName) {
        // Each sendfbevent overload creates a fresh AppEventsLogger and only logs exceptions, so
        // Facebook failures never reach logEvent.
        try {
            Log.i("sendfbevent", "eventName1 " + eventName);
            AppEventsLogger logger = AppEventsLogger.newLogger(act);
            logger.logEvent(eventName);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private  void sendfbevent(Context act,String eventName,
            Bundle parameters) {        
        try {
            Log.i("sendfbevent", "eventName2 " + eventName);
            AppEventsLogger logger = AppEventsLogger.newLogger(act);
            logger.logEvent(eventName, parameters);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }    
    
    private  void sendfbevent(Context act,String eventName, double valueToSum) {        
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(act);
            logger.logEvent(eventName, valueToSum);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private  void sendfbevent(Context act,String eventName, double valueToSum,
            Bundle parameters) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(act);
            logger.logEvent(eventName, valueToSum, parameters);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }
    
    /**
     * Probes for a Facebook class by name; sendToFbEvent forwards nothing when it can't be loaded.
     */
    private boolean CheckfbClassExist()
    {
        boolean result=false;
        try {
            Class.forName("com.facebook.appevents.AppEventsConstants");
            result=true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"facebook class not exist! not sending event to facebook");
        }    
        return result;
    } 
     
    /**
     * Maps app events to Facebook standard events; names not listed here are not forwarded. There
     * is no try here, so a null bundle or missing key throws into logEvent's catch after the event
     * was already sent.
     */
    private  void sendToFbEvent(String eventName, double valueToSum,
            Bundle eventBundle){
            if (CheckfbClassExist())
            {
                if (eventName.compareTo("fb_mobile_activate_app")==0)
                {
                    sendfbevent(mAct, "fb_mobile_activate_app");
                }
                else if (eventName.compareTo("EventGetLevel")==0)
                {
                    // Only Type "0" counts as a level; Amount becomes fb_level.
                    if (eventBundle.getString("Type").compareTo("0")==0)
                    {
                        Bundle b=new Bundle();        
                        b.putString("fb_level", eventBundle.getString("Amount"));
                        sendfbevent(mAct, "fb_mobile_level_achieved",b);
                    }
                }
                else if (eventName.compareTo("EventRegistration")==0)
                {
                    Bundle b=new Bundle();
                    b.putString("fb_registration_method", eventBundle.getString("Registrationway"));                                        
                    sendfbevent(mAct, "fb_mobile_complete_registration",b);                    
                }
                else if (eventName.compareTo("EventMission")==0)
                {
                    String missiontype=eventBundle.getString("Type");
                    String missionstate=eventBundle.getString("Status");
                    // Only Type "0" with Status "1" counts as a completed tutorial; MID becomes
                    // the content id.
                    if ((missiontype.compareTo("0")==0) && (missionstate.compareTo("1")==0))
                    {
                       Bundle b=new Bundle();        
                       b.putString("fb_content_id", eventBundle.getString("MID"));                                                
                       b.putInt("fb_success", 1);                                                                    
                       sendfbevent(mAct, "fb_mobile_tutorial_completion",b);                    
                    }
                }
                else if (eventName.compareTo("EventGetStoreCoin")==0)
                {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    // Example: valueToSum 4.99 with Currency "USD" logs a 4.99 USD purchase.
                    // Currency.getInstance throws IllegalArgumentException for a code it does not
                    // know.
                    if (eventBundle.getString("Currency") !=null && valueToSum!=0)
                    {
                         Log.i("tag", "CURRENCY is not Empty");                 
                        String currency=eventBundle.getString("Currency");
                        logger.logPurchase(BigDecimal .valueOf(valueToSum),Currency.getInstance(currency) );
                    }
                    else 
                    {
                        Log.i("tag", "CURRENCY is null");                 
                    }
                    
                }
            }
        }
 
    //***************** Facebook Event ************************//
    private void sendToAppsFlyer(String eventName, double valueToSum,
            Bundle eventBundle){
            // Only positive amounts reach AppsFlyer.
            if (valueToSum<=0){
                    return;            
            }
            
            // Only EventGetStoreCoin passes this test; EventGetGameCoin also returns here.
            if (!eventName.equals("EventGetStoreCoin") || eventName.equals("EventGetGameCoin"))
            {
                return;
            }
            // The AppsFlyer event uses the builder's application context rather than the Activity.
            Context appContext = NPParametersBuilder.getAppContext();
            // A null bundle throws here; a missing Currency ends forwarding.
            if (eventBundle.getString("Currency")==null || valueToSum==0){
                    return;
            }
            String currency=eventBundle.getString("Currency");
            // The currency code is set on the shared AppsFlyer instance before tracking. Example:
            // 4.99 "USD" sends af_purchase with af_revenue 4.99, af_content_id "4.99", and "USD"
            // as both content type and currency.
            AppsFlyerLib.getInstance().setCurrencyCode(currency); 
            Map<String, Object> eventValue = new HashMap<String, Object>(); 
             eventValue.put("af_revenue", valueToSum); 
             eventValue.put("af_content_type", currency); 
             eventValue.put("af_content_id", Double.toString(valueToSum)); 
             eventValue.put("af_currency", currency); 
             AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase",eventValue);               
        
    }
    
    /**
     * Without either Play Store package, AID is left empty and no lookup starts.
     */
    private static void getAID(final Context context) {
        if (!CheckGooglePlayAppInstalled(context)) {
            AID="";
            return;
        }

        // getAdvertisingIdInfo blocks, so it runs in doInBackground; onPostExecute writes AID on
        // the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                String advertId = null;
                try {
                    try {
                        idInfo = AdvertisingIdClient
                                .getAdvertisingIdInfo(context
                                        .getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // idInfo is still null after any of the three caught exceptions; the
                        // NullPointerException is caught and advertId stays null.
                        advertId = idInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    advertId = null;
                }

                return advertId;
            }
            

            @Override
            protected void onPostExecute(String advertId) {
                // A null result resets AID to empty, so the next constructor retries the lookup.
                if (advertId != null) {
                    AID=advertId;
                } else {
                    AID="";
                }
            }

        }.execute();
        
    }
    
    /**
     * Returns an empty string for every context, so the Email field added in send is always empty.
     */
    private static String getEmail(Context context)
    {
        return "";
    }

}
