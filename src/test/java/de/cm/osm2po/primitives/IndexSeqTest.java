/*
 * Pushes runs of equal VarInts into IndexSeq and IndexSeqOpt and checks that push returns 0..n-1.
 * It then builds each index into a file, connects through DiskReader and reads every value back at
 * its position.
 */
package de.cm.osm2po.primitives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexSeqTest {

	@TempDir
	File dir;

	/** Pushes n values i / run, checks the positions, builds and connects. */
	private Index<VarInt> pushBuildConnect(IndexRaw<VarInt> index, int n, int run) {
		for (int i = 0; i < n; i++) {
			// i / run gives runs of run equal values; for n 7 and run 3 that is 0,0,0,1,1,1,2.
			assertEquals(i, index.push(new VarInt(i / run)));
		}
		File file = new File(dir, "index.bin");
		OutStream os = new OutStreamDisk(file);
		index.build(os);
		os.close();
		index.connect(new DiskReader(file));
		assertEquals(n, index.getIndexSize());
		return index;
	}

	@Test
	void sequenceComesBackAtItsPositions() {
		Index<VarInt> index = pushBuildConnect(new IndexSeq<VarInt>().create(dir, null), 7, 3);
		for (int i = 0; i < 7; i++) {
			assertEquals(i / 3, index.fetch(i, new VarInt()).getInt());
		}
		// size, 7 pointers of 8 bytes, and the 3 distinct values once each
		assertEquals(4 + 7 * 8 + 3 * 4, new File(dir, "index.bin").length());
		assertNull(index.fetch(-1, new VarInt()));
		assertNull(index.fetch(7, new VarInt()));
	}

	@Test
	void optSequenceReachesPastTheFirstBlock() {
		// Five more than 1M positions, so the entries cross from the first 1M block into a second
		// one.
		int n = 1024 * 1024 + 5;
		Index<VarInt> index = pushBuildConnect(new IndexSeqOpt<VarInt>().create(dir, null), n, 2);
		// 1024 * 1024 - 1 and 1024 * 1024 sit on either side of the block edge, so both bases are
		// used.
		for (int i : new int[] { 0, 1024 * 1024 - 1, 1024 * 1024, n - 1 }) {
			assertEquals(i / 2, index.fetch(i, new VarInt()).getInt());
		}
		assertNull(index.fetch(n, new VarInt()));
	}

	@Test
	void classWithoutEqualsIsRefused() {
		// Both index types must refuse a VarIntInt with IllegalArgumentException on its first
		// push.
		assertThrows(IllegalArgumentException.class,
				() -> new IndexSeq<VarIntInt>().create(dir, null).push(new VarIntInt(1, 2)));
		assertThrows(IllegalArgumentException.class,
				() -> new IndexSeqOpt<VarIntInt>().create(dir, null).push(new VarIntInt(1, 2)));
	}
}
