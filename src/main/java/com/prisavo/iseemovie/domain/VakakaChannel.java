/*
 * Holds one channel list's header values as public strings that default to empty; the XML writer
 * in this code reads only widgetname from it.
 */
package com.prisavo.iseemovie.domain;

/**
 * @Title 实体类-VakakaChannel
 */
public class VakakaChannel {
	public String widgetname = "";
	public String checkurl = "";
	public String device = "";
	public String adlist = "";
	public String content = "";

	public VakakaChannel() {

	}

	public VakakaChannel(String widgetname, String checkurl, String device,
			String adlist, String content) {
		this.widgetname = widgetname;
		this.checkurl = checkurl;
		this.device = device;
		this.adlist = adlist;
		this.content = content;
	}

}
