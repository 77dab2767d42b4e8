/*
 * A buffered InStream over a file that keeps a 64 KB window of the file starting at the last
 * position it refilled from. Every numeric read is built from readByte, so the window check in
 * readByte is the one place that touches the disk. DiskReader moves readIndex between reads, and
 * the next readByte then finds itself outside the window and refills from there.
 */
package de.cm.osm2po.primitives;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A buffered InStream over a file. The buffer holds a window of the file around readIndex, which
 * DiskReader may move.
 */
public class InStreamDisk implements InStream {

	private RandomAccessFile raf;

	/**
	 * Taken once when the file is opened, so isEof does not see bytes added to the file later.
	 */
	private long length;

	private byte[] buffer = new byte[64 * 1024];

	// file position of buffer[0] and the number of valid bytes in buffer
	private long bufferStart;

	private int bufferLength;

	protected long readIndex;

	public InStreamDisk(File file) {
		try {
			raf = new RandomAccessFile(file, "r");
			length = raf.length();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte readByte() {
		if (readIndex < bufferStart || readIndex >= bufferStart + bufferLength) {
			try {
				raf.seek(readIndex);
				bufferStart = readIndex;
				// RandomAccessFile.read returns -1 at the end of the file, and that -1 is clamped
				// to zero, so the check below reports reading past the end.
				bufferLength = Math.max(0, raf.read(buffer));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (0 == bufferLength) {
				throw new RuntimeException(new EOFException("Read beyond end of file at " + readIndex));
			}
		}
		return buffer[(int) (readIndex++ - bufferStart)];
	}

	@Override
	public short readShort() {
		// Java evaluates the left readByte first, so that byte is the high one. Masking the second
		// byte stops its sign from spreading into the high bits; for example, FF FE gives
		// 0xFFFFFFFE, which the cast turns into -2.
		return (short) ((readByte() << 8) | (readByte() & 0xFF));
	}

	@Override
	public int readInt() {
		return (readShort() << 16) | (readShort() & 0xFFFF);
	}

	@Override
	public long readLong() {
		// Without the mask, a negative low int would sign-extend and overwrite the high 32 bits.
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	@Override
	public int readBytes(byte[] bytes) {
		int n = 0;
		while (n < bytes.length && !isEof()) {
			bytes[n++] = readByte();
		}
		return n;
	}

	@Override
	public boolean isEof() {
		return readIndex >= length;
	}

	@Override
	public void close() {
		try {
			raf.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
