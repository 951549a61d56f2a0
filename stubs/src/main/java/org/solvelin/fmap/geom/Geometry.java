// Stand-in for the GIS host's geometry library.
package org.solvelin.fmap.geom;

public interface Geometry {

	public interface TYPES {
		public static final int POINT = 1;
	}

	public interface SUBTYPES {
		public static final int GEOM2D = 0;
	}
}
