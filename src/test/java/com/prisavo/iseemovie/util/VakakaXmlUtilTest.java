/*
 * Saves a channel with two items to the app's VAKAKACHANNEL file, then adds, edits and deletes
 * single items and checks the resulting list and lookup by id. Items are compared as text through
 * all six of their fields.
 */
package com.prisavo.iseemovie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisavo.iseemovie.domain.VakakaChannel;
import com.prisavo.iseemovie.domain.VakakaChannelItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VakakaXmlUtilTest {

	private static VakakaChannelItem item(String id, String name) {
		// The id sets the logo, tv_id and URL, so two items with the same id differ only in name.
		return new VakakaChannelItem("1", "logo" + id, id, name, "http://127.0.0.1:9/" + id, "live");
	}

	/**
	 * Joins all six fields so that items can be compared with assertEquals.
	 */
	private static String text(VakakaChannelItem i) {
		return i.ischek + "," + i.tv_logo + "," + i.tv_id + "," + i.tv_name + "," + i.tv_url + "," + i.tv_urltype;
	}

	@Test
	public void savesListThenAddsEditsDeletesAndGetsItems() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String f = VakakaXmlUtil.VAKAKACHANNEL;
		assertTrue(VakakaXmlUtil.saveVakakaLocaleChannelItems(c.openFileOutput(f, 0),
				new VakakaChannel("tv", "", "", "", ""), Arrays.asList(item("1", "One"), item("2", "Two"))));
		assertTrue(VakakaXmlUtil.saveVakakaLocaleChannelItem(c, f, item("3", "Three")));
		assertTrue(VakakaXmlUtil.editVakakaLocaleChannelItem(c, f, item("1", "First")));
		// Only the id carries meaning here; the delete is expected to find item 2 by tv_id alone.
		assertTrue(VakakaXmlUtil.deleteVakakaLocaleChannelItem(c, f, item("2", "")));

		List<VakakaChannelItem> all = VakakaXmlUtil.getAllVakakaLocaleChannelItems(c, f);
		assertEquals(2, all.size());
		// The edited item 1 is expected to keep its place at the front, with item 2 gone and item
		// 3 following.
		assertEquals(text(item("1", "First")), text(all.get(0)));
		assertEquals(text(item("3", "Three")), text(all.get(1)));
		assertEquals(text(item("3", "Three")), text(VakakaXmlUtil.getVakakaChannelItemByID(c, f, "3")));
		// A missing id is expected to give an item with an empty tv_id, not null.
		assertEquals("", VakakaXmlUtil.getVakakaChannelItemByID(c, f, "2").tv_id);
	}
}
