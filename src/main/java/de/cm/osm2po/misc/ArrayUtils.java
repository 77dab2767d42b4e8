package de.cm.osm2po.misc;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

	/**
	 * The array is sized to the list, so toArray fills it instead of allocating a new one.
	 */
	public static int[][] intArrayListToArray2D(List<int[]> list) {
		return list.toArray(new int[list.size()][]);
	}

	/** Joins all arrays in order. */
	public static int[] intArrayConcat(int[][] arrays) {
		// Two passes: sum the lengths, then copy. A null element throws NullPointerException.
		int n = 0;
		for (int[] array : arrays) {
			n += array.length;
		}
		int[] result = new int[n];
		n = 0;
		for (int[] array : arrays) {
			System.arraycopy(array, 0, result, n, array.length);
			n += array.length;
		}
		return result;
	}

	/** Appends b to a. If a is <code>null</code>, b is returned. */
	public static int[] intArrayConcat(int[] a, int[] b) {
		// With a null a, the result is b itself, so later writes to it change b.
		if (null == a) {
			return b;
		}
		return intArrayConcat(new int[][] { a, b });
	}

	/** Returns the distinct values, sorted ascending. */
	public static int[] intArrayDistinct(int[] array) {
		// For example, {3, 1, 3} gives {1, 3}.
		return Arrays.stream(array).sorted().distinct().toArray();
	}
}
