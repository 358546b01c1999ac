/*
 * Records microphone audio to an AMR-NB file and plays recorded files back for Lua scripts,
 * through one shared instance. Start and Stop drive a MediaRecorder that is built anew for each
 * recording. Play stores a Lua function id that is called once on the GL thread with an empty
 * string, then released, when playback ends or the file fails to load. That id lives in a static
 * field shared by the static entry points and the player's completion listener.
 */
package com.talmeren.lib.core.voice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceBridge {
	protected static final int REQUEST_CODE_ASK_RECORD_AUDIO = 200000;
    private static final String TAG = "VoiceBridge";
	
	private static VoiceBridge instance;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * -1 means no Lua callback is pending; any other value is held here until it is called and
	 * released, or until the next Play releases it.
	 */
	private static int callbackMethodId = -1;
	private int recordAudioState = -2;
	
	public static VoiceBridge getInstance() {
		if(instance == null) {
			instance = new VoiceBridge();
		}
		return instance;
	}

	public VoiceBridge()  
	{
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				Log.i(TAG, "MediaPlayer onCompletion");
				if (callbackMethodId != -1) 
                {
                    // Clearing the field before posting means this id is called only once, and a
                    // later Play cannot release it a second time.
                    final int id = callbackMethodId;
                    callbackMethodId = -1;
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, "");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(id);
                        }
                    });
                }
			}
		});
	}

	public boolean startRecorder(String filePath) 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Activity mActivity = Cocos2dxActivityWrapper.getContext();
			recordAudioState = mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
			// When permission is missing, the request is only issued and false is returned, so the
			// caller must call Start again once the user has answered.
			if (recordAudioState != PackageManager.PERMISSION_GRANTED) {
				ArrayList<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.RECORD_AUDIO);
				//申请权限，可以申请多个权限
				mActivity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_RECORD_AUDIO);
				return false;
			}
		}

		// A recording that is still running is stopped and released first, so at most one recorder
		// exists at a time.
		if (mRecorder != null)
		{
			stopRecorder();
		}
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		// MediaRecorder needs this order: source, then format, then encoder and output file, all
		// before prepare; otherwise it throws IllegalStateException.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setAudioChannels(1);
		mRecorder.setOutputFile(filePath);
		
		try 
		{
			mRecorder.prepare();
			mRecorder.start();
		} 
		catch (IOException | RuntimeException e) 
		{
			Log.e(TAG, "prepare() or start() failed");
			// The failed recorder is released and the field cleared, so a later Stop returns false
			// instead of touching it.
			mRecorder.release();
			mRecorder = null;
			return false;
		}

		return true;
	}

	public boolean stopRecorder() 
	{
		if (mRecorder == null)
		{
			return false;
		}
		boolean stopped = true;
		try
		{
			mRecorder.stop();
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "stop() failed");
			stopped = false;
		}
		// Release runs even when stop throws, for example when stop follows start too soon to have
		// captured data.
		mRecorder.release();
		mRecorder = null;
		return stopped;
	}

	public boolean isPlaying() 
	{
		return mPlayer.isPlaying();
	}

	public boolean playRecordingFile(String filePath)
	{
		try 
		{
			// reset puts the reused player back in its idle state so that a new data source can be
			// set.
			mPlayer.reset();
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Log.e(TAG, "playRecordingFile() failed");
			// The callback still fires on a load failure, so the Lua side is not left waiting for
			// a completion that never comes.
			if (callbackMethodId != -1) 
            {
                final int id = callbackMethodId;
                callbackMethodId = -1;
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, "");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(id);
                    }
                });
            }
			return false;
		}
		return true;
	}

	public static boolean Start(final String filePath) 
	{
		return  VoiceBridge.getInstance().startRecorder(filePath);
	}

	public static boolean Stop() 
	{
		return VoiceBridge.getInstance().stopRecorder();
	}

	public static boolean Play(String filePath, int callbackID)
	{
		// While a file is playing, the request is refused and the callback already pending stays
		// in place.
		if(VoiceBridge.getInstance().isPlaying()) 
		{
			Log.e(TAG, "playRecordingFile() isPlaying");
			return false;
		}
			
		// A callback from an earlier Play that never fired is released before it is replaced.
		if (callbackMethodId != -1) 
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
        }
        callbackMethodId = callbackID;
        return VoiceBridge.getInstance().playRecordingFile(filePath);
	}
}
