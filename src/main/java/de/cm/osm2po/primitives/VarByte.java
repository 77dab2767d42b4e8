/*
 * Holds one byte as a Var, written as exactly one byte; equality, hash and ordering all use that
 * value.
 */
package de.cm.osm2po.primitives;

public class VarByte implements Var<VarByte>, Comparable<VarByte> {

	private byte byteValue;

	public VarByte() {
		this.byteValue = 0;
	}

	public VarByte(byte byteValue) {
		this.byteValue = byteValue;
	}

	public byte getByte() {
		return byteValue;
	}

	public void setByte(byte byteValue) {
		this.byteValue = byteValue;
	}

	@Override
	public String toString() {
		return String.valueOf(byteValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VarByte)) {
			return false;
		}
		VarByte that = (VarByte) obj;
		return byteValue == that.byteValue;
	}

	@Override
	public int hashCode() {
		return byteValue;
	}

	@Override
	public VarByte readFromStream(InStream inStream) {
		byteValue = inStream.readByte();
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeByte(byteValue);
	}

	/**
	 * Comparison is signed: a stored -1 sorts before 1, so byte patterns above 127, which read
	 * back as negative, come before the small positive ones.
	 */
	@Override
	public int compareTo(VarByte that) {
		return this.byteValue > that.byteValue ? 1 : this.byteValue < that.byteValue ? -1 : 0;
	}
}
