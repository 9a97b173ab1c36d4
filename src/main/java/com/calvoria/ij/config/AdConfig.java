/*
 * Parses a JSON array of position entries into a map from position number to PositionData. Each
 * PositionData maps a pid to an ItemList of AdSlot2 items keyed by type, so every lookup walks
 * position, then pid, then type, and returns null (or "" for text) when any link is absent. The
 * pickVariantBy methods read the type 1 and type 2 ratios from one position or a fixed fallback
 * chain of positions, then use a click count to rotate between the two types. pickWeightedItem
 * draws one item at random in proportion to its ratio. The map is filled only in the constructor,
 * so later calls all read the same data.
 */
package com.calvoria.ij.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

	/**
	 * Only positions whose Data yielded at least one non-empty ItemList are stored, so a group
	 * found here always holds a list for some pid.
	 */
	private Map<Integer, PositionData> groups = new HashMap<Integer, PositionData>();

	public AdConfig(JSONArray jsonArray) {
		// An entry is skipped when it is not an object, lacks PositionType or Data, has a
		// PositionType that reads as -1 (optInt falls back to -1 for a non-integer), or has a Data
		// value that is not an object. A later entry with the same PositionType replaces the
		// earlier one, and a null or empty array leaves the config empty.
		if (null != jsonArray && jsonArray.length() > 0) {
			int positionType = -1;
			JSONObject data = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				data = jsonArray.optJSONObject(i);
				if (data != null && data.has("PositionType")
						&& data.has("Data")) {
					positionType = data.optInt("PositionType", -1);
					// data is reused to hold the inner Data object, because the outer entry is not
					// read again after this point.
					data = data.optJSONObject("Data");
					if (-1 != positionType && null != data) {
						PositionData positionData = new PositionData(data);
						if (!positionData.isEmpty()) {
							groups.put(positionType, positionData);
						}
					}
				}
			}
		}
	}

	public boolean isEmpty() {
		return groups.isEmpty();
	}

	public PositionData getGroup(int position) {
		return groups.get(position);
	}

	public AdSlot2 getItem(int position, String id) {
		// Returns the item inserted first into the pid's list at that position, whatever its type;
		// null only when the position or the pid is missing.
		PositionData data = getGroup(position);
		if (null != data) {
			ItemList list = data.getItemList(id);
			if (null != list)
				return list.getFirstItem();
		}
		return null;
	}

	public ItemList getItemList(int position, String id) {
		// Null when the position is absent or has no list for this pid; a returned list is never
		// empty.
		PositionData data = getGroup(position);
		if (null != data) {
			return data.getItemList(id);
		}
		return null;
	}

	/**
	 * type is an item type key, not a list position, so 1 and 2 select the natural-click and
	 * CPI/CPC items.
	 */
	public AdSlot2 getItemAt(int position, String pid, int type) {
		PositionData data = getGroup(position);
		if (null != data) {
			ItemList list = data.getItemList(pid);
			if (null != list)
				return list.getItem(type);
		}
		return null;
	}

	public String getText(int position, String pid, int type) {
		// Returns an empty string rather than null when the position, pid or type has no item, so
		// callers can use the result directly.
		AdSlot2 item = getItemAt(position, pid, type);
		if (null != item)
			return item.getText();
		else
			return "";
	}

	public String getDescription(int position, String pid, int type) {
		AdSlot2 item = getItemAt(position, pid, type);
		if (null != item)
			return item.getDescription();
		else
			return "";
	}

	/**
	 * 按位置10（无投放时用位置0）选择自然点击或CPI/CPC
	 * 
	 * @param clicks
	 * @param pid
	 * @return 1=自然点击, 2=CPI/CPC
	 */
	public int pickVariantBy10(int clicks, String pid) {
		/**
		 * 1=自然点击， 2=CPI/CPC
		 */
		final int naturalType = 1;
		final int cpcType = 2;
		// Each type's ratio comes from position 10, or from position 0 when position 10 has no
		// item of that type, so the two ratios may come from different positions; a type found at
		// neither counts as ratio 0.
		int naturalRatio = 0;
		int cpcRatio = 0;
		// 先查询位置10有无投放
		AdSlot2 natural = getItemAt(10, pid, naturalType);
		if (null == natural) {
			// 无投放，查默认投放
			natural = getItemAt(0, pid, naturalType);
			naturalRatio = null == natural ? 0 : natural.getRatio();
		} else {
			naturalRatio = natural.getRatio();
		}
		// 先查询位置10有无投放
		AdSlot2 cpc = getItemAt(10, pid, cpcType);
		if (null == cpc) {
			// 无投放，查默认投放
			cpc = getItemAt(0, pid, cpcType);
			cpcRatio = null == cpc ? 0 : cpc.getRatio();
		} else {
			cpcRatio = cpc.getRatio();
		}

		// Rotation happens only when both ratios are positive; with only the type 2 ratio positive
		// the answer is 2, and in every other case, including both zero, it is 1.
		if (naturalRatio > 0 && cpcRatio > 0) {
			int variant = 0;
			// The list that supplies the first item is chosen separately from the ratios, from
			// position 10 if it has this pid and otherwise position 0; stored lists are never
			// empty, so first is non-null here.
			ItemList items = getItemList(10, pid);
			if (null == items) {
				items = getItemList(0, pid);
			}
			if (null == items) {
				variant = naturalType;
			} else {
				AdSlot2 first = items.getFirstItem();
				// On the first click the first item's type wins outright, so the order of items in
				// the JSON decides what the first click gets.
				if (clicks == 1) {
					variant = first.getType();
				} else {
					// 按点击次数在两者比例间轮换
					int total = naturalRatio + cpcRatio;
					// Example with natural ratio 3, cpc ratio 1, first type 1 and total 4: clicks
					// 2 and 3 give ix 2 and 3, both at most 3, so type 1; click 4 gives ix 0,
					// which maps to type 2; click 5 gives ix 1, type 1 again. Each run of total
					// clicks gives the first type as many picks as its own ratio and the other
					// type the rest. A click count of 0 also gives ix 0 and so the other type.
					int ix = clicks % total;
					int firstType = first.getType();
					if (naturalType == firstType) {
						if (ix == 0) {
							variant = cpcType;
						} else if (ix <= naturalRatio) {
							variant = naturalType;
						} else {
							variant = cpcType;
						}
					} else {
						if (ix == 0) {
							variant = naturalType;
						} else if (ix <= cpcRatio) {
							variant = cpcType;
						} else {
							variant = naturalType;
						}
					}
				}
			}
			return variant;
		} else if (cpcRatio > 0) {
			return cpcType;
		} else {
			return naturalType;
		}
	}

	/**
	 * 按位置12、11、7、1的顺序查找配置，选择自然点击或CPI/CPC
	 * 
	 * @param clicks
	 * @param pid
	 * @return 1=自然点击, 2=CPI/CPC
	 */
	public int pickVariantBy12(int clicks, String pid) {
		/**
		 * 1=自然点击， 2=CPI/CPC
		 */
		final int naturalType = 1;
		final int cpcType = 2;
		int naturalRatio = 0;
		int cpcRatio = 0;
		// 先查询有无投放
		AdSlot2 natural = getItemAt(12, pid, naturalType);
		if (null == natural) {
			// 无投放，查位置11投放
			natural = getItemAt(11, pid, naturalType);
			if (null == natural) {
				// 无投放，查位置7投放
				natural = getItemAt(7, pid, naturalType);
				if (null == natural) {
					// 无投放，查位置1投放
					natural = getItemAt(1, pid, naturalType);
				}
			}
			naturalRatio = null == natural ? 0 : natural.getRatio();
		} else {
			naturalRatio = natural.getRatio();
		}
		// 先查询有无投放
		AdSlot2 cpc = getItemAt(12, pid, cpcType);
		// The type 2 item falls back only from 12 to 7, so a type 2 item that exists only at
		// position 11 or 1 leaves cpcRatio at 0, and the method returns 1.
		if (null == cpc) {
			// 无投放，查位置7投放
			cpc = getItemAt(7, pid, cpcType);
		}
		cpcRatio = null == cpc ? 0 : cpc.getRatio();

		if (naturalRatio > 0 && cpcRatio > 0) {
			int variant = 0;
			// The first item's list follows the longer chain 12, 11, 7, 1, and the rotation below
			// works as in pickVariantBy10.
			ItemList items = getItemList(12, pid);
			if (null == items) {
				items = getItemList(11, pid);
				if (null == items) {
					items = getItemList(7, pid);
					if (null == items) {
						items = getItemList(1, pid);
					}
				}
			}
			if (null == items) {
				variant = naturalType;
			} else {
				AdSlot2 first = items.getFirstItem();
				if (clicks == 1) {
					variant = first.getType();
				} else {
					// 按点击次数在两者比例间轮换
					int total = naturalRatio + cpcRatio;
					int ix = clicks % total;
					int firstType = first.getType();
					if (naturalType == firstType) {
						if (ix == 0) {
							variant = cpcType;
						} else if (ix <= naturalRatio) {
							variant = naturalType;
						} else {
							variant = cpcType;
						}
					} else {
						if (ix == 0) {
							variant = naturalType;
						} else if (ix <= cpcRatio) {
							variant = cpcType;
						} else {
							variant = naturalType;
						}
					}
				}
			}
			return variant;
		} else if (cpcRatio > 0) {
			return cpcType;
		} else {
			return naturalType;
		}
	}

	/**
	 * 取第8值
	 * 
	 * @param clicks
	 * @param pid
	 * @return `1=自然点击`, `2=CPI/CPC`
	 */
	public int pickVariantBy8(int clicks, String pid) {
		/**
		 * 1=自然点击， 2=CPI/CPC
		 */
		final int naturalType = 1;
		final int cpcType = 2;
		int naturalRatio = 0;
		int cpcRatio = 0;
		// Only position 8 is consulted, with no fallback, so a pid missing at position 8 always
		// yields 1.
		AdSlot2 natural = getItemAt(8, pid, naturalType);
		naturalRatio = null == natural ? 0 : natural.getRatio();
		AdSlot2 cpc = getItemAt(8, pid, cpcType);
		cpcRatio = null == cpc ? 0 : cpc.getRatio();

		if (naturalRatio > 0 && cpcRatio > 0) {
			int variant = 0;
			ItemList items = getItemList(8, pid);
			if (null == items) {
				variant = naturalType;
			} else {
				AdSlot2 first = items.getFirstItem();
				if (clicks == 1) {
					variant = first.getType();
				} else {
					// 按点击次数在两者比例间轮换
					int total = naturalRatio + cpcRatio;
					int ix = clicks % total;
					int firstType = first.getType();
					if (naturalType == firstType) {
						if (ix == 0) {
							variant = cpcType;
						} else if (ix <= naturalRatio) {
							variant = naturalType;
						} else {
							variant = cpcType;
						}
					} else {
						if (ix == 0) {
							variant = naturalType;
						} else if (ix <= cpcRatio) {
							variant = cpcType;
						} else {
							variant = naturalType;
						}
					}
				}
			}
			return variant;
		} else if (cpcRatio > 0) {
			return cpcType;
		} else {
			return naturalType;
		}
	}

	/**
	 * 取第8或4值
	 * 
	 * @param clicks
	 * @param pid
	 * @return `1=自然点击`, `2=CPI/CPC`
	 */
	public int pickVariantBy8Or4(int clicks, String pid) {
		/**
		 * 1=自然点击， 2=CPI/CPC
		 */
		final int naturalType = 1;
		final int cpcType = 2;
		int naturalRatio = 0;
		int cpcRatio = 0;
		// 先查询有无投放
		AdSlot2 natural = getItemAt(8, pid, naturalType);
		if (null == natural) {
			// 无投放，查位置4投放
			natural = getItemAt(4, pid, naturalType);
			naturalRatio = null == natural ? 0 : natural.getRatio();
		} else {
			naturalRatio = natural.getRatio();
		}
		// 先查询有无投放
		AdSlot2 cpc = getItemAt(8, pid, cpcType);
		if (null == cpc) {
			// 无投放，查位置4投放
			cpc = getItemAt(4, pid, cpcType);
			cpcRatio = null == cpc ? 0 : cpc.getRatio();
		} else {
			cpcRatio = cpc.getRatio();
		}

		if (naturalRatio > 0 && cpcRatio > 0) {
			int variant = 0;
			ItemList items = getItemList(8, pid);
			if (null == items) {
				items = getItemList(4, pid);
			}
			if (null == items) {
				variant = naturalType;
			} else {
				AdSlot2 first = items.getFirstItem();
				if (clicks == 1) {
					variant = first.getType();
				} else {
					// 按点击次数在两者比例间轮换
					int total = naturalRatio + cpcRatio;
					int ix = clicks % total;
					int firstType = first.getType();
					if (naturalType == firstType) {
						if (ix == 0) {
							variant = cpcType;
						} else if (ix <= naturalRatio) {
							variant = naturalType;
						} else {
							variant = cpcType;
						}
					} else {
						if (ix == 0) {
							variant = naturalType;
						} else if (ix <= cpcRatio) {
							variant = cpcType;
						} else {
							variant = naturalType;
						}
					}
				}
			}
			return variant;
		} else if (cpcRatio > 0) {
			return cpcType;
		} else {
			return naturalType;
		}
	}

	/**
	 * 获取第9或第2值
	 * 
	 * @param clicks
	 * @param pid
	 * @return `1=自然点击`, `2=CPI/CPC`
	 */
	public int pickVariantBy9Or2(int clicks, String pid) {
		/**
		 * 1=自然点击， 2=CPI/CPC
		 */
		final int naturalType = 1;
		final int cpcType = 2;

		int naturalRatio = 0;
		int cpcRatio = 0;
		// 先查询有无投放
		AdSlot2 natural = getItemAt(9, pid, naturalType);
		if (null == natural) {
			// 无投放，查位置2投放
			natural = getItemAt(2, pid, naturalType);
			naturalRatio = null == natural ? 0 : natural.getRatio();
		} else {
			naturalRatio = natural.getRatio();
		}
		// 先查询有无投放
		AdSlot2 cpc = getItemAt(9, pid, cpcType);
		if (null == cpc) {
			// 无投放，查位置2投放
			cpc = getItemAt(2, pid, cpcType);
			cpcRatio = null == cpc ? 0 : cpc.getRatio();
		} else {
			cpcRatio = cpc.getRatio();
		}

		if (naturalRatio > 0 && cpcRatio > 0) {
			int variant = 0;
			ItemList items = getItemList(9, pid);
			if (null == items) {
				items = getItemList(2, pid);
			}
			if (null == items) {
				variant = naturalType;
			} else {
				AdSlot2 first = items.getFirstItem();
				if (clicks == 1) {
					variant = first.getType();
				} else {
					// 按点击次数在两者比例间轮换
					int total = naturalRatio + cpcRatio;
					int ix = clicks % total;
					int firstType = first.getType();
					if (naturalType == firstType) {
						if (ix == 0) {
							variant = cpcType;
						} else if (ix <= naturalRatio) {
							variant = naturalType;
						} else {
							variant = cpcType;
						}
					} else {
						if (ix == 0) {
							variant = naturalType;
						} else if (ix <= cpcRatio) {
							variant = cpcType;
						} else {
							variant = naturalType;
						}
					}
				}
			}
			return variant;
		} else if (cpcRatio > 0) {
			return cpcType;
		} else {
			return naturalType;
		}
	}

	/**
	 * 按权重随机选择，返回选中的下标
	 * 
	 * @param weights
	 * @return
	 */
	private int pickWeightedIndex(int[] weights) {
		// Each row holds an index and the running total up to and including it; for weights 2, 0
		// and 3 the totals are 2, 2 and 5.
		int[][] sectionData = new int[weights.length][2];
		int total = 0;
		for (int i = 0; i < weights.length; i++) {
			total += weights[i];
			sectionData[i][0] = i;
			sectionData[i][1] = total;
		}

		// 没有正权重时取第一项
		if (total <= 0)
			return sectionData[0][0];

		// A new Random is created on every call.
		Random random = new Random();
		// The draw falls in 1..total, so the first index whose running total is at least draw
		// matches.
		int draw = random.nextInt(total) + 1;

		// With totals 2, 2 and 5, draws 1 to 2 return index 0 and draws 3 to 5 return index 2;
		// index 1 never matches, because its total equals the one before it.
		for (int k = 0; k < sectionData.length; k++) {
			if (draw <= sectionData[k][1])
				return sectionData[k][0];

		}
		return sectionData[0][0];
	}

	/**
	 * 加权随机选择项目
	 * 
	 * @param options
	 * @return
	 */
	public AdSlot2 pickWeightedItem(List<AdSlot2> options) {
		// Items with a ratio of 0 or below keep weight 0 and are never drawn, unless every weight
		// is 0, in which case the first item is returned. A null or empty list returns null before
		// any draw.
		if (null == options)
			return null;
		int[] weights = new int[options.size()];
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).getRatio() > 0)
				weights[i] = options.get(i).getRatio();
		}
		if (weights.length == 0)
			return null;
		return options.get(this.pickWeightedIndex(weights));
	}
}
