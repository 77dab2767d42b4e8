package de.cm.osm2po.primitives;

/**
 * An InStream whose read position can be moved, so that a Var can be read from any offset.
 * Readers shared by several threads are repositioned inside synchronized (rr).
 */
public interface RandomRead extends InStream {

	long getReadIndex();

	/**
	 * The next read starts at this byte offset from the start.
	 */
	void setReadIndex(long readIndex);
}
