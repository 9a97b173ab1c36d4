/*
 * Checks AdConfig's choice between platforms 1 and 2 from slot configs built with AdTestSupport's
 * config() and slot() helpers, and how AdSlot2 and ItemList read slot JSON. Each AdConfig is built
 * straight from a JSONArray, so no server or init is needed. The pickVariantBy methods take a
 * click count and a tag and return the platform number.
 */
package com.calvoria.ij;

import static com.calvoria.ij.AdTestSupport.*;
import static org.junit.Assert.*;

import com.calvoria.ij.config.AdConfig;
import com.calvoria.ij.config.AdSlot2;
import com.calvoria.ij.config.ItemList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

	@Test
	public void bothRatiosRotateByClicksStartingWithTheFirstListedType() throws Exception {
		// Ratios 3 and 1 make a cycle of 4 clicks. With platform 1 listed first, clicks 1 to 3
		// give 1 and click 4 gives 2, hence "11121112"; with platform 2 first, click 1 gives 2 and
		// clicks 2 to 4 give 1.
		AdConfig naturalFirst = new AdConfig(config(8, slots(slot(1, 3, "n"), slot(2, 1, "c"))));
		AdConfig cpcFirst = new AdConfig(config(8, slots(slot(2, 1, "c"), slot(1, 3, "n"))));
		String naturalFirstPicks = "", cpcFirstPicks = "";
		for (int clicks = 1; clicks <= 8; clicks++) {
			naturalFirstPicks += naturalFirst.pickVariantBy8(clicks, "GroupIndex");
			cpcFirstPicks += cpcFirst.pickVariantBy8(clicks, "GroupIndex");
		}
		assertEquals("11121112", naturalFirstPicks);
		assertEquals("21112111", cpcFirstPicks);
	}

	@Test
	public void onlyAPositiveRatioCountsAndNothingGivesPlatformOne() throws Exception {
		// A zero ratio drops its platform, so the other one wins. The tag "Other" matches no slot
		// at all, and then the answer is platform 1.
		assertEquals(2, new AdConfig(config(8, slots(slot(1, 0, "n"), slot(2, 2, "c")))).pickVariantBy8(1, "GroupIndex"));
		assertEquals(1, new AdConfig(config(8, slots(slot(2, 0, "c"), slot(1, 2, "n")))).pickVariantBy8(1, "GroupIndex"));
		assertEquals(1, new AdConfig(config(8, slots(slot(2, 2, "c")))).pickVariantBy8(3, "Other"));
	}

	@Test
	public void missingSlotsFallBackToTheOtherGroupsButZeroRatiosDoNot() throws Exception {
		// Only group 1 has a platform-1 slot, and groups 10, 8 and 9 have none. The picks of 2
		// show that these methods find platform-2 slots in the groups they fall back to.
		AdConfig fallbacks = new AdConfig(config(0, slots(slot(2, 1, "c0")), 4, slots(slot(2, 1, "c4")),
				2, slots(slot(2, 1, "c2")), 7, slots(slot(2, 1, "c7")), 1, slots(slot(1, 1, "n1"))));
		assertEquals(2, fallbacks.pickVariantBy10(3, "GroupIndex"));
		assertEquals(2, fallbacks.pickVariantBy8Or4(3, "GroupIndex"));
		assertEquals(2, fallbacks.pickVariantBy9Or2(3, "GroupIndex"));
		// 12: platform 2 from group 7, platform 1 from group 1, the first listed in group 7 leads
		assertEquals(2, fallbacks.pickVariantBy12(1, "GroupIndex"));
		assertEquals(1, fallbacks.pickVariantBy12(2, "GroupIndex"));

		// Group 10 exists and its platform-1 slot has ratio 0, so the answer is 2; group 0's ratio
		// 5 for platform 1 is not used in its place.
		AdConfig zeroAtTen = new AdConfig(config(10, slots(slot(1, 0, "n10"), slot(2, 1, "c10")), 0, slots(slot(1, 5, "n0"))));
		assertEquals(2, zeroAtTen.pickVariantBy10(1, "GroupIndex"));
	}

	@Test
	public void weightedPickSkipsRatiosBelowOneAndTakesTheFirstWhenNoneIsPositive() throws Exception {
		// An empty config is enough because pickWeightedItem works only on the list it is given.
		AdConfig any = new AdConfig(new JSONArray());
		AdSlot2 zero = new AdSlot2(slot(1, 0, "zero")), negative = new AdSlot2(slot(2, -3, "negative"));
		AdSlot2 two = new AdSlot2(slot(1, 2, "two")), one = new AdSlot2(slot(2, 1, "one"));
		Set<String> picked = new HashSet<String>();
		// 200 draws make it very unlikely that either positive slot goes unpicked, so the set
		// shows exactly which slots can be drawn.
		for (int i = 0; i < 200; i++) {
			picked.add(any.pickWeightedItem(Arrays.asList(zero, two, negative, one)).getDescription());
		}
		assertEquals(new HashSet<String>(Arrays.asList("two", "one")), picked);
		// With no ratio of one or more, the first listed slot comes back even though its ratio is
		// 0.
		assertSame(zero, any.pickWeightedItem(Arrays.asList(zero, negative)));
		assertNull(any.pickWeightedItem(Arrays.<AdSlot2>asList()));
	}

	@Test
	public void slotDefaultsAndItemListKeepsOnlySlotsWithTypeAndDescription() throws Exception {
		AdSlot2 empty = new AdSlot2(new JSONObject());
		// Defaults of a slot with no fields: type -1, ratio 0, empty text and description (hence
		// the three spaces), showClose 0, orientation -1.
		assertEquals("-1 0   0 -1", empty.getType() + " " + empty.getRatio() + " " + empty.getText() + " " + empty.getDescription()
				+ " " + empty.getShowClose() + " " + empty.getOrientation());

		// Of four entries, the one with only Type and the one with only Description are dropped,
		// so index 0 is "d2" and index 1 is "d1".
		ItemList list = new ItemList(new JSONArray().put(new JSONObject().put("Type", 1)).put(new JSONObject().put("Description", "x"))
				.put(new JSONObject().put("Type", 2).put("Description", "d2")).put(slot(1, 4, "d1")));
		assertEquals("d2", list.getFirstItem().getDescription());
		assertEquals("d1", list.getItem(1).getDescription());
		assertNull(list.getItem(-1));
		assertTrue(new ItemList(new JSONArray().put(new JSONObject().put("Type", 1))).isEmpty());
	}
}
