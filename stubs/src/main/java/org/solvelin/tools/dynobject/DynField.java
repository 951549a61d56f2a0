// Stand-in for the GIS host's tools library: one field of a structure.
package org.solvelin.tools.dynobject;

public class DynField {

	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
