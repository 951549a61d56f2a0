// Stand-in for the GIS host's projection library: a projection, known by its code such as "EPSG:4326".
package org.cresques.cts;

public interface IProjection {

	public String getCode();
}
