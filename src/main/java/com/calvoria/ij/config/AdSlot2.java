package com.calvoria.ij.config;

import org.json.JSONObject;

/**
 * One slot of the slot config: {"Type":1|2,"Ratio":n,"Text":"app id","Description":"slot id",
 * "ShowClose":0|1,"Orientation":-1|1|2}. Type is the platform (1 or 2); absent keys give Type -1,
 * Ratio 0, Text "", Description "", ShowClose 0 and Orientation -1.
 */
public class AdSlot2 {
	private int type = -1;
	private int ratio;
	private String text = "";
	private String description = "";
	private int showClose;
	private int orientation = -1;

	public AdSlot2(JSONObject json) {
		if (null != json) {
			type = json.optInt("Type", -1);
			ratio = json.optInt("Ratio", 0);
			text = json.optString("Text", "");
			description = json.optString("Description", "");
			showClose = json.optInt("ShowClose", 0);
			orientation = json.optInt("Orientation", -1);
		}
	}

	public int getType() {
		return type;
	}

	public int getRatio() {
		return ratio;
	}

	public String getText() {
		return text;
	}

	public String getDescription() {
		return description;
	}

	public int getShowClose() {
		return showClose;
	}

	public int getOrientation() {
		return orientation;
	}
}
