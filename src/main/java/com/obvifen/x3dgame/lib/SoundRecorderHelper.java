/*
 * Records microphone audio to numbered files and plays clips back, reporting to Unity through
 * UnitySendMessage to the GameMain object. init stores the context, which must be an Activity,
 * because every recorder and player step is posted to its UI thread. startRecord sets up a
 * MediaRecorder and starts updateMicStatus, a polling loop that sends volume levels while the
 * recorder exists. stopRecord stops the recorder and sends the clip name with its length in
 * seconds. playRecord and endRecord manage a separate MediaPlayer, and all state sits in static
 * fields shared by these calls.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {

    static private final String TAG = SoundRecorderHelper.class.getName();
    static private Context sContext = null;
    static private String sTempFilePath = null;
    static private String sTempFileName = null;
    static private MediaRecorder mrRecorder = null;
    static private MediaRecorder mRecorder = null;
    static private MediaPlayer mPlayer = null;
    static private String mCurPath = "";
    /**
     * Whole seconds since the epoch at start and at stop, and their difference is the clip length;
     * for example, a start at 1000.9 s and a stop at 1003.2 s give 1003 - 1000 = 3.
     */
    static private int mLastStartSecond = 0;
    static private int mLastStopSecond = 0;
    /**
     * The next number to try for a file name; it only grows and starts at 0 when the class loads.
     */
    static private int mClipCount = 0;
    /**
     * Created when the class loads, so it uses the Looper of the thread that loads the class, and
     * the poll reposts run on that thread.
     */
    static private final Handler mHandler = new Handler();
    static private final int mMicNum = 8;

    static private File soundFile;
    private static Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    static public void init(Context context){
        sContext = context;
        mCurPath = "";
    }
    static public boolean startRecord(String path){
        boolean result = false;
        final String pathName = path;
        int ret = PermissionHelper.getPermissionStatus(sContext,
                Manifest.permission.RECORD_AUDIO, true);
        // Returns true as soon as permission is granted and setup is posted; a later failure on
        // the UI thread is only printed and does not change that result.
        if(ret == PackageManager.PERMISSION_GRANTED){
            ((Activity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    try {
                        mRecorder = new MediaRecorder();
                        // File names go record_android_0.amr, record_android_1.amr and so on; the
                        // counter is not saved, so after a restart the names already on disk are
                        // skipped and older files are kept.
                        mCurPath = String.format("record_android_%s.amr", mClipCount++);
                        File dir = new File(pathName + File.separator + "record" + File.separator + "local");

                        // If the directory cannot be created the recorder is released and
                        // cleared, so a later stopRecord does nothing.
                        if (!dir.exists())
                            if (!dir.mkdirs()) {
                                mRecorder.release();
                                mRecorder = null;
                                return;
                            }
                        while (new File(dir, mCurPath).exists())
                            mCurPath = String.format("record_android_%s.amr", mClipCount++);

                        soundFile =new File(pathName + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);

                        // MediaRecorder needs this order: source, output format, encoder and
                        // output file, then prepare and start. Calling these out of order throws
                        // IllegalStateException, which the catch below handles by releasing the
                        // recorder.
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mRecorder.setOutputFile(soundFile.getAbsolutePath());
                        mRecorder.prepare();
                        mRecorder.start();

                        mLastStartSecond = (int)(Calendar.getInstance().getTimeInMillis()/1000);
                        updateMicStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mRecorder != null) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Does nothing if no recorder is active, including after startRecord failed, so no finish
     * message is sent in that case.
     */
    static public void stopRecord(){
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(mRecorder != null){
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;

                        mLastStopSecond = (int)(Calendar.getInstance().getTimeInMillis()/1000);

                        // The message holds the file name and whole seconds, for example
                        // record_android_3.amr@3; the name is relative to the record/local folder
                        // under the path given to startRecord.
                        UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish",
                                mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // stop throws when no sound has arrived yet: no clip, but the recorder and
                    // the microphone are freed all the same.
                    if (mRecorder != null) {
                        mRecorder.release();
                        mRecorder = null;
                    }
                }
            }
        });
    }

    /**
     * Returns 0 before any recording. After a failed stop the stop time is not updated, so the
     * value comes from earlier times.
     */
    static public int getRecordSecond(){
        return (mLastStopSecond-mLastStartSecond);
    }

    static private int BASE = 600;
    static private int SPACE = 200;
    /**
     * The last level sent to Unity; it is kept across recordings, so a new recording sends a level
     * only once it differs from that one.
     */
    static private int  pre_db = 0;

    // Maps the recorder's peak amplitude to a volume level from 0 to mMicNum - 1 and polls every SPACE ms.
    private static void updateMicStatus() {
        if (mRecorder != null) {
            try {
                // getMaxAmplitude gives the peak since the previous call. For example, 6000 / 600
                // = 10 and 20 * log10(10) = 20, so 20 / 4 gives level 5; 32767 / 600 = 54 gives 34
                // / 4 = 8, clamped to 7; anything under 1200 gives level 0.
                int ratio = mRecorder.getMaxAmplitude()/BASE;
                int db = 0;
                if (ratio>1) {
                    db =(int)(20 * Math.log10(ratio))/4;
                }

                if (db < 0) {
                    db =0;
                } else if (db >= mMicNum){
                    db = mMicNum-1;
                }

                if (pre_db != db) {
                    pre_db = db;
                    UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_VolumeChanged", String.valueOf(db));
                }
                // Reposts only when no exception occurs, so if getMaxAmplitude throws, polling
                // stops for this recording.
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recordName is joined to path with a separator, so to replay a clip, path should be the
     * record/local folder and recordName the name from the finish message.
     */
    static public void playRecord(final String recordName, final String path){
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A new player is made on every call; the earlier one is released first.
                    if (mPlayer != null)
                        mPlayer.release();
                    mPlayer = new MediaPlayer();

                    String strFullPath = path + File.separator + recordName;
                    // Any failure in setDataSource, prepare or start is only printed, and the new
                    // player stays in mPlayer for endRecord to release.
                    mPlayer.setDataSource(strFullPath);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops and frees the playback player; the recording itself is stopped by stopRecord.
     */
    static public void endRecord(){
        ((Activity)sContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Throws NullPointerException if no player is left (playRecord never ran, or
                    // endRecord already released it); the catch only prints it.
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                    mPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static private native void nativeOnRecordFinish(boolean result, String filepath, int duration);

}
