package com.prisavo.tools.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds string and string-array resources parsed from XML files under an assets directory, keyed
 * by their name attribute. The maps are static, so every caller shares one set.
 */
public class StringUtils {
	private static Hashtable<String, String> resourceStrs = new Hashtable<String, String>();
	private static Hashtable<String, String[]> resourceStrArrays = new Hashtable<String, String[]>();

	/**
	 * Initialize string resource in xml files under the given assets directory.
	 */
	static void initStringResource(Context context, String valuesPath) {
		// Get language.
		String lang = context.getResources().getConfiguration().locale
				.getLanguage();
		AssetManager assets = context.getApplicationContext().getAssets();

		// The trailing slash is stripped so the file paths and the language suffix join cleanly:
		// "values/" becomes "values", then "values-en".
		if (valuesPath.endsWith("/")) {
			valuesPath = valuesPath.substring(0, valuesPath.length() - 1);
		}

		{ // Initializing string resources in default directory.
			String valueFiles[] = null;
			try {
				valueFiles = assets.list(valuesPath);
				if (valueFiles != null && valueFiles.length > 0) {
					for (String valueFile : valueFiles) {
						putAll(assets.open(valuesPath + "/" + valueFile));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		{ // Initializing string resources in regional directory.
			// The regional directory is read after the default one, so a name defined in both
			// keeps the regional value. For example, "values" with language "fr" reads
			// "values-fr".
			valuesPath = valuesPath + "-" + lang;
			String valueFiles[] = null;
			try {
				valueFiles = assets.list(valuesPath);
				if (valueFiles != null && valueFiles.length > 0) {
					for (String valueFile : valueFiles) {
						putAll(assets.open(valuesPath + "/" + valueFile));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void putAll(InputStream ins) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(ins, "UTF-8");

			int eventType = parser.getEventType();
			ArrayList<String> string_array = null;
			String StringArrayName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if (nodeName.equals("string")) {
						// nextText() moves to this element's end tag. A later element or file with
						// the same name replaces the earlier value.
						resourceStrs.put(parser.getAttributeValue(null, "name"), parser.nextText());
					} else if (nodeName.equals("string-array")) {
						StringArrayName = parser.getAttributeValue(null, "name");
						string_array = new ArrayList<String>();
					} else if (nodeName.equals("item") && string_array != null) {
						// Items are appended in document order, so the array keeps the XML order.
						// Items outside a string-array, such as those of plurals, are skipped.
						string_array.add(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("string-array")) {
						String[] temp_string_array = new String[string_array.size()];
						string_array.toArray(temp_string_array);
						// The items are copied into a fixed array at the end tag. The fields are
						// then reset so the next string-array starts empty.
						resourceStrArrays.put(StringArrayName, temp_string_array);
						string_array = null;
						StringArrayName = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param name
	 *            The string name of resource.
	 * @return The value.
	 */
	public static String get(String name) {
		// Values are trimmed on read, not on store. An unknown name returns null.
		String tempStr = resourceStrs.get(name);
		if (tempStr != null)
			tempStr = tempStr.trim();
		return tempStr;
	}

	/**
	 * @param name
	 *            The string name of resource.
	 * @return The string array.
	 */
	public static String[] getArray(String name) {
		return resourceStrArrays.get(name);
	}

	/**
	 * @param name
	 *            The string name of resource.
	 * @param formatArgs
	 *            The value refer to.
	 * @return The formated value.
	 */
	public static String get(String name, Object... formatArgs) {
		String tempStr = resourceStrs.get(name);
		if (tempStr != null)
			tempStr = tempStr.trim();
		// This uses the default locale at call time, not the language read during initialization.
		// An unknown name returns null, as get(name) does.
		return tempStr == null ? null : String.format(Locale.getDefault(), tempStr, formatArgs);
	}

	/**
	 * Clear the resources.
	 * 
	 * @warning Call this function should carefully!
	 */
	public static void destoryValuesResource() {
		resourceStrs.clear();
		resourceStrs = new Hashtable<String, String>();
	}

	/**
	 * Put elements from an Input stream into the map.
	 * 
	 * @param ins
	 *            the input stream.
	 * @param values
	 *            the map to put key-value element into.
	 */
	public static void putAll(InputStream ins, Map<String, String> values) {
		// Only "string" elements go into the given map. String arrays are ignored here.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(ins, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if (nodeName.equals("string")) {
						values.put(parser.getAttributeValue(null, "name"),
								parser.nextText());
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
