/*
 * Reports player progress steps to two collection endpoints, one keyed by device and one that also
 * carries the user account. The constructor, run once through Getinstance(Activity), fills the
 * static clientParams map with game, channel, SDK and device fields and builds accParams as a copy
 * plus the user id, unless the game or channel id is empty, which disables sending. doLostReport
 * maps each step code to a state name and sends it to the client report, the account report, or
 * both. Each request runs on its own background thread, with the state appended as the ac query
 * parameter.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.util.XQdDeviceInfo;
import com.obvifen.statistic.UtilMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道流失率侧接入统计接口的使用(XComLostReporter类）：渠道流失率统计逻辑梳理：<br>
 * 1.在游戏进入后调用XComLostReporter.Getinstance().doLostReport(CODE)接口进行上报，引擎或<br>
     SDK侧上报均可以；<br>
 * 2.对于引擎与SDK侧均有上报点或有相关调用时，两侧均进行上报；<br>
 * 3.对于引擎与SDK侧均有上报点时，但某一侧没有或未拿到相关参数时，主流程依此处理；<br>
 */
public class XComLostReporter
{
	/**
	 * Step codes accepted by doLostReport; any other value falls through the switch and nothing is
	 * sent.
	 */
	public static final int INIT_GAME = 100;
	public static final int INIT_LOGIN = 101;
	public static final int LOAD_RESOURCE = 102;
	public static final int OPEN_SDK = 103;
	public static final int SDK_LOGIN = 104;
	public static final int LOGIN_GAME = 105;
	public static final int SELECT_SERVER = 106;
	public static final int CREATE_ROLE = 107;
	public static final int ENTER_GAME = 108;

    static String TAG = XComLostReporter.class.getName();
    private static XComLostReporter instance = null;
    private Context mContext; 
    public static String Mesage="";
    
    /**
     * Filled once in the constructor and then only read by every client report thread.
     */
    static Map<String, String> clientParams = new HashMap<String, String>();
    /**
     * clientParams plus the uid captured at construction; account reports copy it and overwrite
     * uid with the current value.
     */
    static Map<String, String> accParams = new HashMap<String, String>();
    
    private static boolean canSend=true;
    
    private XComLostReporter(Context context){     	
    	
       mContext = context;
       // Checks for empty ids only; when either is empty, neither parameter map is filled and
       // device info is not initialized here.
       if("".equals(UtilMessage.Gameid) || "".equals(UtilMessage.Ditchid))
       {
    	   canSend=false;
       }
       else
       {
		    XQdDeviceInfo.getInstance(context);  
		    
		    clientParams.put("game_id", UtilMessage.Gameid);
		    clientParams.put("ditch_id", UtilMessage.Ditchid);
		    clientParams.put("sdk_version", UtilMessage.ToCommVersion());
		    clientParams.put("device_type", XQdDeviceInfo.getInstance().getDevType());
		    clientParams.put("imei", XQdDeviceInfo.getInstance().getIMEI());
		    clientParams.put("system_version", XQdDeviceInfo.getInstance().getSystemVersion());		
		    clientParams.put("mac_addr", XQdDeviceInfo.getInstance().getMACAddress());
		    clientParams.put("client_uuid", XQdDeviceInfo.getInstance().getDeviceId());
		    
		    // Copied before uid is added, so clientParams itself never carries the user id.
		    accParams.putAll(clientParams);
		    accParams .put("uid",UtilMessage.Uid);
       }
    }
    
    public static XComLostReporter Getinstance() 
	{
		if (instance == null) 
		{
			Log.e(TAG, "StaticMessageTo has not been initialized!");
			throw new NullPointerException();
		}
		return instance;
	}

	/**
	 * Getinstance(Android Activity context),获取实例对象;
	 * @param c
	 * @return
	 */
	public static XComLostReporter Getinstance(Activity c) 
	{
		
		// On a first call with an empty id this returns null although the instance is already
		// stored; later calls skip this block and return that instance, whose reports only show a
		// toast.
		if (instance == null) 
		{
			instance = new XComLostReporter(c);
			
			if(!canSend)
			{
				Toast.makeText(c, "Appid Or Ditchid Is NUll", Toast.LENGTH_LONG).show();
				return null;
			}
			else
			{
				XQdDeviceInfo.getInstance(c);
			}
		}
		return instance;
	}

    /**
     * 渠道接入统计接口,CODE为各个状态;<br>
     * @param FinalCode
     */
    public void doLostReport(int FinalCode) {
    	
       if(instance==null)
       {
            Log.e(TAG, "Please call ComLostReport.init before doLostReport!");
            throw new NullPointerException();
       }
       
		if (!canSend) 
		{			
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll",Toast.LENGTH_SHORT).show();
		} 
		else 
		{
	    	    String state = "";
	    	    // Example: LOGIN_GAME (105) becomes login_game and starts two threads, one per
	    	    // endpoint; INIT_LOGIN (101) goes only to the account report and LOAD_RESOURCE
	    	    // (102) only to the client report.
	    	    switch (FinalCode) {	    	    	
			    	    case INIT_GAME:
			    	    	 state = "init_game";
				    		 doClientLostReport(state);
			    	    	break;				
				    	case INIT_LOGIN:
				    		state = "init_login";
				    		doAccountLostReport(state);
				    	    break;				
				    	case LOAD_RESOURCE:
				    		state = "load_resource";
				    		doClientLostReport(state);
				    	   break;				
				    	case OPEN_SDK:
				    		state = "open_sdk";
				    		doClientLostReport(state);
				    	    break;				
				    	case SDK_LOGIN:
				    		 state = "sdk_login";
				    		 doClientLostReport(state);
				    	    break;	
				    	case LOGIN_GAME:
				    		state = "login_game";
				    		doClientLostReport(state);
				    		doAccountLostReport(state);
				    	   break;				
				    	case SELECT_SERVER:
				    		state = "select_server";
			    		    doClientLostReport(state);
				    	   break;				
				    	case CREATE_ROLE:
				    		state = "create_role";//创建或修改角色时调用
				    		doClientLostReport(state);
				    		doAccountLostReport(state);
				    	    break;				
				    	case ENTER_GAME:
				    		state = "enter_game";	
				    		doClientLostReport(state);
				    		doAccountLostReport(state);
				    	   break;
	    		
		    	    }
		}
    }
    
    
    /**
     * The state comes only from the fixed names in doLostReport and is appended to the URL as the
     * ac parameter.
     */
    private void doClientLostReport(final String state) 
    {
    	
        Log.i(TAG, "doClientLostReport =======" + state);
        new Thread(new Runnable() 
        {
            public void run() 
            {
            	 try 
                	{
            		 Log.i(TAG,"doClientLostReport middle request: " + state);
                        String result = XQdHttpRequest
                                .doRequest(
                                        "http://collect.stats-sdk.example/collect/client_lost_rate.php?ac="
                                                + state, clientParams, 3);
                        
                        Log.i(TAG, "doClientLostReport Loss Report Result: " + result);
                        // Mesage keeps only the most recent result from either report type.
                        Mesage="doClientLostReport Loss Report Result: "+result;
                      } 
            	 catch (Exception e) {
                        e.printStackTrace();
                 }
            }
        }).start();
    }
    
    private void doAccountLostReport(final String state) 
    {
        Log.i(TAG, "doAccountLostReport =======" + state);
        new Thread(new Runnable() {
            public void run() {
            	 try 
                	{
            		Log.i(TAG, "doAccountLostReport middle request: " + state);
            		// Each thread works on its own copy, so concurrent account reports never write
            		// into the shared accParams; uid is refreshed because it may differ from the
            		// value captured at construction.
            		Map<String, String> params = new HashMap<String, String>(accParams);
            		params.put("uid", UtilMessage.Uid);
            		
                        String result = XQdHttpRequest
                                .doRequest(
                                        "http://collect.stats-sdk.example/collect/account_lost_rate.php?ac="
                                                + state, params, 3);
                        
                        Log.i(TAG, "doAccountLostReport Loss Report Result: " + result);
                        Mesage="doAccountLostReport Loss Report Result: "+ result;
                      } catch (Exception e) {
                        // Failures are only printed; the step is not reported again.
                        e.printStackTrace();
                 
                }
            }
        }).start();
    }
}
