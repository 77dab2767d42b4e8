package de.cm.osm2po.primitives;

/**
 * Gives each Var class of this package a fixed type id, so that VarBean can write which class a
 * value is and create it again when reading. Id 0 stands for null. The ids are part of the stored
 * format: new classes go to the end.
 */
public class VarTypeDesk {

	/**
	 * An id is a position in this array, so moving an entry changes how stored data reads back.
	 */
	private static final Class<?>[] TYPES = { null, VarByte.class, VarShort.class, VarInt.class, VarLong.class,
			VarNum.class, VarString.class, VarIntArray.class, VarLongArray.class, VarIntInt.class, VarIntInts.class,
			VarStringInt.class, VarStringInts.class, VarBean.class };

	public static byte typeIdOf(Var<?> var) {
		// Starts at 1 to skip null. Only the exact class matches, not a subclass.
		for (int i = 1; i < TYPES.length; i++) {
			if (TYPES[i] == var.getClass()) {
				return (byte) i;
			}
		}
		throw new IllegalArgumentException("No type id for " + var.getClass().getName());
	}

	/** Creates an instance of the class with the given id through its no-argument constructor. */
	public static Var<?> newInstanceOf(byte typeId) {
		try {
			// Id 0, an unlisted id, or a class without a no-argument constructor all end as
			// IllegalArgumentException.
			return (Var<?>) TYPES[typeId].getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unknown type id " + typeId, e);
		}
	}
}
