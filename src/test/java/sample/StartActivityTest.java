/*
 * Drives StartActivity's player buttons and checks the listener lines they print to standard
 * output. Robolectric's ShadowMediaPlayer is given the media so prepare, completion and error can
 * happen without a network. A second test builds an asset archive and checks that test() prints an
 * asset's text and the package info of an archive inside it.
 */
package sample;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.prisavo.wae.Pages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void createPlayListenersStopAndError() throws Exception {
		DataSource source = DataSource.toDataSource("http://192.168.1.253:8080/html5/intro.mp4");
		// MediaInfo(100, 0) gives a 100 ms clip with no preparation delay, so prepare can succeed
		// for this address.
		ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(100, 0));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured with autoflush so out.toString() shows each line as soon as it is
		// printed.
		System.setOut(new PrintStream(out, true));
		try {
			StartActivity activity = Pages.start(StartActivity.class);
			// Starting the activity prints the two creation callbacks in this order.
			assertTrue(out.toString().contains("onCanCreateNow\nonCreateSuccess"));
			activity.player(null);
			activity.create(null);
			assertTrue(out.toString().contains("Listener-->onServiceConnected"));
			activity.prepared(null);
			activity.play(null);
			Pages.idle();
			assertTrue(out.toString().contains("Listener-->Prepared"));
			activity.completion(null);
			// Advancing 200 ms of looper time gets past the 100 ms clip, so completion fires.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertTrue(out.toString().contains("Listener-->CompletionSuccess"));
			activity.playerStoped(null);
			activity.stop(null);
			assertTrue(out.toString().contains("Listener-->OnDestroyPlay"));
			activity.error(null);
			// From now on setDataSource throws IOException for this source, which play reports to
			// the error listener.
			ShadowMediaPlayer.addException(source, new IOException("unreachable"));
			activity.play(null);
			assertTrue(out.toString().contains("Listener-->Error"));
			activity.test(null);
		} finally {
			// Standard output is restored even when an assertion fails.
			System.setOut(old);
		}
	}

	@Test
	public void testReadsTheAssetAndTheArchiveInIt() throws Exception {
		StartActivity activity = Pages.start(StartActivity.class);
		File zip = new File(activity.getCacheDir(), "assets.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/aaa"));
			out.write("asset text".getBytes());
			out.putNextEntry(new ZipEntry("assets/apks/prisavo_player/tvata_player03.apk"));
			// The app's own resource archive stands in for the player archive.
			out.write(Files.readAllBytes(Paths.get("target/resources.ap_")));
		}
		// Adding the archive as an asset path makes assets/aaa and the nested archive readable
		// through getAssets().
		activity.getAssets().addAssetPath(zip.getPath());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			activity.test(null);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("asset text"));
		// "PackageInfo{" comes from printing the package info parsed from the nested archive.
		assertTrue(out.toString().contains("PackageInfo{"));
	}
}
