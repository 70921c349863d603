/*
 * Manages named popup web views layered over the activity's root view. createWebView builds a
 * full-size AbsoluteLayout holding a WaeWebView tagged WEBVIEW_TAG, adds it to the root and files
 * it by name in a static table that every instance shares. showWebView, hideWebView and
 * removeWebView look the name up and post the change to the UI thread. webViewGoBack steps back in
 * a popup's history, or closes the popup once no history is left.
 */
package com.prisavo.wae.jsobject.UI;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.Hashtable;
import java.util.Map;

public class WaePopupWebView extends WaePersistentJsObject {
	private static final String WEBVIEW_TAG = "WaeWebView_TAG";
	/**
	 * Static, so every instance and the static webViewGoBack share one name-to-layout map.
	 * Hashtable locks each single call, not a sequence of calls.
	 */
	private static volatile Hashtable<String, AliasView> aliasViews = new Hashtable<String, AliasView>();

	/**
	 * Pairs a popup's name with the layout that holds its web view; the web view itself is found
	 * again by its tag.
	 */
	private class AliasView {
		String aliasName;
		boolean isDaemon;
		ViewGroup viewGroup;

		public AliasView(String aliasName, ViewGroup viewGroup) {
			this.aliasName = aliasName;
			this.viewGroup = viewGroup;
		}

		public AliasView(String aliasName, boolean isDaemon, ViewGroup viewGroup) {
			this.aliasName = aliasName;
			this.isDaemon = isDaemon;
			this.viewGroup = viewGroup;
		}

		/**
		 * Empties the layout of its children and drops the references. The entry no longer keeps
		 * the popup's views reachable.
		 */
		public void destory() {
			this.aliasName = null;
			if (this.viewGroup != null) {
				this.viewGroup.destroyDrawingCache();
				this.viewGroup.removeAllViews();
				this.viewGroup = null;
			}
		}
	}

	@Override
	protected void init() {
	}

	public void show() {

	}

	public void hide() {

	}

	public void move(int x, int y, int w, int h) {

	}

	/**
	 * Returns true only when the popup had history and went back one page. It returns false when
	 * rootAddView holds no tagged web view, and also after closing the popup.
	 */
	public static boolean webViewGoBack(View rootAddView) {
		WaeWebView webview = (WaeWebView) rootAddView
				.findViewWithTag(WEBVIEW_TAG);
		if (webview == null)
			return false;
		if (webview.canGoBack()){
			webview.goBack();
			return true;
		}
		else {
			String temp_aliasview_name = null;
			// The owning entry is found by identity: its layout must be this exact view object.
			for (AliasView aliasView : aliasViews.values()) {
				if (aliasView.viewGroup == rootAddView) {
					temp_aliasview_name = aliasView.aliasName;
					break;
				}
			}
			aliasViews.remove(temp_aliasview_name);
			// The entry is already gone at this point, so later lookups by name miss it. The
			// layout is then detached from the root and its web view destroyed.
			webview.activity.getRootView().removeView(rootAddView);
			webview.destroy();
			return false;
		}

	}

	/**
	 * Returns false if a live popup already uses this name. Otherwise it returns true at once,
	 * before the view exists, because building it is posted to the UI thread; the "Created"
	 * message carrying the name marks the moment it is ready.
	 */
	public boolean createWebView(final String name, final String url,
			final int width, final int height, final int x, final int y) {

		AliasView aliasView = aliasViews.get(name);
		if (aliasView != null) {
			WaeWebView waeWebView = (WaeWebView) aliasView.viewGroup
					.findViewWithTag(WEBVIEW_TAG);
			// A missing or disabled web view marks a stale entry, for example one closed by
			// webViewGoBack. It is dropped and the popup is built again.
			if (waeWebView == null || !waeWebView.isEnabled()){
				Log.v("wae","the  view is created , but has been removed by back key;");
				aliasViews.remove(name);
			}else{
				return false;
			}
						
		}

		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				AbsoluteLayout absoluteLayout = new AbsoluteLayout(
						view.activity);
				absoluteLayout.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				WaeWebView new_waeWebView = new WaeWebView(view.activity);
				new_waeWebView.setTag(WEBVIEW_TAG);
				new_waeWebView
						.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
								height, x, y));
				// Both the layout and the web view start out GONE; the popup stays invisible until
				// showWebView is called.
				new_waeWebView.setVisibility(View.GONE);
				absoluteLayout.setVisibility(View.GONE);
				absoluteLayout.addView(new_waeWebView);
				view.activity.getRootView().addView(absoluteLayout);
				// A url starting with "./" is resolved against the page currently loaded in this
				// object's own web view.
				new_waeWebView.loadUrl(getFullUrl(view, url));
				aliasViews.put(name, new AliasView(name, absoluteLayout));
				// removeWebView resets topView to the host view only if it still points at this
				// layout.
				view.activity.topView=absoluteLayout;
				MessageManager.sendMessage(view, objectId, "Created", name);

			}
		});

		return true;

	}

	public void showWebView(final String name) {
		final AliasView aliasView = aliasViews.get(name);
		if (aliasView == null) {
			Log.w("wae", "The " + name + "'s WebView isn't exist,you can't show it!");
		} else {
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					// Both were created GONE, so both must be made visible. hideWebView hides only
					// the layout, which also hides its child.
					aliasView.viewGroup.setVisibility(View.VISIBLE);
					View webview = aliasView.viewGroup
							.findViewWithTag(WEBVIEW_TAG);
					if (webview != null)
							webview.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	public void hideWebView(String name) {
		final AliasView aliasView = aliasViews.get(name);
		if (aliasView == null) {
			Log.w("wae", "The " + name + "'s WebView isn't exist,you can't hide it!");
		} else {
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					aliasView.viewGroup.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * The entry is removed inside the posted task, so until that task runs the name still
	 * resolves. A second createWebView in that window returns false.
	 */
	public void removeWebView(final String name) {

		final AliasView aliasView = aliasViews.get(name);
		if (aliasView == null) {
			Log.w("wae", "The " + name + "'s WebView isn't exist,you can't hide it!");
		} else {
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					view.activity.getRootView().removeView(aliasView.viewGroup);
					((WaeWebView) aliasView.viewGroup.findViewWithTag(WEBVIEW_TAG)).destroy();
					aliasViews.remove(name);
					if (view.activity.topView == aliasView.viewGroup)
						view.activity.topView = view;

				}
			});
		}
	}

	public String getFullUrl(WebView webview, String url) {
		if (webview != null && url.startsWith("./")) {
			String beforeUrl = webview.getUrl();
			if (beforeUrl != null) {
				int lastIndex = beforeUrl.lastIndexOf("/");
				beforeUrl = beforeUrl.substring(0, lastIndex);
				url = beforeUrl + url.substring(1);
			}
		}
		return url;

	}

	@Override
	public void destory() {
		// The map is static, so this empties and forgets the popups created by every instance, not
		// just this one.
		for (Map.Entry<String, AliasView> iterable_element : aliasViews
				.entrySet()) {
			iterable_element.getValue().destory();
		}
		aliasViews.clear();

		super.destory();
	}
}
