/*
 * An int key paired with an int value, written and read as two fixed ints in key, value order.
 */
package de.cm.osm2po.primitives;

public class VarIntInt implements Var<VarIntInt>, Comparable<VarIntInt> {

	private int key;

	private int val;

	public VarIntInt() {
	}

	public VarIntInt(int key, int val) {
		this.key = key;
		this.val = val;
	}

	public int getKey() {
		return key;
	}

	public int getVal() {
		return val;
	}

	@Override
	public VarIntInt readFromStream(InStream inStream) {
		key = inStream.readInt();
		val = inStream.readInt();
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeInt(key);
		outStream.writeInt(val);
	}

	/**
	 * Only the key is compared, so (5, 1) and (5, 9) rank as equal.
	 */
	@Override
	public int compareTo(VarIntInt that) {
		return this.key > that.key ? 1 : this.key < that.key ? -1 : 0;
	}
}
