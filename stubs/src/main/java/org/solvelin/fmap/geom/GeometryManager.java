// Stand-in for the GIS host's geometry library: creates 2D points, the only geometry this library asks for.
package org.solvelin.fmap.geom;

import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;

public class GeometryManager {

	public Geometry create(int type, int subtype) throws CreateGeometryException {
		if (type == Geometry.TYPES.POINT && subtype == Geometry.SUBTYPES.GEOM2D) {
			return new Point();
		}
		throw new CreateGeometryException("No geometry of type " + type + " and subtype " + subtype);
	}
}
