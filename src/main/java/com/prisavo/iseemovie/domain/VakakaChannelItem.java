/*
 * Holds one channel entry as six public strings that default to empty; the XML utility maps each
 * field to a same-named attribute of an info element.
 */
package com.prisavo.iseemovie.domain;

/**
 * @Title 实体类-VakakaChannelItem
 */
public class VakakaChannelItem {

	public String ischek = "";
	public String tv_logo = "";
	public String tv_id = "";
	public String tv_name = "";
	public String tv_url = "";
	public String tv_urltype = "";

	public VakakaChannelItem() {

	}

	/**
	 * Arguments may be null: the pull-parser read passes attribute lookups straight in, and these
	 * give null for absent attributes.
	 */
	public VakakaChannelItem(String ischek, String tv_logo, String tv_id,
			String tv_name, String tv_url, String tv_urltype) {
		this.ischek = ischek;
		this.tv_logo = tv_logo;
		this.tv_id = tv_id;
		this.tv_name = tv_name;
		this.tv_url = tv_url;
		this.tv_urltype = tv_urltype;
	}

}
