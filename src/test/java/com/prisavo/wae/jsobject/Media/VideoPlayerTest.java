/*
 * Tests drive the page-side Media.VideoPlayer object through the WaeJsObjectHelper call bridge and
 * check what it does to a Robolectric shadow of the VideoView tagged "MOVEWITHHTML" in the
 * activity's abs_layout. JUnit builds a new instance for each test, so the fields give every test
 * a fresh activity, web view, helper and player id. Playlists are text lines of "seconds,path".
 * Durations read back in milliseconds, and positions are counted across all parts. Callbacks to
 * the page show up as javascript URLs loaded into the web view.
 */
package com.prisavo.wae.jsobject.Media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
	WaeWebView v = Pages.view(a);
	WaeJsObjectHelper w = Pages.wae(v);
	/**
	 * Handle the helper uses to route each call below to this one player object.
	 */
	int id = Pages.create(v, "Media.VideoPlayer");

	private ShadowVideoView video() {
		// Looks the view up on every call instead of caching it, so it returns whichever VideoView
		// carries the tag at that moment.
		return shadowOf((VideoView) a.abs_layout.findViewWithTag("MOVEWITHHTML"));
	}

	/**
	 * Shorthand for integer-returning calls; Pages.args packs the values into the string array the
	 * bridge expects.
	 */
	private int i(String method, Object... args) {
		return w._callI(id, method, Pages.args(args));
	}

	@Test
	public void playsPartsInTurnWithOverallPositionAndVolume() {
		// Two parts of 10 and 20 seconds, so getDuration adds them to 30000 ms.
		w._callV(id, "setDataSource", Pages.args("10,/v/a.mp4\n20,/v/b.mp4"));
		w._callV(id, "setFullScreen", null);
		w._callV(id, "setOnCompletionListener", null);
		w._callV(id, "start", null);
		assertEquals("/v/a.mp4", video().getVideoPath());
		assertEquals(30000, i("getDuration"));
		// Completing part one loads and starts part two, and also reports onCompletion to the page
		// because a completion listener was registered.
		video().getOnCompletionListener().onCompletion(null);
		assertEquals("/v/b.mp4", video().getVideoPath());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertTrue(Pages.lastUrl(v).contains("wae[" + id + "].onCompletion("));
		// The seek is inside the current part: 10000 ms of part one plus 5000 gives an overall
		// position of 15000.
		w._callV(id, "seekTo", Pages.args(5000));
		assertEquals(15000, i("getCurrentPosition"));
		int volume = i("getVolume");
		w._callV(id, "turnUpVolume", null);
		assertEquals(volume + 1, i("getVolume"));
	}

	@Test
	public void parsesPlaylistLinesAndPicksPartsByPercentage() {
		// The doubled backslash puts a literal backslash-n in the string, which the player treats
		// as a line break. "12.7" is cut to 12000 ms, "1,2,/x" and " ,/y" are dropped, and the
		// list keeps /a, /b and /c, 19000 ms in all.
		w._callV(id, "setDataSource", Pages.args("12.7,/a\\n1,2,/x\\n ,/y\\n3,/b\\n4,/c"));
		w._callV(id, "setFullScreen", null);
		assertEquals("12000,/a\n3000,/b\n4000,/c\n", w._callS(id, "getPlayList", null));
		// At 50% the player moves to the second part and loads /b into the view; at 100% below, it
		// still stays on index 1.
		w._callV(id, "seekToWithPercentage", Pages.args(50));
		assertEquals(1, i("getCurrentIndex"));
		assertEquals("/b", video().getVideoPath());
		// Within part two, 12000 ms of part one plus 1000 gives 13000.
		w._callV(id, "seekTo", Pages.args(1000));
		assertEquals(13000, i("getCurrentPosition"));
		w._callV(id, "seekToWithPercentage", Pages.args(100));
		assertEquals(1, i("getCurrentIndex"));
		// play(2) jumps to /c, so a 4000 ms seek adds 12000 and 3000 of the earlier parts for
		// 19000.
		w._callV(id, "play", Pages.args(2));
		w._callV(id, "seekTo", Pages.args(4000));
		assertEquals(19000, i("getCurrentPosition"));
		// Bare paths carry no durations, so each part starts at 0 until its media is prepared.
		w._callV(id, "setDataSource", Pages.args("/p\\n/q"));
		// Gives ShadowMediaPlayer a 7000 ms duration for /p, which onPrepared then copies into the
		// current part's entry while /q stays at 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/p"), new ShadowMediaPlayer.MediaInfo(7000, 0));
		video().getOnPreparedListener().onPrepared(MediaPlayer.create(a, Uri.parse("/p")));
		assertEquals("7000,/p\n0,/q\n", w._callS(id, "getPlayList", null));
		assertEquals(7000, i("getDuration"));
	}

	@Test
	public void seeksASinglePartInPlaceAndReloadsItInTheSameViewWhenTheServerDies() {
		w._callV(id, "setDataSource", Pages.args("/v/a.mp4"));
		w._callV(id, "setFullScreen", null);
		w._callV(id, "setOnErrorListener", null);
		// With a single part and no seconds given, the length comes from the view, so 50% of 10000
		// is a 5000 ms seek within that part.
		video().setDuration(10000);
		w._callV(id, "pause", null);
		w._callV(id, "seekToWithPercentage", Pages.args(50));
		assertEquals(5000, i("getCurrentPosition"));
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		// After a server-died error the part is reloaded: the state goes back to START and the
		// same view still holds its error listener.
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertNotNull(video().getOnErrorListener());
	}

	@Test
	public void splitsBarePathsOnNewlinesAndTakesSourcesWithNothingToPlay() {
		// _create returns the Java object itself, so its methods can be called without the string
		// bridge.
		VideoPlayer p = (VideoPlayer) w._create("Media.VideoPlayer");
		assertFalse(p.isLooping());
		p.setDataSource("/p\n/q");
		assertEquals("0,/p\n0,/q\n", p.getPlayList());
		// Neither a blank source nor "x," yields a usable line, and the earlier playlist is not
		// kept, so getPlayList gives null.
		p.setDataSource(" ");
		p.setDataSource("x,");
		assertNull(p.getPlayList());
	}
}
