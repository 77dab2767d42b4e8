/*
 * Holds one long as a Var, written as a fixed eight-byte long; equals, hashCode and compareTo all
 * use that value.
 */
package de.cm.osm2po.primitives;

public class VarLong implements Var<VarLong>, Comparable<VarLong> {

	private long longValue;

	public VarLong() {
		this.longValue = 0;
	}

	public VarLong(long longValue) {
		this.longValue = longValue;
	}

	public long getLong() {
		return longValue;
	}

	public void setLong(long longValue) {
		this.longValue = longValue;
	}

	@Override
	public String toString() {
		return String.valueOf(longValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VarLong)) {
			return false;
		}
		VarLong that = (VarLong) obj;
		return longValue == that.longValue;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits onto the low ones, as Long.hashCode does: 1L << 32 hashes to 1,
		// and 5 hashes to 5.
		return (int) (longValue ^ (longValue >>> 32));
	}

	@Override
	public VarLong readFromStream(InStream inStream) {
		longValue = inStream.readLong();
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeLong(longValue);
	}

	@Override
	public int compareTo(VarLong that) {
		// Compares rather than subtracts, since the long difference can overflow.
		return this.longValue > that.longValue ? 1 : this.longValue < that.longValue ? -1 : 0;
	}
}
