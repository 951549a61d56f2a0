// Stand-in for the GIS host's data access library.
package org.solvelin.fmap.dal.feature;

public interface EditableFeatureType {
}
