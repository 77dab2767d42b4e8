/*
 * Holds one int as a Var, written as a fixed four-byte int; equals, hashCode and compareTo all use
 * that value, so equal values hash and sort alike.
 */
package de.cm.osm2po.primitives;

public class VarInt implements Var<VarInt>, Comparable<VarInt> {

	private int intValue;

	public VarInt() {
		this.intValue = 0;
	}

	public VarInt(int intValue) {
		this.intValue = intValue;
	}

	public int getInt() {
		return intValue;
	}

	public void setInt(int intValue) {
		this.intValue = intValue;
	}

	@Override
	public String toString() {
		return String.valueOf(intValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VarInt)) {
			return false;
		}
		VarInt that = (VarInt) obj;
		return intValue == that.intValue;
	}

	@Override
	public int hashCode() {
		return intValue;
	}

	@Override
	public VarInt readFromStream(InStream inStream) {
		intValue = inStream.readInt();
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeInt(intValue);
	}

	@Override
	public int compareTo(VarInt that) {
		// Comparing instead of subtracting avoids overflow: MIN_VALUE minus 1 would wrap to a
		// positive result and invert the order.
		return this.intValue > that.intValue ? 1 : this.intValue < that.intValue ? -1 : 0;
	}
}
