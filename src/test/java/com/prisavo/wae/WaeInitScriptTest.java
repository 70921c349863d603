/*
 * Runs the wae_init.js that the client loads when a page finishes, inside a Nashorn engine whose
 * "wae" is the page's real helper. It checks that create returns one object per name, that methods
 * answer with Java's result, and that a refused name gives null.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import javax.script.ScriptEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** wae_init.js, as the client sends it when a page finishes, run in a JavaScript engine. */
@RunWith(RobolectricTestRunner.class)
public class WaeInitScriptTest {

	@Test
	public void givesThePageObjectsWithTypedMethods() throws Exception {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		// Only Toast and WAE.Permission are allowed, so the Devices request below is refused.
		WaeSettings.s().permissions.put("default", ":Toast:WAE.Permission:");
		WaeSettings.s().permissions.put("file://", ":Toast:WAE.Permission:");
		view.waeWebViewClient.onPageFinished(view, "file:///p.html");
		// The script reaches the page as a javascript: URL; the prefix is stripped before running
		// it.
		String init = Pages.lastUrl(view).substring("javascript:".length());
		ScriptEngine js = new NashornScriptEngineFactory().getScriptEngine();
		js.put("wae", Pages.wae(view));
		js.eval(init);
		js.eval("var t = wae.create('Toast');");
		// Running the script a second time must keep the Toast object created before it.
		js.eval(init);
		// The quote and percent sign reach Java and return unchanged. can answers true for 'toast'
		// though the list names 'Toast'. The refused Devices comes back as null.
		assertEquals("a'b %c|true|true|null", js.eval("[t.showMessage(\"a'b %c\"), wae.create('Toast') === t, wae.create('WAE.Permission').can('toast') === true,"
				+ " String(wae.create('Devices'))].join('|')"));
		Pages.idle();
		assertEquals("a'b %c", ShadowToast.getTextOfLatestToast());
	}
}
