// Stand-in for the GIS host's projection library: a projection here only carries its code.
package org.solvelin.fmap.crs;

import org.cresques.cts.IProjection;

public class CRSFactory {

	public static IProjection getCRS(String code) {
		return () -> code;
	}
}
