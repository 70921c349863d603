/*
 * Pairs a software id with a software key, both set once in the constructor and read through
 * getters.
 */
package com.prisavo.license;

public class SoftInfo {
	private String sw_id = null ;
	private String software_key = null ;

	public SoftInfo(String sw_id, String software_key) {
		this.sw_id = sw_id;
		this.software_key = software_key;
	}

	public String getSw_id() {
		return sw_id;
	}

	public String getSoftware_key() {
		return software_key;
	}
	
}
