/*
 * Callback contract through which the licensing code reports init or verify outcomes and license
 * status changes.
 */
package com.prisavo.license;

public interface ILicenseExecNotice {
	public static final String TYPE_INIT="TYPE_INIT";
	public static final String TYPE_VERIFY="TYPE_VERIFY";
	  public abstract void onOperaterSuccess(String type);

	  public abstract void onOperaterFailure(String type);

	  public abstract void onLicenseStatusChanged(String licenseStatus);

	}
