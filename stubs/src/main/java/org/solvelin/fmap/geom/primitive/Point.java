// Stand-in for the GIS host's geometry library: a 2D point.
package org.solvelin.fmap.geom.primitive;

import org.solvelin.fmap.geom.Geometry;

public class Point implements Geometry {

	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
