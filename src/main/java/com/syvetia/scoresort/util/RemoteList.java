/*
 * Holds one parsed server response: the player's rank, current points and nickname, plus the
 * ranking entries. Fields left unset by the parser stay null. The list starts empty and is
 * replaced by setList.
 */
package com.syvetia.scoresort.util;

import java.util.ArrayList;
import java.util.List;

public class RemoteList {

	/**
	 * getList returns this live list, so callers that clear it empty this object's entries.
	 */
	private List<ImageAndText> list = new ArrayList<ImageAndText>();

	private String order_index;
	private String now_point;
	private String name;

	/**
	 * @return the list
	 */
	public List<ImageAndText> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<ImageAndText> list) {
		this.list = list;
	}

	/**
	 * @return the order_index
	 */
	public String getOrder_index() {
		return order_index;
	}

	/**
	 * @param order_index the order_index to set
	 */
	public void setOrder_index(String order_index) {
		this.order_index = order_index;
	}

	/**
	 * @return the now_point
	 */
	public String getNow_point() {
		return now_point;
	}

	/**
	 * @param now_point the now_point to set
	 */
	public void setNow_point(String now_point) {
		this.now_point = now_point;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
}
