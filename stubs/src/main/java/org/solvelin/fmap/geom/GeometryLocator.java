// Stand-in for the GIS host's geometry library: only the members this library calls.
package org.solvelin.fmap.geom;

public class GeometryLocator {

	private static final GeometryManager geometryManager = new GeometryManager();

	public static GeometryManager getGeometryManager() {
		return geometryManager;
	}
}
