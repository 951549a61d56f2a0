// Stand-in for the GIS host's data access library: the parameters a store is opened with.
package org.solvelin.fmap.dal;

public interface DataStoreParameters {
}
