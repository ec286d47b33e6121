/*
 * Map that remembers the order in which keys were first added, in a list kept beside BravelixMap's
 * own storage. Each override here updates that list before delegating, and getKeysInOrder hands
 * out a copy of it.
 */
package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BravelixOrderedMap<K, V> extends BravelixMap<K, V> {

	/**
	 * Re-putting an existing key keeps its original place; the contains check makes each add
	 * linear in the key count.
	 */
	List<K> keysInOrder = new ArrayList<K>();

	public BravelixOrderedMap() {
		super();
	}

	public BravelixOrderedMap(Map<K, V> aMap) {
		super(aMap == null ? new HashMap<K, V>() : aMap);
		// Done after super returns because keysInOrder is only initialized then; the order follows
		// the given map's key iteration.
		addKeysToOrderedList(this);
	}

	// INTERNAL METHODS

	private synchronized void addKeyToOrderedList(K key) {
		if (!keysInOrder.contains(key)) {
			keysInOrder.add(key);
		}
	}

	private synchronized void addKeysToOrderedList(Map<K, V> aMap) {
		for (K key : aMap.keySet()) {
			addKeyToOrderedList(key);
		}
	}

	private synchronized void removeKeyFromOrderedList(K key) {
		keysInOrder.remove(key);
	}

	// HASHMAP METHODS

	@Override
	public void clear() {
		synchronized (this) {
			this.keysInOrder = new ArrayList<K>();
		}
		super.clear();
	}

	public synchronized List<K> getKeysInOrder() {
		return new ArrayList<K>(keysInOrder);
	}

	@Override
	public V put(K key, V value) {
		addKeyToOrderedList(key);
		return super.put(key, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		addKeysToOrderedList((Map<K, V>) m);
		super.putAll(m);
	}

	@SuppressWarnings("unchecked")
	@Override
	public V remove(Object key) {
		removeKeyFromOrderedList((K) key);
		return super.remove(key);
	}
}
