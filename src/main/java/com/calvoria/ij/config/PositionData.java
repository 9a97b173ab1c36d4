/*
 * Maps each key of a JSON object, taken as a pid, to the ItemList parsed from its array value, and
 * drops any pid whose list ends up empty.
 */
package com.calvoria.ij.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionData {
	private Map<String, ItemList> itemLists = new HashMap<String, ItemList>();

	public PositionData(JSONObject jsonObject) {
		if (null != jsonObject && jsonObject.length() > 0) {
			ItemList itemList = null;
			String pid = "";
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				pid = keys.next();
				// optJSONArray yields null for a non-array value, which gives an empty ItemList
				// that is then not stored.
				JSONArray data = jsonObject.optJSONArray(pid);

				itemList = new ItemList(data);
				if (!itemList.isEmpty())
					itemLists.put(pid, itemList);
			}
		}
	}

	public ItemList getItemList(String pid) {
		return itemLists.get(pid);
	}

	public boolean isEmpty() {
		return itemLists.isEmpty();
	}
}
