package de.cm.osm2po.primitives;

import java.io.File;

/**
 * The RandomRead over a file, for connecting what an index or a Dictionary wrote with build().
 */
public class DiskReader extends InStreamDisk implements RandomRead {

	public DiskReader(File file) {
		super(file);
	}

	@Override
	public long getReadIndex() {
		return readIndex;
	}

	@Override
	public void setReadIndex(long readIndex) {
		// This only moves the position. The next read refills the buffer if the position falls
		// outside it.
		this.readIndex = readIndex;
	}
}
