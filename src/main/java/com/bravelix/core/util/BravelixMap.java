package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BravelixMap<K, V> extends HashMap<K, V> {

	public BravelixMap() {
		super();
	}

	public BravelixMap(Map<K, V> aMap) {
		super(aMap);
	}

	/**
	 * @return the keys, ordered by their values
	 */
	@SuppressWarnings("unchecked")
	public List<K> getKeysSortedByValues() {
		List<K> keys = new ArrayList<K>(keySet());
		Collections.sort(keys, new Comparator<K>() {
			public int compare(K key1, K key2) {
				// Every value must be Comparable to the others. A null value can make the sort
				// throw.
				return ((Comparable<V>) get(key1)).compareTo(get(key2));
			}
		});
		return keys;
	}

	/**
	 * Goes through put, so subclasses see every key added.
	 */
	@Override
	public V putIfAbsent(K key, V value) {
		// A key mapped to null counts as present and keeps its null, which HashMap.putIfAbsent
		// would replace. For a new key this returns null.
		return containsKey(key) ? get(key) : put(key, value);
	}
}
