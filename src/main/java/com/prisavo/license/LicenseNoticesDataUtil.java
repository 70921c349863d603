/*
 * Static lookup from integer codes to notice strings, held in a SparseArray filled by put or
 * putAll.
 */
package com.prisavo.license;

import android.util.Log;
import android.util.SparseArray;

class LicenseNoticesDataUtil {
	private static SparseArray<String> returnKeyAndValue = null;
	static {

		returnKeyAndValue = new SparseArray<String>(50);
	}

	public static String getValue(int key) {

		if (returnKeyAndValue != null) {
			return returnKeyAndValue.get(key);
		} else {

			Log.e("license", "returnKeyAndValue List is null ");
			return null;
			
		}

	}
	public static void put(int key,String value){
		
		returnKeyAndValue.put(key, value);
	}
	/**
	 * Each entry is "code|text", split on a literal pipe; for example, "3|ok" maps 3 to "ok". A
	 * non-numeric code throws NumberFormatException.
	 */
	public static void putAll(String  keyandvalues[]){
		
		for(String i:keyandvalues){
			
			String key_value[]=i.split("\\|");
			
			put(Integer.parseInt(key_value[0]), key_value[1]);
			
		}
		
	}

}
