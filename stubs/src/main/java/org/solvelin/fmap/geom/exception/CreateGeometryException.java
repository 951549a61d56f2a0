// Stand-in for the GIS host's geometry library.
package org.solvelin.fmap.geom.exception;

public class CreateGeometryException extends Exception {

	public CreateGeometryException(String message) {
		super(message);
	}
}
