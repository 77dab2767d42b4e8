package de.cm.osm2po.primitives;

/**
 * A source of bytes. Numbers are read big-endian. Errors are thrown unchecked.
 */
public interface InStream {

	byte readByte();

	/**
	 * readShort, readInt and readLong read 2, 4 and 8 bytes, most significant first.
	 */
	short readShort();

	int readInt();

	long readLong();

	/** Fills bytes as far as the stream goes and returns the count read, which is shorter only at the end. */
	int readBytes(byte[] bytes);

	/** True once every byte has been read. */
	boolean isEof();

	void close();
}
