package de.cm.osm2po.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An in-memory buffer of values that can be sorted by their natural order and iterated.
 */
public class SortableTArray<T extends Comparable<T>> implements Iterable<T> {

	private List<T> list = new ArrayList<>();

	public void push(T t) {
		list.add(t);
	}

	public int getSize() {
		return list.size();
	}

	public void sort() {
		// The sort is stable, so equal values keep their push order.
		Collections.sort(list);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public Iterator<T> iterator() {
		// This is a live iterator: pushing during iteration throws
		// ConcurrentModificationException.
		return list.iterator();
	}
}
