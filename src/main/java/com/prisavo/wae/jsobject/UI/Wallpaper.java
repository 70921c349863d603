/*
 * Stores wallpaper file paths as strings in a preference store, opened once per instance on first
 * use. Keys are the trimmed name plus "_WALLPAPER". The "Cur" methods insert "_" and the
 * activity's package name, so each package keeps its own value under the same name. Getters return
 * "" when nothing is stored.
 */
package com.prisavo.wae.jsobject.UI;

import com.prisavo.tools.InnerFlashSharedPeference;
import com.prisavo.wae.WaePersistentJsObject;

public class Wallpaper extends WaePersistentJsObject {

	private InnerFlashSharedPeference innerFlashSharedPeference = null;
	private static final String WALLPAPER_CONFIG_NAME = "TVATA_CONFIGURATION";
	private static final String WALLPAPER_KEY_APPEND = "_WALLPAPER";

	/**
	 * Built on the first call that needs it and reused afterwards. view.activity must be set by
	 * then.
	 */
	private InnerFlashSharedPeference getWallpaperInnerFlashSharedPeference() {
		if(innerFlashSharedPeference == null) {
			// mode 3: world readable and world writeable
			innerFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(view.activity, WALLPAPER_CONFIG_NAME, 3);
		}
		return innerFlashSharedPeference;
	}
	@Override
	protected void init() {

	}

	public void addSoftWallpaper(String name, String path) {
		// name must be non-null because it is trimmed; for example " home " is stored under
		// "home_WALLPAPER".
		getWallpaperInnerFlashSharedPeference().editor.putString(name.trim()+ WALLPAPER_KEY_APPEND, path).commit();
	}
	
	public String getSoftWallpaper(String name) {
		return getWallpaperInnerFlashSharedPeference().getString(name.trim() + WALLPAPER_KEY_APPEND, "");
	}
	
	public String[] getSoftWallpapers(String name) {
		return null;
	}

	public void addCurSoftWallpaper(String name, String path) {
		// With package "a.b", name "home" maps to "home_a.b_WALLPAPER", kept apart from the plain
		// key.
		getWallpaperInnerFlashSharedPeference().editor.putString(name.trim() + "_" + view.activity.getPackageName() + WALLPAPER_KEY_APPEND, path).commit();
	}
	
	public String getCurSoftWallpaper(String name) {
		return getWallpaperInnerFlashSharedPeference().getString(name.trim() + "_" + view.activity.getPackageName() + WALLPAPER_KEY_APPEND, "");
	}
	
	public String[] getCurSoftWallpapers(String name) {
		return null;
	}
}
