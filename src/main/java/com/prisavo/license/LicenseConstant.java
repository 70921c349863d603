/*
 * Shared constants for the licensing package: preference keys, the resource prefix, a retry cap
 * and the license mode strings.
 */
package com.prisavo.license;

public class LicenseConstant {

	public static final String LICENSE_SHARED_PERFERENCE_TAG = "LICENSE";
	public static final String LICENSE_TYPE_KEY = "INTENT_TYPE_KEY";  
	public static final String RETRY_COUNT = "SP_RETRY_COUNT";
	/**
	 * Prefix passed to ResourceUtils.getResourceUtils so the activities can locate their layouts
	 * and strings.
	 */
	public static final String JAR_NAME="license/";
	public static final int MAX_RETRY_COUNT=50;
	public class LicenseType {

		public static final String BlockType="BLOCK";
		public static final String SilentType="SILENT";
		public static final String NotBlockType="NOTBLOCK";
		public static final String ClientNotBlockType="CLIENTNOTBLOCK";
		
		
	}

}
