/*
 * Sorts more values than fit in memory. add collects values in a buffer, and each time the buffer
 * reaches threshold it is sorted and written to its own temp file. iterator flushes what remains
 * and merges all files through a priority queue that holds one cursor per file, always yielding
 * the smallest current head. Every iteration replays all files from the start; clear deletes them.
 */
package de.cm.osm2po.primitives;

import de.cm.osm2po.misc.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class VarMergeSorter<T extends Var<?> & Comparable<T>> implements Iterable<T> {

	private Class<T> implClass;

	private File workDir;

	private List<File> mergeFileList = new ArrayList<File>();

	private int threshold;

	private SortableTArray<T> buffer = new SortableTArray<T>();

	// one cursor per flushed file, ordered by its current value
	private PriorityQueue<Cursor> pq = new PriorityQueue<Cursor>(256);

	public VarMergeSorter(Class<T> implClass, int threshold, File workDir) {
		this.implClass = implClass;
		this.threshold = threshold;
		this.workDir = workDir;
	}

	public void add(T val) {
		if (buffer.getSize() >= threshold) {
			flush();
		}
		buffer.push(val);
	}

	public void clear() {
		closeCursors();
		buffer.clear();
		for (File file : mergeFileList) {
			file.delete();
		}
		mergeFileList.clear();
	}

	private void flush() {
		// Skipping an empty buffer means each file holds at least one record, which iterator
		// relies on when it reads every cursor's first value without checking.
		if (buffer.getSize() > 0) {
			File file = Utils.createTmpFile(workDir);
			buffer.sort();
			OutStream outStream = new OutStreamDisk(file);
			for (T val : buffer) {
				val.writeToStream(outStream);
			}
			outStream.close();
			buffer.clear();
			mergeFileList.add(file);
		}
	}

	// Cursors still queued when a merge is left unfinished hold open streams.
	private void closeCursors() {
		for (Cursor cursor : pq) {
			cursor.inStream.close();
		}
		pq.clear();
	}

	private class Cursor implements Comparable<Cursor> {

		private InStream inStream;
		private T val;

		private Cursor(File f) {
			inStream = new InStreamDisk(f);
		}

		private boolean hasNext() {
			return !inStream.isEof();
		}

		@Override
		public int compareTo(Cursor that) {
			return this.val.compareTo(that.val);
		}

		private Cursor next() {
			try {
				// A new instance is created for each read because the previous val was just
				// returned to the caller and must not be overwritten; implClass therefore needs a
				// no-arg constructor.
				val = implClass.getDeclaredConstructor().newInstance();
				val.readFromStream(inStream);
				return this;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public Iterator<T> iterator() {

		flush();
		closeCursors();

		for (File file : mergeFileList) {
			pq.add(new Cursor(file).next());
		}

		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return !pq.isEmpty();
			}

			@Override
			public T next() {
				Cursor cursor = pq.remove();
				T val = cursor.val;
				if (cursor.hasNext()) {
					pq.add(cursor.next());
				} else {
					cursor.inStream.close();
				}
				return val;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Iterator.remove() not supported");
			}
		};
	}
}
