package de.cm.osm2po.primitives;

import de.cm.osm2po.logging.Log;
import de.cm.osm2po.misc.ArrayUtils;
import de.cm.osm2po.misc.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps names to integer ids and ids back to name-positions.
 * 
 * Each distinct name gets a unique integer-'position'.
 * Duplicates are avoided, so this class is NOT like a GUID-Generator.
 * 
 * Since all the names are sorted, lookups can also be done by prefix.
 */
public class Dictionary {

	private Log log;

	boolean buildMode;

	private int nIds;

	private int[] ids;

	private File tmpFile;

	private String lastAddedName;

	private VarMergeSorter<VarStringInts> nameSorter;

	private VarMergeSorter<VarIntInt> idSorter;

	private Index<VarStringInts> nameIndex = new IndexOpt<>();

	private Index<VarIntInts> idIndex = new IndexOpt<>();

	/**
	 * Create a new Dictionary.
	 * 
	 * @param workDir If <code>null</code>, the temp-directory switches to
	 *                System-Default.
	 */
	public Dictionary create(File workDir, Log log) {

		if (null == log) {
			log = Log.stdout();
		}
		this.log = log;

		// Build mode is on from here until build() ends; add() and build() accept calls only then,
		// and find() and get() only after it.
		buildMode = true;
		tmpFile = Utils.createTmpFile(workDir);

		nameSorter = new VarMergeSorter<>(VarStringInts.class, 4 * 1024 * 1024, workDir);
		idSorter = new VarMergeSorter<>(VarIntInt.class, 16 * 1024 * 1024, workDir);

		nameIndex = new IndexOpt<VarStringInts>().create(workDir, log);
		idIndex = new IndexOpt<VarIntInts>().create(workDir, log);

		nIds = 0;
		// Capacity starts at one; add() doubles it whenever it is full, so a run of n equal names
		// costs about log2(n) copies.
		ids = new int[1];

		return this;
	}

	/**
	 * Connect to an existing (readonly) Dictionary.
	 * 
	 * @param rr The RandomRead to use (a DiskReader or MemRsaBuffer).
	 */
	public void connect(RandomRead rr) {
		// The layout is a long giving the size of the name index, then the name index, then the id
		// index, so the id index starts that many bytes past the position read here.
		long idIndexOffset = rr.readLong();
		long offset = rr.getReadIndex();

		nameIndex.connect(rr);

		// The shared reader is repositioned under its own lock, so other threads holding the same
		// reader also have to lock it to see a consistent position.
		synchronized (rr) {
			rr.setReadIndex(offset + idIndexOffset);
		}

		idIndex.connect(rr);
	}

	// Adds an id under the given name. Consecutive ids of the same name are collected.
	public void add(int id, String name) {

		if (false == buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		// Only consecutive adds with equal names are merged into one entry. If the same name comes
		// back later, it is handed to the sorter again, and build() merges the pieces.
		if (name != null && name.equals(lastAddedName)) {
			if (ids.length == nIds) {
				ids = Arrays.copyOf(ids, nIds * 2);
			}
		} else {
			// A new name flushes the collected ids of the previous name as one sorted entry before
			// collecting starts for this name.
			if (nIds > 0) {
				// copy allocated IDs to a new array
				nameSorter.add(new VarStringInts(lastAddedName, Arrays.copyOf(ids, nIds)));
				nIds = 0;
				lastAddedName = null;
			}
		}

		ids[nIds++] = id;
		lastAddedName = name;
	}

	// Calculate the index and the dictionary
	public void build(OutStream os) {

		if (false == buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		log.debug("Building " + getClass().getSimpleName() + " at " + new Date().toString() + " - " + Utils.MB());

		//
		// Build Value-Lookup-Index
		//
		OutStream osTmp = new OutStreamDisk(tmpFile);

		if (nIds > 0) {

			// Adding a null name flushes the last pending run to the sorter. Its dummy id 0 stays
			// behind in ids, and the loop below never reads it.
			add(0, null);

			log.debug("Building Value-Lookup-Index");

			lastAddedName = null;

			List<int[]> idList = new ArrayList<>();
			for (final VarStringInts kv : nameSorter) {
				// The sorter returns names in order, so all pieces of one name are adjacent. The
				// pieces are joined and deduplicated once the key changes.
				if (lastAddedName != null && !kv.getKey().equals(lastAddedName)) {
					int[][] arr2D = ArrayUtils.intArrayListToArray2D(idList);
					idList.clear();
					ids = ArrayUtils.intArrayDistinct(ArrayUtils.intArrayConcat(arr2D));
					// Names are pushed in sorted order, so the position returned by the name index
					// matches the sort order used by find().
					writeToNameIndexAndIdSorter();
					ids = null;
				}
				lastAddedName = kv.getKey();
				idList.add(kv.getVal());
			}

			int[][] arr2D = ArrayUtils.intArrayListToArray2D(idList);
			idList.clear();
			ids = ArrayUtils.intArrayDistinct(ArrayUtils.intArrayConcat(arr2D));
			writeToNameIndexAndIdSorter();
			ids = null;
			nameSorter.clear();
		}

		nameIndex.build(osTmp);
		// The size of the name index is written first so that connect() can skip over it to the id
		// index. The name index goes to a temp file first because its length is not known in
		// advance.
		os.writeLong(osTmp.getWriteIndex());
		osTmp.close();

		byte[] buf = new byte[4096];
		InStream is = new InStreamDisk(tmpFile);
		// Copies the temp file into the output in 4096-byte chunks. The last chunk may be shorter.
		while (!is.isEof()) {
			int n = is.readBytes(buf);
			os.writeBytes(buf, n);
		}
		is.close();

		tmpFile.delete();

		//
		// Build Id-Lookup-Index
		//
		log.debug("Building Id-Lookup-Index");

		// Integer.MIN_VALUE serves as the "no key yet" marker, so an id equal to Integer.MIN_VALUE
		// is never treated as a run boundary.
		int lastKey = Integer.MIN_VALUE;
		ids = new int[1];
		nIds = 0;
		for (final VarIntInt kv : idSorter) {
			// idSorter yields (id, namePosition) pairs sorted by id. Every run with the same id
			// becomes one entry mapping the id to its distinct name positions.
			if (lastKey != Integer.MIN_VALUE && kv.getKey() != lastKey) {
				// copy allocated IDs to a new array
				ids = Arrays.copyOf(ids, nIds);
				ids = ArrayUtils.intArrayDistinct(ids);
				idIndex.push(new VarIntInts(lastKey, ids));
				nIds = 0;
			}
			lastKey = kv.getKey();
			if (ids.length == nIds) {
				ids = Arrays.copyOf(ids, nIds * 2);
			}
			ids[nIds++] = kv.getVal();
		}

		if (nIds > 0) {
			// copy allocated IDs to a new array
			ids = Arrays.copyOf(ids, nIds);
			ids = ArrayUtils.intArrayDistinct(ids);
			idIndex.push(new VarIntInts(lastKey, ids));
			nIds = 0;
		}

		idIndex.build(os);

		idSorter.clear();

		log.debug(getClass().getSimpleName() + " created at " + new Date().toString() + " - " + Utils.MB());

		buildMode = false;
	}

	/** helper method for method build */
	private void writeToNameIndexAndIdSorter() {
		int pos = nameIndex.push(new VarStringInts(lastAddedName, ids));
		for (int i = 0; i < ids.length; i++) {
			// Records the reverse mapping, from each id to the position of this name, for the id
			// index.
			idSorter.add(new VarIntInt(ids[i], pos));
		}
	}

	/**
	 * Fetch the name-entry at a given Index.
	 * 
	 * @param idx : The Index to fetch.
	 * @return The entry or null if Index is out of range.
	 */
	public final VarStringInts fetch(int idx) {
		// Out-of-range positions give null, which lets findByStartsWith stop cleanly at the end of
		// the index.
		if (idx < 0 || idx >= getVarIndexSize()) {
			return null;
		}
		return nameIndex.fetch(idx, new VarStringInts());
	}

	/** Returns the number of entries in the pointer-Index. */
	public final int getVarIndexSize() {
		return nameIndex.getIndexSize();
	}

	/** Searches for a name. Returns the position of the first entry not less than the name. */
	public final int find(String searchName) {

		if (buildMode) {
			throw new IllegalStateException("Not in Runtime-Mode");
		}

		return searchFirstVal(searchName);
	}

	/**
	 * Get the idx-list that belongs to the given id.
	 * 
	 * @param id a id
	 * @return The ids or null if not found.
	 */
	public final int[] get(int id) {

		if (buildMode) {
			throw new IllegalStateException("Not in Runtime-Mode");
		}

		// searchIdx gives the insertion point, so the key still has to be checked for equality
		// below.
		int pos = searchIdx(id);

		if (pos < 0) {
			return null;
		}

		VarIntInts kv = idIndex.fetch(pos, new VarIntInts());

		if ((null != kv) && (id == kv.getKey())) {
			int[] idxs = kv.getVal();
			if (null == idxs || 0 == idxs.length) {
				return null;
			}
			return idxs;
		}
		return null;
	}

	/**
	 * Get the idx-list that belongs to the given name.
	 * 
	 * @param name The name.
	 * @return The match or null if not found.
	 */
	public final int[] get(String name) {

		if (buildMode) {
			throw new IllegalStateException("Not in Runtime-Mode");
		}

		if (null == name) {
			return null;
		}

		// pos may equal the index size when name sorts after every entry. In that case the fetch
		// is expected to yield null or a different key.
		int pos = searchFirstVal(name);
		VarStringInts kv = nameIndex.fetch(pos, new VarStringInts());

		if (null != kv && name.equals(kv.getKey())) {
			int[] ids = kv.getVal();
			if (null == ids || 0 == ids.length) {
				return null;
			}
			return ids;
		}
		return null;
	}

	private int searchIdx(int id) {
		return binarySearchIdx(id, 0, idIndex.getIndexSize() - 1, new VarIntInts());
	}

	// STILL NOT OPTIMIZED (Don't fetch same twice...)
	private int binarySearchIdx(int id, int left, int right, VarIntInts kv) {

		// This is a lower-bound search. It returns the first position whose key is not less than
		// id, or the size when every key is smaller.
		if (right < left) {
			return left;
		}

		int mid = (left + right) >>> 1;

		int x = idIndex.fetch(mid, kv).getKey();
		if (id > x) {
			return binarySearchIdx(id, mid + 1, right, kv);
		}
		return binarySearchIdx(id, left, mid - 1, kv);
	}

	private int searchFirstVal(String searchValue) {
		return binarySearchVal(searchValue, new VarStringInts(searchValue), 0, nameIndex.getIndexSize() - 1);
	}

	private int binarySearchVal(String searchValue, VarStringInts compareValueHolder, int left, int right) {

		if (right < left) {
			return left;
		}

		// An unsigned shift averages the bounds without int overflow.
		int mid = (left + right) >>> 1;

		String v = nameIndex.fetch(mid, compareValueHolder).getKey();
		// Comparison is String.compareTo, so ordering is case-sensitive UTF-16 order, which has to
		// match the order the sorter used when building.
		if (searchValue.compareTo(v) > 0) {
			return binarySearchVal(searchValue, compareValueHolder, mid + 1, right);
		}
		return binarySearchVal(searchValue, compareValueHolder, left, mid - 1);
	}

	/**
	 * Fetch and return all id-lists for a given name like this name*.
	 * 
	 * @param name The search-pattern. CASE_SENSITIVE.
	 * @return The data-list that belongs to the given name.
	 */
	public final int[] findByStartsWith(String name) {

		int[] foundIds = null;

		if (name != null) {
			int idx = find(name);
			// Sorted order places all names sharing the prefix in a contiguous block starting at
			// the lower bound. Their id arrays are concatenated, and the result is null when
			// nothing matches.
			do {
				VarStringInts found = fetch(idx++);
				if (null == found || !found.getKey().startsWith(name)) {
					break;
				}
				foundIds = ArrayUtils.intArrayConcat(foundIds, found.getVal());
			} while (true);
		}
		return foundIds;
	}
}
