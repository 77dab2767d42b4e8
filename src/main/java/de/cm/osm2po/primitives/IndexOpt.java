package de.cm.osm2po.primitives;

import de.cm.osm2po.logging.Log;

import java.io.File;
import java.util.Arrays;

/**
 * An IndexRaw with 4-byte pointers to save memory and disk. Each block of 1M positions has its own
 * base in deltas, and a pointer is the offset of its var from that base. The bases are written
 * between the size and the pointers.
 */
public class IndexOpt<T extends Var<?>> extends IndexRaw<T> {

	private static final int BLOCK_SIZE = 1 * 1024 * 1024;

	protected long[] deltas;

	protected int deltasIdx;

	protected int blockSize;

	@Override
	public IndexOpt<T> create(File workDir, Log log) {
		super.create(workDir, log);
		deltas = new long[16];
		// deltas[0] stays 0, which is the base of the first block.
		deltasIdx = 0;
		blockSize = 0;
		return this;
	}

	@Override
	public int push(T var) {

		if (!buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		final long ptr = osVar.getWriteIndex();
		var.writeToStream(osVar);

		// A new base every 1M positions, as IndexSeqOpt does it
		if (blockSize >= BLOCK_SIZE) {
			// Position 1M starts block 1. Its base is its var's offset, so its pointer is 0. Every
			// block holds exactly BLOCK_SIZE entries, and readPointer relies on that.
			deltasIdx++;
			if (deltas.length == deltasIdx) {
				deltas = Arrays.copyOf(deltas, deltas.length * 2);
			}
			deltas[deltasIdx] = ptr;
			blockSize = 0;
		}
		blockSize++;

		// Within a block the offset must stay below 4 GiB, since the cast keeps only the low 32
		// bits.
		osIdx.writeInt((int) (ptr - deltas[deltasIdx]));
		return size++;
	}

	@Override
	protected void writeHead(OutStream os) {
		// The count of bases, then each base as a long.
		os.writeInt(deltasIdx + 1);
		for (int i = 0; i <= deltasIdx; i++) {
			os.writeLong(deltas[i]);
		}
	}

	@Override
	protected void readHead(RandomRead rr) {
		deltas = new long[rr.readInt()];
		for (int i = 0; i < deltas.length; i++) {
			deltas[i] = rr.readLong();
		}
	}

	@Override
	protected long readPointer(RandomRead rr, int idx) {
		// Offsets are read unsigned, so 0x80000000 adds 2 GiB rather than a negative value.
		return deltas[idx / BLOCK_SIZE] + (rr.readInt() & 0xFFFFFFFFL);
	}

	@Override
	protected int pointerSize() {
		return 4;
	}
}
