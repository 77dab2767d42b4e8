/*
 * Checks Dictionary from both sides. In build mode it is filled with create and add and written
 * with build; a second instance then connects to that file through DiskReader and answers name,
 * id, position and prefix lookups. Lookups fail before build, and add fails after it.
 */
package de.cm.osm2po.primitives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryTest {

	@TempDir
	File dir;

	/** Adds ids[i] under names[i], builds into a file and reopens it. */
	private Dictionary buildAndConnect(int[] ids, String[] names) {
		File file = new File(dir, "dict.bin");
		Dictionary dictionary = new Dictionary().create(dir, null);
		for (int i = 0; i < ids.length; i++) {
			dictionary.add(ids[i], names[i]);
		}
		OutStream os = new OutStreamDisk(file);
		dictionary.build(os);
		os.close();
		// Once build has run, the dictionary is out of build mode, so any further add must throw.
		assertThrows(IllegalStateException.class, () -> dictionary.add(9, "late"));

		Dictionary connected = new Dictionary();
		connected.connect(new DiskReader(file));
		return connected;
	}

	@Test
	void namesGiveTheirDistinctIdsAndLookupsNeedABuiltDictionary() {
		Dictionary building = new Dictionary().create(dir, null);
		building.add(1, "x");
		// Every lookup needs a connected dictionary. One still in build mode throws, even for a
		// name it holds.
		assertThrows(IllegalStateException.class, () -> building.find("x"));
		assertThrows(IllegalStateException.class, () -> building.get("x"));
		assertThrows(IllegalStateException.class, () -> building.get(1));

		// "b" comes back after other names, and 2 is added twice under it
		Dictionary dictionary = buildAndConnect(new int[] { 7, 2, 2, 3, 5, 4 },
				new String[] { "b", "b", "b", "a", "c", "b" });
		// The ids for one name come back sorted and distinct, whatever order they were added in
		// and even when other names came between: 7, 2, 2, 4 gives {2, 4, 7}.
		assertArrayEquals(new int[] { 2, 4, 7 }, dictionary.get("b"));
		assertArrayEquals(new int[] { 3 }, dictionary.get("a"));
		// A name that is only a prefix of a stored name is no match for get, which returns null.
		assertNull(dictionary.get("bb"));
		assertNull(dictionary.get("zz"));
	}

	@Test
	void idsGivePositionsOfTheirNames() {
		Dictionary dictionary = buildAndConnect(new int[] { 1, 2, 1 }, new String[] { "north", "south", "west" });
		// One entry per distinct name, so three names give a size of three.
		assertEquals(3, dictionary.getVarIndexSize());
		// get(id) returns entry positions, not names. Id 1 sits under "north" and "west", and
		// fetch turns each position into its entry.
		int[] positions = dictionary.get(1);
		assertEquals(2, positions.length);
		assertEquals("north", dictionary.fetch(positions[0]).getKey());
		VarStringInts west = dictionary.fetch(positions[1]);
		assertEquals("west", west.getKey());
		assertArrayEquals(new int[] { 1 }, west.getVal());
		assertNull(dictionary.get(3));
		assertNull(dictionary.get(0));
		assertNull(dictionary.fetch(-1));
		assertNull(dictionary.fetch(3));
	}

	@Test
	void prefixSearchFollowsNameOrder() {
		Dictionary dictionary = buildAndConnect(new int[] { 3, 1, 2, 4 },
				new String[] { "apricot", "apple", "banana", "apple" });
		// find gives the position of the first name at or after the prefix in sorted order. The
		// sorted names are apple, apricot, banana, so "b" gives 2 and "z" gives 3, one past the
		// end.
		assertEquals(0, dictionary.find("ap"));
		assertEquals(2, dictionary.find("b"));
		assertEquals(3, dictionary.find("z"));
		// Ids come out in name order, not numeric order: apple holds 1 and 4, then apricot holds
		// 3.
		assertArrayEquals(new int[] { 1, 4, 3 }, dictionary.findByStartsWith("ap"));
		assertArrayEquals(new int[] { 2 }, dictionary.findByStartsWith("banana"));
		assertNull(dictionary.findByStartsWith("c"));
	}

	@Test
	void emptyDictionaryFindsNothing() {
		Dictionary dictionary = buildAndConnect(new int[0], new String[0]);
		assertEquals(0, dictionary.getVarIndexSize());
		assertNull(dictionary.get("a"));
		assertNull(dictionary.get(1));
		assertNull(dictionary.findByStartsWith("a"));
	}
}
