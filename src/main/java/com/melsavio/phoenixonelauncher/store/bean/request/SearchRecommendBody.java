/*
 * Holds one recommended search item with seven values: cover_hori, name, brief, type, rid and link
 * as strings, plus an integer period. The constructor fills every field, and each field has a
 * getter and a setter that read or replace the stored value with no checks. toString lists the
 * fields in declaration order on one line.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

/**
 * {"cover_hori": "xxx", "name": "xxx", "brief": "xxx", "type": 3, "rid": "xxx",
 * "link": "xxx", "period": 123 }
 * 
 */
public class SearchRecommendBody {

	private String cover_hori;
	private String name;
	private String brief;
	private String type;
	private String rid;
	private String link;
	private int period;

	/**
	 * Arguments follow the field declaration order, so callers pass the cover first and period
	 * last; the first argument is stored in cover_hori.
	 */
	public SearchRecommendBody(String cover, String name, String brief, String type, String rid, String link, int period) {
		cover_hori = cover;
		this.name = name;
		this.brief = brief;
		this.type = type;
		this.rid = rid;
		this.link = link;
		this.period = period;
	}

	@Override
	public String toString() {
		return "cover_hori = " + cover_hori + "; name = " + name + "; brief = "
				+ brief + "; type = " + type + "; rid = " + rid + "; link = "
				+ link + ": period = " + period;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCover_hori(String cover_hori) {
		this.cover_hori = cover_hori;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getPeriod() {
		return period;
	}

	public String getBrief() {
		return brief;
	}

	public String getCover_hori() {
		return cover_hori;
	}

	public String getLink() {
		return link;
	}

	public String getRid() {
		return rid;
	}

}
