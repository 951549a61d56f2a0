// Stand-in for the GIS host's tools library: a structure, the named fields that its rows may hold.
package org.solvelin.tools.dynobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynStruct {

	private final Map<String, DynField> fields = new LinkedHashMap<String, DynField>();

	public DynField addDynField(String name) {
		DynField field = new DynField();
		fields.put(name, field);
		return field;
	}

	/**
	 * Returns null when the structure has no field of that name.
	 */
	public DynField getDynField(String name) {
		return fields.get(name);
	}

	public DynField getDeclaredDynField(String name) {
		return getDynField(name);
	}
}
