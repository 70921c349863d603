/*
 * Starts the animation library's demo activity and checks that its content's first child is a
 * group of nine views whose first is a button labelled "create".
 */
package com.prisavo.wae.animation;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;

import com.prisavo.wae.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Wae_android_animation_libActivityTest {

	@Test
	public void showsLayoutMain() {
		ViewGroup content = Pages.start(Wae_android_animation_libActivity.class).findViewById(android.R.id.content);
		ViewGroup list = (ViewGroup) content.getChildAt(0);
		assertEquals(9, list.getChildCount());
		assertEquals("create", ((Button) list.getChildAt(0)).getText().toString());
	}
}
