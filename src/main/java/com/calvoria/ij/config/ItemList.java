/*
 * Builds an ordered map from item type to AdSlot2 out of a JSON array, keeping only items with a
 * non-empty description and a type other than -1. Lookups are by type, and the first item follows
 * the JSON order.
 */
package com.calvoria.ij.config;

import com.calvoria.ij.h.util.TsUtil;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList {

	/**
	 * LinkedHashMap keeps insertion order for getFirstItem. A repeated type replaces the item but
	 * keeps the place of its first occurrence.
	 */
	private LinkedHashMap<Integer, AdSlot2> items = new LinkedHashMap<Integer, AdSlot2>();

	public ItemList(JSONArray jsonArray) {
		if (null != jsonArray && jsonArray.length() > 0) {
			AdSlot2 slot = null;
			JSONObject data = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				data = jsonArray.optJSONObject(i);
				slot = new AdSlot2(data);
				if (!TsUtil.isEmpty(slot.getDescription())
						&& -1 != slot.getType()) {
					items.put(slot.getType(), slot);
				}
			}
		}
	}

	public AdSlot2 getItem(int type) {
		return items.get(type);
	}

	public AdSlot2 getFirstItem() {
		if (items.isEmpty())
			return null;
		else
			return items.entrySet().iterator().next().getValue();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
