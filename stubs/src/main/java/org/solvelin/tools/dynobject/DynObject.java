// Stand-in for the GIS host's tools library: a row, with a value for each field of its structure.
package org.solvelin.tools.dynobject;

import java.util.HashMap;
import java.util.Map;

public class DynObject {

	private final DynStruct struct;
	private final Map<String, Object> values = new HashMap<String, Object>();

	DynObject(DynStruct struct) {
		this.struct = struct;
	}

	/**
	 * Throws IllegalArgumentException for a field that the structure does not declare.
	 */
	public void setDynValue(String name, Object value) {
		values.put(checkField(name), value);
	}

	public Object getDynValue(String name) {
		return values.get(checkField(name));
	}

	private String checkField(String name) {
		if (struct.getDynField(name) == null) {
			throw new IllegalArgumentException("No field '" + name + "' in the structure");
		}
		return name;
	}
}
