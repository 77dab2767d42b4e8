/*
 * An int key with an int array, written as the key, then the array length via
 * VarNum.writeUnsigned, then each element as a fixed int; reading follows the same order and
 * allocates a new array.
 */
package de.cm.osm2po.primitives;

public class VarIntInts implements Var<VarIntInts>, Comparable<VarIntInts> {

	private int key;
	private int[] val;

	public int getKey() {
		return key;
	}

	public int[] getVal() {
		return val;
	}

	public VarIntInts() {
		key = 0;
		val = new int[0];
	}

	public VarIntInts(int key, int[] val) {
		this.key = key;
		this.val = val;
	}

	@Override
	public int compareTo(VarIntInts that) {
		// Ordering looks at the key only; the array is ignored.
		return this.key > that.key ? 1 : this.key < that.key ? -1 : 0;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeInt(key);
		int len = val.length;
		VarNum.writeUnsigned(len, outStream);
		for (int i = 0; i < len; i++) {
			outStream.writeInt(val[i]);
		}
	}

	@Override
	public VarIntInts readFromStream(InStream inStream) {
		key = inStream.readInt();
		int len = (int) VarNum.readUnsigned(inStream);
		val = new int[len];
		for (int i = 0; i < len; i++) {
			val[i] = inStream.readInt();
		}
		return this;
	}
}
