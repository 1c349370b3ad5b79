/*
 * Checks classifyWithLocalRule on seven names wrapped by named. Non-empty groups are copied into a
 * map from tag to the data's toString and compared with the expected map. Digits go under "#",
 * letters under their upper-case letter with names in order inside, and the empty name under "*".
 */
package com.obrabex.apps.guimiquan.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list groups names under "#", A to Z and "*" by their first character. */
@RunWith(RobolectricTestRunner.class)
public class StringClassifierTest {

	/**
	 * Wraps a name so getFilterString and toString both return it; the empty name thus prints as
	 * nothing, which is why the "*" group shows as [] while holding one entry.
	 */
	private static StringClassifier.ClassifyObject named(final String name) {
		return new StringClassifier.ClassifyObject() {
			@Override
			public String getFilterString() {
				return name;
			}
			@Override
			public String toString() {
				return name;
			}
		};
	}

	@Test
	public void namesFallIntoTheirLetterGroups() {
		List<StringClassifier.ClassifyObject> friends = new ArrayList<StringClassifier.ClassifyObject>();
		for (String name : Arrays.asList("bob", "Zoe", "Anna", "7号", "", "amy", "Bea")) {
			friends.add(named(name));
		}
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (StringClassifier.StringClassifyFilter<StringClassifier.ClassifyObject> filter
				: StringClassifier.classifyWithLocalRule(friends)) {
			// Empty groups are skipped, so letters with no names are left out of the map.
			if (!filter.getData().isEmpty()) {
				groups.put(filter.getTag(), filter.getData().toString());
			}
		}
		Map<String, String> expected = new LinkedHashMap<String, String>();
		// Map equality ignores entry order; only tags and contents count. Within a group names run
		// case-insensitively: amy before Anna, Bea before bob.
		expected.put("#", "[7号]");
		expected.put("A", "[amy, Anna]");
		expected.put("B", "[Bea, bob]");
		expected.put("Z", "[Zoe]");
		expected.put("*", "[]");
		assertEquals(expected, groups);
	}
}
