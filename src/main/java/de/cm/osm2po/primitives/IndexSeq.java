package de.cm.osm2po.primitives;

/**
 * Build an appendable randomread-capable index for a sequence (of equal vars). 
 */
public class IndexSeq<T extends Var<?>> extends IndexRaw<T> {

	private T var;

	private int nPending;

	/**
	 * Add a var to the index.
	 * @return The position of the var in the index.
	 */
	@Override
	public int push(T var) {

		if (!buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		if (null == this.var) {
			try {
				// getDeclaredMethod only finds equals declared by the class itself. A class that
				// inherits Object.equals is rejected, because identity equality would never merge
				// pushes.
				var.getClass().getDeclaredMethod("equals", Object.class);
			} catch (Exception e) {
				throw new IllegalArgumentException("Class '" + var.getClass().getSimpleName() + "' does not provide equals()", e);
			}
			this.var = var;
		}

		// Equal consecutive vars are stored once; every one of them gets its own index slot
		// pointing to that one copy.
		if (this.var.equals(var)) {

			nPending++;

		} else {

			final long ptr = osVar.getWriteIndex();
			this.var.writeToStream(osVar); // save the var

			for (int i = 0; i < nPending; i++) {
				osIdx.writeLong(ptr); // write the pointer as often as we get
				size++;
			}
			this.var = var;
			// Pushing null flushes the pending var and leaves no new one pending.
			nPending = null == var ? 0 : 1;
		}
		// The position of the var just pushed. For example, with size 5 and 2 pending, the result
		// is 6.
		return size + nPending - 1;
	}

	/**
	 * Write the index to the stream.
	 */
	@Override
	public void build(OutStream os) {

		if (!buildMode) {
			throw new IllegalStateException("Not in Build-Mode");
		}

		if (nPending > 0) {
			push(null);
		}
		super.build(os);
	}
}
