/*
 * Writes an int array as an int count followed by each element; reading replaces the array with a
 * new one of that count.
 */
package de.cm.osm2po.primitives;

import java.util.Arrays;

public class VarIntArray implements Var<VarIntArray> {

	private int[] ints;

	public VarIntArray() { // Mandatory for VarTypeDesk
	}

	public VarIntArray(int[] ints) {
		if (null == ints) {
			this.ints = new int[0];
		} else {
			this.ints = ints;
		}
	}

	public int[] getInts() {
		return ints;
	}

	@Override
	public VarIntArray readFromStream(InStream inStream) {
		int n = inStream.readInt();
		ints = new int[n];
		for (int i = 0; i < n; i++) {
			ints[i] = inStream.readInt();
		}
		return this;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		// The no-arg constructor leaves ints null, which is written as an empty array: null gives
		// a lone 0, and {7, 9} gives 2, 7, 9.
		int n = null == ints ? 0 : ints.length;
		outStream.writeInt(n);
		for (int i = 0; i < n; i++) {
			outStream.writeInt(ints[i]);
		}
	}
	
	@Override
	public String toString() {
		return Arrays.toString(ints);
	}
}
