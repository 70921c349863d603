/*
 * Keeps a list of page urls and a current index in static fields, so every instance shares one
 * flipper state. The navigation methods only update the index and announce the move as a broadcast
 * intent; switching the page is left to whoever receives it. Each instance registers itself in a
 * static map keyed by its web view's hash code once given its view.
 */
package com.prisavo.wae.jsobject.UI;

import android.content.Intent;
import android.util.Log;

import com.prisavo.wae.WaeSingletonJsObject;
import com.prisavo.wae.WaeWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WebViewFlipper extends WaeSingletonJsObject {
	private static ArrayList<String> mUrls = null;
	private static int mCurIndex = 0;
	private static int mCurWebViewIndex = 0;
	private static HashMap<Integer, WaeSingletonJsObject> webviewFlipperObjects = new HashMap<Integer, WaeSingletonJsObject>(3);
	
	@Override
	protected void init() {
	}

	/**
	 * A second object for the same web view hash replaces the first in the map.
	 */
	@Override
	protected void setWebView(WaeWebView v) {
		super.setWebView(v);
		try {
			webviewFlipperObjects.put(this.view.hashCode(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInited() {
		return mUrls != null;
	}

	/**
	 * Works only while no list exists yet, including a list started by add. It returns false
	 * otherwise. The urls are copied into a new list.
	 */
	public boolean init(String[] urls) {
		if (mUrls != null) {
			Log.w("wae", "this function can only call one times");
			return false;
		} else {
			mUrls = new ArrayList<String>(urls.length);
			mUrls.addAll(Arrays.asList(urls));
		}
		return true;
	}
	public int  add(String url) {
		return add(-1, url);
	}
	/**
	 * An index of -1 appends and returns the new last index. Another index inserts there and
	 * shifts later urls, throwing IndexOutOfBoundsException if it is out of range. The first url
	 * ever added goes to 0 whatever index is given. mCurIndex is not adjusted.
	 */
	public int add(int index, String url) {
		if (mUrls == null) {
			mUrls = new ArrayList<String>(5);
			mUrls.add(url);
			index = 0;
		} else if (index == -1) {
			mUrls.add(url);
			index = mUrls.size() - 1;
		} else {
			mUrls.add(index, url);
		}
		return index;
	}

	/**
	 * Returns "" when there is no list or the index is past the end. A negative index reaches
	 * ArrayList.remove, which throws.
	 */
	public String remove(int index) {
		if (mUrls == null || index >= mUrls.size()) {
			Log.w("wae", "index is out of border ");
			return "";
		}
		return mUrls.remove(index);
	}

	public void showNext() {
		System.out.println("----showNext ");
		// Wraps around: with 3 urls, index 2 becomes 0. With an empty list the index stays at 0.
		mCurIndex = mCurIndex + 1 < count() ? mCurIndex + 1 : 0;
		Intent intent = new Intent("com.tvata.action.flipper.showNext");
		intent.putExtra("act", "next");
		view.activity.sendBroadcast(intent);
	}

	public void showPrevious() {
		System.out.println("----showPrevious ");
		// Wraps the other way: with 3 urls, index 0 becomes 2. An empty list gives max(-1, 0) = 0.
		mCurIndex = mCurIndex > 0 ? mCurIndex - 1 : Math.max(count() - 1, 0);

		Intent intent = new Intent("com.tvata.action.flipper.showPrevious");
		intent.putExtra("act", "previous");
		view.activity.sendBroadcast(intent);
	}

	public int getCurIndex() {
		return mCurIndex;
	}

	public int count() {
		return mUrls == null ? 0 : mUrls.size();
	}

	/**
	 * The index is stored and broadcast under "index" as given, without a range check.
	 */
	public void show(final int index,boolean useAnimation) {
		System.out.println("----show" + index);
		mCurIndex = index;
		Intent intent = new Intent("com.tvata.action.flipper.show");
		intent.putExtra("index", index);
		view.activity.sendBroadcast(intent);
	}
}
