/*
 * ArrayList with lookups keyed on the first occurrence of an element (neighbours, ranges,
 * position), add-if-absent and per-occurrence removal, chunking and null-skipping joins. Lookups
 * that miss return null, 0 or an empty list rather than throwing.
 */
package com.bravelix.core.util;

import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BravelixList<E> extends ArrayList<E> {

	/*
	 * CONSTRUCTORS
	 */

	public BravelixList() {
		super();
	}

	public BravelixList(List<E> aList) {
		super(aList);
	}

	public BravelixList(E[] objectArray) {
		super(Arrays.asList(objectArray));
	}

	public BravelixList(Set<E> aSet) {
		super(aSet);
	}

	/*
	 * METHODS
	 */

	public E after(E anObject) {
		int location = indexOf(anObject);
		// For [a, b, c]: after(b) is c; after(c) and a missing element both give null.
		return location >= 0 && location < size() - 1 ? get(location + 1) : null;
	}

	public E before(E anObject) {
		int location = indexOf(anObject);
		// location <= 0 covers both a missing element and the first one.
		return location <= 0 ? null : get(location - 1);
	}

	public BravelixList<BravelixList<E>> chunk(int chunkSize) {
		BravelixList<BravelixList<E>> chunks = new BravelixList<BravelixList<E>>();
		BravelixList<E> chunk = null;
		int count = chunkSize;
		for (E o : this) {
			// count starts at chunkSize so the first element opens a chunk; five elements with
			// chunkSize 2 give [[1,2],[3,4],[5]].
			if (count == chunkSize) {
				chunk = new BravelixList<E>();
				chunks.add(chunk);
				count = 0;
			}
			chunk.add(o);
			count++;
		}
		return chunks;
	}

	public void ensureContains(List<E> addList) {
		for (E element : addList) {
			if (!contains(element)) {
				ensureContains(element);
			}
		}
	}

	public void ensureContains(E anObject) {
		if (!contains(anObject)) {
			add(anObject);
		}
	}

	public E first() {
		return isEmpty() ? null : get(0);
	}

	public boolean isFirst(E anObject) {
		return anObject != null && anObject.equals(first());
	}

	public boolean isLast(E anObject) {
		return anObject != null && anObject.equals(last());
	}

	public String join() {
		return join(" ");
	}

	public String join(String aSeparator) {
		StringBuilder builder = new StringBuilder();
		for (E element : this) {
			if (element == null) {
				continue;
			}
			// The separator goes only between set texts, and nulls are skipped, so [a, null, b]
			// joined with "," gives "a,b".
			if (TextUtils.stringSet(element.toString())) {
				if (builder.length() > 0) {
					builder.append(aSeparator);
				}
			}
			builder.append(element.toString().trim());
		}
		return builder.toString();
	}

	public E last() {
		return isEmpty() ? null : get(size() - 1);
	}

	/**
	 * @return ordered from order in this list
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BravelixList objectsAfter(E anObject) {
		int location = indexOf(anObject);
		// Copies the elements after the first occurrence; a missing element gives an empty list.
		return location >= 0 ? new BravelixList(subList(location + 1, size()))
		    : new BravelixList();
	}

	/**
	 * @return ordered from order in this list
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public BravelixList objectsBefore(E anObject) {
		int location = indexOf(anObject);
		// location < 1 gives an empty list for a missing element or the first one.
		return location < 1 ? new BravelixList() : new BravelixList(subList(0,
		    location));
	}

	/**
	 * @return 1 for first; 2 for second; etc
	 */
	public int position(E anObject) {
		// A missing element gives 0.
		return indexOf(anObject) + 1;
	}

	/**
	 * Remove objects in blackList from this list.
	 */
	public void subtract(List<E> blackList) {
		for (Iterator<E> blackIt = blackList.iterator(); blackIt.hasNext();) {
			E element = blackIt.next();
			// Each entry removes one occurrence: [a, a, b] minus [a] leaves [a, b].
			if (this.contains(element)) {
				this.remove(element);
			}
		}
	}
}
