package de.cm.osm2po.primitives;

/**
 * A random-read index of vars. Vars are pushed in build mode and written by build(); connect()
 * opens what build() wrote for fetching.
 */
public interface Index<T extends Var<?>> {

	/** Adds a var and returns its position. */
	int push(T var);

	/** Writes the index at the stream's current position and ends build mode. */
	void build(OutStream os);

	/** Opens an index written by build(), starting at the reader's current position. */
	void connect(RandomRead rr);

	/** Fills and returns var with the entry at idx, or returns null if idx is out of range. */
	T fetch(int idx, T var);

	/**
	 * While building, the number of entries pushed so far. After connect, the size read from the
	 * stream.
	 */
	int getIndexSize();
}
