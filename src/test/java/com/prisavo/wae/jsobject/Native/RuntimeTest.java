/*
 * Checks the file modes set by Native.Runtime and the address that Native.MirrorServer returns. A
 * file is placed under tvata/native in the files dir. chmodNativeProgramMode must then give it
 * mode 755, and chmod with an octal string must give it the mode that string names. MirrorServer
 * is expected to hand back the URL it is given.
 */
package com.prisavo.wae.jsobject.Native;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.io.File;
import java.nio.file.*;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {

	@Test
	public void chmodsNativeTreeAndGivesMirrorAddress() throws Exception {
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		// The file sits under tvata/native/bin so that chmodNativeProgramMode reaches it; its
		// parent folders are created first.
		Path p = new File(a.getFilesDir(), "tvata/native/bin/p").toPath();
		Files.createDirectories(p.getParent());
		Files.createFile(p);
		int id = Pages.create(v, "Native.Runtime");
		w._callV(id, "chmodNativeProgramMode", null);
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(p)));
		// Octal 640 splits as 6 = rw-, 4 = r-- and 0 = ---, giving rw-r-----.
		w._callV(id, "chmod", Pages.args(p, "640"));
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(p)));
		int mirror = Pages.create(v, "Native.MirrorServer");
		// In this setup the address passed in comes back unchanged.
		assertEquals("http://127.0.0.1/x", w._callS(mirror, "getServerAddr", Pages.args("http://127.0.0.1/x")));
	}
}
