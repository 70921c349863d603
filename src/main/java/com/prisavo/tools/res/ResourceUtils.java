package com.prisavo.tools.res;

import android.content.Context;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Strings and layouts kept as plain XML under an assets folder (e.g. "license/"): strings in
 * <folder>values, layouts in <folder>layout. One instance per folder; its strings are loaded into
 * StringUtils on first use.
 */
public class ResourceUtils {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static HashMap<String, ResourceUtils> resourceUtilsMap = new HashMap<String, ResourceUtils>();
	private Context context = null;
	private String folder = null;

	private ResourceUtils(String folder) {
		this.folder = folder;
	}

	/**
	 * The context given last is the one extractView builds views with.
	 */
	public static synchronized ResourceUtils getResourceUtils(Context context, String folder) {
		ResourceUtils resourceUtils = resourceUtilsMap.get(folder);
		if (resourceUtils == null) {
			StringUtils.initStringResource(context, folder + "values");
			resourceUtils = new ResourceUtils(folder);
			resourceUtilsMap.put(folder, resourceUtils);
		}
		resourceUtils.context = context;
		return resourceUtils;
	}

	public String getString(String name) {
		return StringUtils.get(name);
	}

	public String[] getStringArray(String name) {
		return StringUtils.getArray(name);
	}

	/**
	 * Builds the views the asset <folder>layout/<name>.xml describes (Android inflates only
	 * compiled XML). An element names an android.widget class or a full class name; orientation,
	 * tag and layout_width/height (match_parent, fill_parent, wrap_content or a px number) are
	 * applied. The top view is returned, added to root when root is not null.
	 */
	public View extractView(String name, ViewGroup root) {
		InputStream ins = null;
		try {
			ins = context.getAssets().open(folder + "layout/" + name + ".xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(ins, "UTF-8");
			ArrayList<View> parents = new ArrayList<View>();
			View top = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					String className = parser.getName();
					if (className.indexOf('.') < 0) {
						className = "android.widget." + className;
					}
					View view = (View) Class.forName(className).getConstructor(Context.class).newInstance(context);
					String orientation = parser.getAttributeValue(ANDROID_NS, "orientation");
					if (orientation != null && view instanceof LinearLayout) {
						((LinearLayout) view).setOrientation("vertical".equals(orientation)
								? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
					}
					String tag = parser.getAttributeValue(ANDROID_NS, "tag");
					if (tag != null) {
						view.setTag(tag);
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							size(parser.getAttributeValue(ANDROID_NS, "layout_width")),
							size(parser.getAttributeValue(ANDROID_NS, "layout_height")));
					ViewGroup parent = parents.isEmpty() ? root : (ViewGroup) parents.get(parents.size() - 1);
					if (parent != null) {
						// addView turns the params into the parent's own kind.
						parent.addView(view, params);
					} else {
						view.setLayoutParams(params);
					}
					if (top == null) {
						top = view;
					}
					parents.add(view);
				} else if (type == XmlPullParser.END_TAG) {
					parents.remove(parents.size() - 1);
				}
			}
			return top;
		} catch (Exception e) {
			throw new RuntimeException("can't build the view " + folder + "layout/" + name, e);
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static int size(String value) {
		if (value == null || "wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if ("match_parent".equals(value) || "fill_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return Integer.parseInt(value.replace("px", "").trim());
	}
}
