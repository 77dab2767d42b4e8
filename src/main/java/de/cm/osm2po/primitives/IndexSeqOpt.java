package de.cm.osm2po.primitives;

import java.util.Arrays;

/**
 * Build an appendable randomread-capable index for a sequence (of equal vars). <br>
 * Use this class for reducing memory usage if you need multiple accesses to the same instance.
 */
public class IndexSeqOpt<T extends Var<?>> extends IndexOpt<T> {

	private static final int BLOCK_SIZE = 1 * 1024 * 1024;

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
				var.getClass().getDeclaredMethod("equals", Object.class);
			} catch (Exception e) {
				throw new IllegalArgumentException("Class '" + var.getClass().getSimpleName() + "' does not provide equals()", e);
			}
			this.var = var;
		}

		if (this.var.equals(var)) {

			nPending++;

		} else {

			final long ptr = osVar.getWriteIndex();
			this.var.writeToStream(osVar); // save the var

			for (int i = 0; i < nPending; i++) {

				// Save a reference pointer every 1M block elements
				if (blockSize >= BLOCK_SIZE) {
					deltasIdx++;
					if (deltas.length == deltasIdx) {
						deltas = Arrays.copyOf(deltas, deltas.length * 2);
					}
					deltas[deltasIdx] = ptr;
					blockSize = 0;
				}
				blockSize++;

				size++;

				// The offset is taken from the current block base. For example, ptr 5000000000
				// with base 4999000000 stores 1000000.
				int intPtr = (int) (ptr - deltas[deltasIdx]);
				osIdx.writeInt(intPtr); // write the pointer as often as we get
			}
			this.var = var;
			nPending = null == var ? 0 : 1;
		}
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
