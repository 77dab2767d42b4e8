/*
 * Adds ten VarInts and expects iteration to give them in ascending order with the duplicate 7
 * kept. It expects four files in the directory, which fits runs of three values (3+3+3+1), and
 * expects clear to remove every file.
 */
package de.cm.osm2po.primitives;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VarMergeSorterTest {

	@TempDir
	File dir;

	@Test
	void mergesSortedRunsFromSeveralFiles() {
		VarMergeSorter<VarInt> sorter = new VarMergeSorter<>(VarInt.class, 3, dir);
		int[] values = { 9, -4, 7, 7, 0, 12, -30, 5, 1, 3 };
		for (int v : values) {
			sorter.add(new VarInt(v));
		}
		List<Integer> sorted = new ArrayList<>();
		for (VarInt v : sorter) {
			sorted.add(v.getInt());
		}
		assertEquals(List.of(-30, -4, 0, 1, 3, 5, 7, 7, 9, 12), sorted);
		assertEquals(4, dir.listFiles().length);
		sorter.clear();
		assertEquals(0, dir.listFiles().length);
	}
}
