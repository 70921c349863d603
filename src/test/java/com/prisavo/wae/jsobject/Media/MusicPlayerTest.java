/*
 * Tests Media.MusicPlayer playing a file to completion, ignoring calls before create and after
 * release, and a second create replacing the first player.
 */
package com.prisavo.wae.jsobject.Media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	@Test
	public void playsToCompletionAndIsInertUntilCreatedAndAfterRelease() {
		WaeWebView v = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Media.MusicPlayer");
		// Before create, start does nothing and isPlaying is false.
		w._callV(id, "start", null);
		assertFalse(w._callB(id, "isPlaying", null));
		// Robolectric's player needs media info registered for the source; here the duration is
		// 3000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/a.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		w._callV(id, "create", Pages.args("/m/a.mp3"));
		w._callV(id, "setOnCompletionListener", null);
		assertEquals(3000, w._callI(id, "getDuration", null));
		// Starting at 1000 ms leaves 2000 ms, so idling 2100 ms reaches the end and the page gets
		// onCompletion.
		w._callV(id, "seekTo", Pages.args(1000));
		w._callV(id, "start", null);
		assertTrue(w._callB(id, "isPlaying", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(Pages.lastUrl(v).contains("wae[" + id + "].onCompletion("));
		assertFalse(w._callB(id, "isPlaying", null));
		w._callV(id, "release", null);
		// After release, getDuration gives 0.
		assertEquals(0, w._callI(id, "getDuration", null));
	}

	@Test
	public void aSecondCreateReleasesTheFirstPlayer() {
		WaeWebView v = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Media.MusicPlayer");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/m/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		w._callV(id, "create", Pages.args("/m/a.mp3"));
		w._callV(id, "setOnCompletionListener", null);
		w._callV(id, "start", null);
		// Creating again releases the playing player; its 1000 ms file would finish within the
		// 1100 ms idle, yet no onCompletion reaches the page.
		w._callV(id, "create", Pages.args("/m/a.mp3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(Pages.lastUrl(v).contains("onCompletion("));
	}
}
