/*
 * Wraps any Var with a one-byte type id so that values of different classes can be written and
 * read back; id 0 marks an absent var and is written alone, with no payload.
 */
package de.cm.osm2po.primitives;

public class VarBean implements Var<VarBean> {

	private byte varType;
	private Var<?> var;

	public VarBean() {
	}

	public VarBean(Var<?> var) {
		if (var != null) {
			this.varType = VarTypeDesk.typeIdOf(var);
			this.var = var;
		} else {
			this.varType = 0;
		}
	}

	public void clear() {
		if (var != null) {
			var = null;
			varType = 0;
		}
	}

	public Var<?> get() {
		return var;
	}

	@Override
	public void writeToStream(OutStream outStream) {
		outStream.writeByte(varType);
		if (varType != 0) {
			var.writeToStream(outStream);
		}
	}

	@Override
	public VarBean readFromStream(InStream inStream) {
		varType = inStream.readByte();
		if (varType != 0) {
			// The type id read back decides which class VarTypeDesk creates before the payload is
			// parsed.
			var = VarTypeDesk.newInstanceOf(varType);
			var.readFromStream(inStream);
		}
		return this;
	}

	@Override
	public String toString() {
		return "[" + varType + "] " + (0 == varType ? "null" : var.toString());
	}
}
