/*
 * Checks the recording and playback entry points under Robolectric, with each test building a
 * fresh wrapper activity and a cache-dir path in setUp. Calls into Cocos2dxLuaJavaBridge are
 * observed through entries it logs under its tag.
 */
package com.talmeren.lib.core.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceBridgeTest {
	private Cocos2dxActivityWrapper activity;
	private String path;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Cocos2dxActivityWrapper.class).setup().get();
		path = new File(activity.getCacheDir(), "voice.amr").getPath();
	}

	@Test
	public void recordAsksForThePermissionThenReplacesTheOldFile() throws IOException {
		// Without the permission, Start must fail and request RECORD_AUDIO.
		assertFalse(VoiceBridge.Start(path));
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// A pre-existing file lets the test prove that Start deletes it.
		assertTrue(new File(path).createNewFile());
		assertTrue(VoiceBridge.Start(path));
		assertFalse(new File(path).exists());
	}

	@Test
	public void stopIsTrueOnlyWhileRecording() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertTrue(VoiceBridge.Start(path));
		assertTrue(VoiceBridge.Stop());
		// A second Stop, with no recording in progress, returns false.
		assertFalse(VoiceBridge.Stop());
	}

	@Test
	public void playCallsBackLuaWhenItEndsOrFails() {
		// A 1000 ms clip, so the 2 s idle below outlasts it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(VoiceBridge.Play(path, 7));
		// A second Play while the first is running is rejected, and its id 8 never reaches Lua.
		assertFalse(VoiceBridge.Play(path, 8));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String unreadable = path + ".bad";
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
		// An IOException from the data source makes Play fail, yet id 9 is still called and
		// released.
		assertFalse(VoiceBridge.Play(unreadable, 9));
		assertEquals(Arrays.asList("callLuaFunctionWithString 7 \"\"", "releaseLuaFunction 7", "callLuaFunctionWithString 9 \"\"", "releaseLuaFunction 9"), luaCalls());
	}

	/**
	 * Collects messages logged under the bridge tag in order, one per call.
	 */
	private static List<String> luaCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
