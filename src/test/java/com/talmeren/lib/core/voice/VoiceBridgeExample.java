/*
 * Walks through a record-then-play session and prints each bridge result, so one run shows a
 * denied start, a permitted start, a stop and a playback.
 */
package com.talmeren.lib.core.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// The start: does what the game's Lua script does.
@RunWith(RobolectricTestRunner.class)
public class VoiceBridgeExample {
	@Test
	public void run() {
		// Sends log output, including the logged Lua bridge calls, to the console.
		ShadowLog.stream = System.out;
		Cocos2dxActivityWrapper activity = Robolectric.buildActivity(Cocos2dxActivityWrapper.class).setup().get();
		String path = new File(activity.getCacheDir(), "voice.amr").getPath();
		// RECORD_AUDIO is not granted yet at this point.
		System.out.println("Start: " + VoiceBridge.Start(path));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		System.out.println("Start: " + VoiceBridge.Start(path));
		System.out.println("Stop: " + VoiceBridge.Stop());
		// Registers a 3000 ms clip at the path so playback can be simulated.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		System.out.println("Play: " + VoiceBridge.Play(path, 1));
		// Idling 4 seconds passes the 3 s clip's end, letting queued completion callbacks run.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
	}
}
