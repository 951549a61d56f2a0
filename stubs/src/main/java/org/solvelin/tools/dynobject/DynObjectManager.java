// Stand-in for the GIS host's tools library: creates structures and the rows built on them.
package org.solvelin.tools.dynobject;

public class DynObjectManager {

	public DynStruct createDynClass(String name, String description) {
		return new DynStruct();
	}

	public DynObject createDynObject(DynStruct struct) {
		return new DynObject(struct);
	}
}
