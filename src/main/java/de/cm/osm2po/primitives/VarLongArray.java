/*
 * Writes a long array as an int count followed by each element as a fixed long; reading allocates
 * a new array of that count.
 */
package de.cm.osm2po.primitives;

public class VarLongArray implements Var<VarLongArray> {

	private long[] longs;

	public VarLongArray() { // Mandatory for VarTypeDesk
	}

	public VarLongArray(long[] longs) {
		if (null == longs) {
			this.longs = new long[0];
		} else {
			this.longs = longs;
		}
	}

	public long[] getlongs() {
		return longs;
	}

	@Override
	public VarLongArray readFromStream(InStream inStream) {
		int n = inStream.readInt();
		longs = new long[n];
		for (int i = 0; i < n; i++) {
			longs[i] = inStream.readLong();
		}
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		// A null array, as left by the no-arg constructor, is written as count 0.
		int n = null == longs ? 0 : longs.length;
		outStream.writeInt(n);
		for (int i = 0; i < n; i++) {
			outStream.writeLong(longs[i]);
		}
	}
}
