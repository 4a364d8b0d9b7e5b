/*
 * Plain holder for one ranking row: each field is filled only through its setter and stays null
 * until then.
 */
package com.syvetia.scoresort.util;

/**
 * One row of a ranking list, as RemoteRequest.parseXML reads it and ListAdapter shows it.
 */
public class ImageAndText {

	/**
	 * The tests compare this with the DeviceUuidFactory id to find the player's own row.
	 */
	private String imei;
	private String name;
	private String level;
	/**
	 * Kept as text, like order_index; a caller that compares points parses it first, as
	 * RankingTest does with Integer.parseInt.
	 */
	private String point;
	private String order_index;
	private String upTime;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getOrder_index() {
		return order_index;
	}

	public void setOrder_index(String order_index) {
		this.order_index = order_index;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
}
