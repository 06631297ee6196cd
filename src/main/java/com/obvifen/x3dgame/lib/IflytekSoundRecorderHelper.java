/*
 * Wraps a cloud speech recognizer for a Unity game and reports what it hears to the GameMain
 * object. init configures one shared recognizer for Mandarin dictation with JSON results, and
 * SetPath can also make it save raw PCM audio under a record/local folder. VoiceStart, VoiceStop
 * and VoiceCancel drive a session. The static listener joins partial results through GetResult; on
 * the last result it either converts the saved PCM to a numbered AMR clip and sends the clip name,
 * duration and text, or sends only the text. init must run before any other call, because every
 * method uses the recognizer or context it stores.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AmrInputStream;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekSoundRecorderHelper {
	protected static final String TAG = IflytekSoundRecorderHelper.class.getName();
	private static Context sContext = null;
	/**
	 * Overwritten on every result, partial or final, with all text joined so far in the session.
	 */
	public static String YourSaid;
	public static SpeechRecognizer mIat = null;
	/**
	 * Keyed by each result's "sn" value. The LinkedHashMap keeps insertion order, so GetResult
	 * joins segments in arrival order, and a repeated key replaces its text without moving it.
	 */
	public static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private static String mCurPath = "";
	/**
	 * Only ever incremented, so clip numbers keep rising for the life of the process.
	 */
	private static int mClipCount = 0;
	/**
	 * Whole seconds since the epoch; onResult subtracts this from the stop time to get the
	 * duration it reports.
	 */
	private static int mLastStartSecond = 0;
	private static int mLastStopSecond = 0;
	/**
	 * True only after SetPath found or created its folder; it chooses between the two sets of
	 * Unity callback names used by the listener.
	 */
	private static boolean mIsRecord = false;
	/**
	 * Assigned on the first SetPath call, even if the folder cannot be made, so later calls with
	 * another path change nothing.
	 */
	private static String pathName = null;
	
	public static void init(Context context) {
		sContext = context;
		
		String screKey = "=YOUR_XF_APPID" ;
		try {
			ApplicationInfo appInfo = sContext.getPackageManager().getApplicationInfo(
					sContext.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the XF_KEY entry from the application's manifest metadata.
			screKey = "=" + appInfo.metaData.getString("XF_KEY");
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "Can't Read the xf key from mainfest");
            e.printStackTrace();
        }
		
		SpeechUtility.createUtility(sContext, "appid" + screKey);
		
		mIat = SpeechRecognizer.createRecognizer(sContext, null);
		mIat.setParameter( "params", null );
		mIat.setParameter( "engine_type", "cloud" );
		mIat.setParameter( "result_type", "json" );
		mIat.setParameter( "language","zh_cn");
		mIat.setParameter( "accent", "mandarin");
		// Voice-activity timeouts in milliseconds: the session ends if no speech begins within 4
		// s, or after 1 s of silence once speech has started.
		mIat.setParameter( "vad_bos", "4000" );
		mIat.setParameter( "vad_eos", "1000" );
		mIat.setParameter( "asr_ptt", "1" );
	}
	
	public static void SetPath(String path) {
		// Only the first call takes effect.
		if (pathName == null) {
			pathName = path + File.separator + "record" + File.separator + "local";
			File pfile = new File(pathName);
			// If the folder can be neither found nor created, recording stays off and results go
			// through the non-recording callbacks.
			if (pfile.exists() || pfile.mkdirs()) {
				mIat.setParameter("audio_format", "pcm");
				// Every session uses this one fixed PCM path; onResult converts it to a distinctly
				// named AMR file so earlier clips are kept.
				mIat.setParameter("asr_audio_path", pathName + File.separator + "record_android.pcm");
				// 8000 Hz matches the input AmrInputStream encodes, which is 8 kHz 16-bit mono
				// PCM.
				mIat.setParameter("sample_rate", "8000");
				mIsRecord = true;
			}
		}
	}
	
	public static void VoiceStart() {
		((Activity)sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
		    		// Clearing first keeps text from the previous session out of this session's
		    		// joined result.
		    		mIatResults.clear();
		    		mLastStartSecond = (int)(Calendar.getInstance().getTimeInMillis()/1000);
		    		// A nonzero code means the start failed; it is only logged, and Unity gets no
		    		// callback.
		    		int ret = mIat.startListening(mRecoListener);
		            if (ret != 0) {
		            	Log.d(TAG, "xfvoice fail at start");
		            }
				} catch (Exception e) {
	            	Log.d(TAG, "xfvoice exception at start");
	            }
			}
        });
	}
	
	public static void VoiceStop() {
		((Activity)sContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mIat.stopListening();
				} catch (Exception e) {
					Log.d(TAG, "xfvoice exception at stop");
				}
			}
        });
	}
	
	public static void VoiceCancel() {
		try {
			// Unlike start and stop, this runs directly on the caller's thread.
			mIat.cancel();
		} catch (Exception e) {
			Log.d(TAG, "xfvoice exception at cancel");
		}
	}
	
	public static RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        	if (mIsRecord) {
    			UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVolumeChange", String.valueOf(volume));
    		} else {
    			UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVolumeChange", String.valueOf(volume));
    		}
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
        	String result = GetResult(results);
        	// The second GetResult call puts the same sn again, which only replaces the entry with
        	// equal text, so YourSaid equals result.
        	YourSaid =  GetResult(results);//全局变量存储最后说了什么
            if (isLast) {
            	mLastStopSecond = (int)(Calendar.getInstance().getTimeInMillis()/1000);
            	// Both times are truncated to whole seconds, so a start at 100.9 s and a stop at
            	// 102.1 s give 102 - 100 = 2.
            	int during = mLastStopSecond - mLastStartSecond;
            	// The counter gives each clip a distinct name within the process:
            	// record_android_0.amr, record_android_1.amr, and so on; names already on disk,
            	// from an earlier run, are skipped.
            	mCurPath = String.format("record_android_%s.amr", mClipCount ++);
    			if (mIsRecord) {
    				// Keeps advancing the counter until it reaches a name not already on disk.
    				while (new File(pathName, mCurPath).exists())
    					mCurPath = String.format("record_android_%s.amr", mClipCount ++);
    				try {
						PcmToAmr(pathName + File.separator + "record_android.pcm", pathName + File.separator + mCurPath);
					} catch (IOException e) {}
    				// Payload is name@seconds@text, for example "record_android_3.amr@2@hello".
    				UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVoiceFinish", mCurPath + "@" + during + "@" + result);
    			} else {
    				UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", result);
    			}
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
        
        @Override
        public void onError(SpeechError error) {
        	// Errors use the same callback names as success, so Unity can tell them apart only by
        	// the "error" or empty payload.
        	if (mIsRecord) {
    			UnityPlayer.UnitySendMessage("GameMain", "IflytekVoiceHelper_OnVoiceFinish", "error");
    		} else {
    			UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", "");
    		}
        }
        
		@Override
		public void onBeginOfSpeech() {
			
		}
		
		@Override
		public void onEndOfSpeech() {
			
		}
    };
    
    /**
     * Joins the first candidate "w" of each entry's "cw" list within "ws". For ws
     * [{cw:[{w:a},{w:b}]},{cw:[{w:c}]}] it returns "ac". On a parse error it returns the words
     * collected before the error, which may be none.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                //转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
    
    /**
     * If the JSON cannot be parsed, sn stays null and the text is stored under a null key, which a
     * HashMap accepts; a missing "sn" gives the empty-string key. Returns every stored segment
     * joined in order.
     */
    public static String GetResult(RecognizerResult results) {
    	String resultsText= parseIatResult(results.getResultString());

    	String sn = null;
    	try {
    		JSONObject resultJson = new JSONObject(results.getResultString());
    		sn = resultJson.optString("sn");
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	mIatResults.put(sn, resultsText);
    	StringBuffer resultBuffer = new StringBuffer();
    	for (String key : mIatResults.keySet()) {
    		resultBuffer.append(mIatResults.get(key));
    	}
    	return resultBuffer.toString();
    }
    
	/**
	 * Encodes the PCM file through AmrInputStream and writes the result to the AMR file after a
	 * fixed header. It throws IOException if the source cannot be opened.
	 */
	public static void PcmToAmr(String pcmFileName,String amrFileName) throws IOException
	{
		InputStream inStream=new FileInputStream(pcmFileName);
		AmrInputStream aStream=new AmrInputStream(inStream);
		
		File file=new File(amrFileName);
		// If the file already exists this returns false, and the FileOutputStream below truncates
		// it.
		file.createNewFile();
		OutputStream out=new FileOutputStream(file);

		byte[] buffer=new byte[4096];
		int len=0;

		//#!AMR 标准头
		out.write(35);
		out.write(33);
		out.write(65);
		out.write(77);
		out.write(82);
		out.write(10);
		
		// Copies until read reports the end (-1); it gives 0 while the encoder has no output yet.
		while((len=aStream.read(buffer))>=0)
		{
			out.write(buffer,0,len);
		}
		
		out.close();
		aStream.close();
	}
}
