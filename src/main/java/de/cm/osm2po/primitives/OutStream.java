package de.cm.osm2po.primitives;

/**
 * A sink of bytes. Numbers are written big-endian. Errors are thrown unchecked.
 */
public interface OutStream {

	void writeByte(byte b);

	void writeShort(short s);

	void writeInt(int i);

	/**
	 * Eight bytes, most significant first, which readLong reads back.
	 */
	void writeLong(long l);

	/** Writes the first n bytes of the array. */
	void writeBytes(byte[] bytes, int n);

	/** The number of bytes written so far. */
	long getWriteIndex();

	void close();
}
