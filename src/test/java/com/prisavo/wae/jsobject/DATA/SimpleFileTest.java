/*
 * Tests DATA.SimpleFile writing and reading text under two roots, the files dir and an app root
 * inside it, and its refusal of paths that leave the root.
 */
package com.prisavo.wae.jsobject.DATA;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.nio.file.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleFileTest {

	@Test
	public void writesAndReadsTextFilesUnderItsRoots() throws Exception {
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "DATA.SimpleFile");
		String root = a.getFilesDir().getPath();
		// The app root is the files dir plus "/dallavan.free".
		assertEquals(root + "/dallavan.free", w._callS(id, "getAppRootPathInInnerFlash", null));
		assertTrue(w._callB(id, "writeToAppRootPath", Pages.args("d/a.txt", "one", false)));
		assertEquals("one", new String(Files.readAllBytes(Paths.get(root, "dallavan.free/d/a.txt"))));
		// A leading slash names the same file; with the third argument false an existing file is
		// not overwritten, so this returns false and "one" stays.
		assertFalse(w._callB(id, "writeToAppRootPath", Pages.args("/d/a.txt", "two", false)));
		assertEquals("one", w._callS(id, "readFromAppRootPath", Pages.args("/d/a.txt")));
		// With true the file is replaced.
		assertTrue(w._callB(id, "writeToAppRootPath", Pages.args("d/a.txt", "two", true)));
		assertEquals("two", w._callS(id, "readFromAppRootPath", Pages.args("d/a.txt")));
		assertTrue(w._callB(id, "writeToRootPath", Pages.args("/b.txt", "three", false)));
		assertEquals("three", w._callS(id, "readFromRootPath", Pages.args("b.txt")));
		// A missing file reads as "", and a blank path is refused.
		assertEquals("", w._callS(id, "readFromRootPath", Pages.args("none.txt")));
		assertFalse(w._callB(id, "writeToRootPath", Pages.args(" ", "x", true)));
		// a path that leads out of its root is refused
		Files.write(Paths.get(root, "../c.txt"), "four".getBytes());
		assertEquals("", w._callS(id, "readFromRootPath", Pages.args("../c.txt")));
		assertFalse(w._callB(id, "writeToRootPath", Pages.args("../d.txt", "five", true)));
		assertFalse(Files.exists(Paths.get(root, "../d.txt")));
		// "../b.txt" from the app root would reach the root's b.txt, but it is refused like the
		// others.
		assertEquals("", w._callS(id, "readFromAppRootPath", Pages.args("../b.txt")));
	}
}
