/*
 * Checks two collection helpers without a host. The ordered map keeps first-put order through
 * overwrites and putAll, and it forgets removed keys. The list's after gives null for an absent
 * element, and objectsAfter gives an empty list for one.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BravelixListAndMapTest {

	@Test
	public void theOrderedMapKeepsEachKeyOnceInTheOrderFirstPut() {
		BravelixOrderedMap<String, Integer> map = new BravelixOrderedMap<String, Integer>();
		map.put("b", 1);
		map.put("a", 2);
		// Overwriting b keeps its first position, so the order stays b, a.
		map.put("b", 3);
		Map<String, Integer> more = new HashMap<String, Integer>();
		more.put("c", 4);
		more.put("a", 5);
		map.putAll(more);
		assertEquals(Arrays.asList("b", "a", "c"), map.getKeysInOrder());
		map.remove("b");
		assertEquals(Arrays.asList("a", "c"), map.getKeysInOrder());
	}

	@Test
	public void nothingFollowsAnObjectNotInTheList() {
		BravelixList<String> list = new BravelixList<String>(new String[] { "a", "b" });
		assertEquals("b", list.after("a"));
		assertNull(list.after("x"));
		assertEquals(Arrays.asList("b"), list.objectsAfter("a"));
		assertTrue(list.objectsAfter("x").isEmpty());
	}
}
