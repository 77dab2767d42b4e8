package de.cm.osm2po.primitives;

/**
 * A value that writes itself to an OutStream and reads itself back from an InStream in the same
 * byte layout.
 */
public interface Var<T> {

	/**
	 * Must write exactly what readFromStream reads, or every later read shifts.
	 */
	void writeToStream(OutStream outStream);

	/** Fills this instance from the stream and returns it. */
	T readFromStream(InStream inStream);
}
