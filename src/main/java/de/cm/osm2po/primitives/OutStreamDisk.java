/*
 * Writes a file through a 64 KB buffer, high byte first, in the order InStreamDisk reads it back.
 * writeIndex counts every byte handed over, including bytes still in the buffer, so IndexRaw can
 * use getWriteIndex as the offset of the next var. FileOutputStream truncates an existing file.
 */
package de.cm.osm2po.primitives;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered OutStream that writes a file from its start.
 */
public class OutStreamDisk implements OutStream {

	private OutputStream os;

	private long writeIndex;

	public OutStreamDisk(File file) {
		try {
			os = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeByte(byte b) {
		try {
			os.write(b);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Counts the byte only after the write succeeds, so a failed write does not move the
		// offset.
		writeIndex++;
	}

	@Override
	public void writeShort(short s) {
		writeByte((byte) (s >> 8));
		writeByte((byte) s);
	}

	@Override
	public void writeInt(int i) {
		writeShort((short) (i >> 16));
		writeShort((short) i);
	}

	@Override
	public void writeLong(long l) {
		writeInt((int) (l >> 32));
		writeInt((int) l);
	}

	@Override
	public void writeBytes(byte[] bytes, int n) {
		try {
			os.write(bytes, 0, n);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		writeIndex += n;
	}

	@Override
	public long getWriteIndex() {
		return writeIndex;
	}

	/**
	 * Closing the BufferedOutputStream flushes its buffer, so a reader should open the file only
	 * after close.
	 */
	@Override
	public void close() {
		try {
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
