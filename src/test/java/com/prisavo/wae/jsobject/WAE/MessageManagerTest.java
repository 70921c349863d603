/*
 * Runs the page side of messaging in a Nashorn engine, which evaluates each script Java sends to
 * the view. This checks that sendMessage, postMessage and castMessage reach a handler the page put
 * on a Toast object. It also checks that toJson writes arguments as JavaScript literals that
 * evaluate back to the same values.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.assertEquals;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;

import javax.script.ScriptEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
	private final ScriptEngine js = new NashornScriptEngineFactory().getScriptEngine();

	/** Runs what Java last sent to the page, as the page's engine would. */
	private void run(WaeWebView view) throws Exception {
		// Drops the "javascript:" prefix, leaving the script body for Nashorn.
		js.eval(Pages.lastUrl(view).substring("javascript:".length()));
	}

	@Test
	public void pageHandlersGetSentPostedAndCastMessages() throws Exception {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		// Grants the page the Toast and WAE.MessageManager objects under both keys, so creating a
		// Toast succeeds.
		for (String key : new String[] { "default", "file://" }) {
			WaeSettings.s().permissions.put(key, ":Toast:WAE.MessageManager:");
		}
		// Finishing the page load makes Java send its start-up script, which run() then evaluates
		// to define the page's wae side.
		view.waeWebViewClient.onPageFinished(view, "file:///p.html");
		js.put("wae", Pages.wae(view));
		run(view);
		// Nashorn has no setTimeout, so this one calls its callback at once, and deferred
		// deliveries happen within the same run().
		js.eval("function setTimeout(f) { f(); }  var got = [], t = wae.create('Toast');"
				+ "t.onPing = function (m) { got.push(m.type + m.arguments[0] + m.arguments[1]); };");
		int id = ((Number) js.eval("t.id")).intValue();
		MessageManager.sendMessage(view, id, "Ping", "a", 1);
		run(view);
		MessageManager.postMessage(view, id, "Ping", "b", 2);
		run(view);
		MessageManager.castMessage(view, "Toast", "Ping", "c", 3);
		run(view);
		// Each delivery appends type plus both arguments, so "Pinga1,Pingb2,Pingc3" shows that
		// each of the three paths reached the handler once, in order.
		assertEquals("Pinga1,Pingb2,Pingc3", js.eval("got.join()"));
	}

	@Test
	public void toJsonGivesLiteralsThatEvaluateBackToTheArguments() throws Exception {
		Setting obj = new Setting();
		// A WAE object argument is written as a reference into wae, so the map is given an entry
		// for obj's id and evaluates to 'obj'.
		js.eval("var wae = {}; wae[" + obj.getObjectId() + "] = 'obj';");
		String json = MessageManager.toJson(new Object[] { "plain-text", "it's", "a \"b\" 50% \\ \u00fc", 3, 1.5, true, null, obj });
		assertEquals("plain-text|it's|a \"b\" 50% \\ \u00fc|3|1.5|true|null|obj", js.eval("(" + json + ").map(String).join('|')"));
	}
}
