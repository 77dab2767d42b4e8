package de.cm.osm2po.primitives;

import de.cm.osm2po.logging.Log;
import de.cm.osm2po.misc.Utils;

import java.io.File;

/**
 * A random-read index with 8-byte pointers. While building, the vars and their pointers go to two
 * temp files. build() writes one block: the size, the pointers, then the vars. Each pointer is the
 * offset of its var from the start of the vars.
 */
public class IndexRaw<T extends Var<?>> implements Index<T> {

	private Log log;

	protected boolean buildMode;

	protected OutStream osVar;

	protected OutStream osIdx;

	protected int size;

	private File varFile;

	private File idxFile;

	private RandomRead rr;

	// where the pointers and the vars start in rr
	private long idxOffset;

	private long varOffset;

	public IndexRaw<T> create(File workDir, Log log) {
		// A null log falls back to standard out, and build() logs through it.
		if (null == log) {
			log = Log.stdout();
		}
		this.log = log;
		varFile = Utils.createTmpFile(workDir);
		idxFile = Utils.createTmpFile(workDir);
		osVar = new OutStreamDisk(varFile);
		osIdx = new OutStreamDisk(idxFile);
		size = 0;
		buildMode = true;
		return this;
	}

	@Override
	public int push(T var) {

		if (!buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		// The pointer is taken before writing, so it marks the var's first byte.
		osIdx.writeLong(osVar.getWriteIndex());
		var.writeToStream(osVar);
		return size++;
	}

	@Override
	public void build(OutStream os) {

		if (!buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		log.debug("Writing " + getClass().getSimpleName() + " with " + size + " entries");

		// Closing flushes the buffered temp files before they are copied.
		osVar.close();
		osIdx.close();

		// Layout: size, the subclass head, size pointers, then the vars. connect() reads them in
		// the same order.
		os.writeInt(size);
		writeHead(os);
		copy(idxFile, os);
		copy(varFile, os);

		// The temp files are removed only after the copy succeeds. An exception leaves them in
		// place.
		varFile.delete();
		idxFile.delete();
		buildMode = false;
	}

	/** Writes what a subclass needs to read its pointers, before the pointers. */
	protected void writeHead(OutStream os) {
	}

	/** Reads what writeHead() wrote. */
	protected void readHead(RandomRead rr) {
	}

	/** Reads the pointer of entry idx from rr, which stands at the pointer's position. */
	protected long readPointer(RandomRead rr, int idx) {
		return rr.readLong();
	}

	/** The size of one stored pointer in bytes. */
	protected int pointerSize() {
		return 8;
	}

	private static void copy(File file, OutStream os) {
		byte[] buf = new byte[4096];
		InStream is = new InStreamDisk(file);
		while (!is.isEof()) {
			// readBytes fills buf except at the end, so n is shorter only for the last chunk.
			int n = is.readBytes(buf);
			os.writeBytes(buf, n);
		}
		is.close();
	}

	@Override
	public void connect(RandomRead rr) {
		this.rr = rr;
		size = rr.readInt();
		readHead(rr);
		// The pointers begin where the head ends, counted from wherever the reader stood when
		// connect was called.
		idxOffset = rr.getReadIndex();
		// Example: 3 entries with 8-byte pointers starting at 100 put the vars at 124.
		varOffset = idxOffset + (long) size * pointerSize();
	}

	@Override
	public T fetch(int idx, T var) {

		// An out-of-range idx gives null instead of throwing.
		if (idx < 0 || idx >= size) {
			return null;
		}

		// Both moves and the reads between them must not interleave with another thread using the
		// same reader.
		synchronized (rr) {
			rr.setReadIndex(idxOffset + (long) idx * pointerSize());
			rr.setReadIndex(varOffset + readPointer(rr, idx));
			var.readFromStream(rr);
		}
		return var;
	}

	@Override
	public int getIndexSize() {
		return size;
	}
}
