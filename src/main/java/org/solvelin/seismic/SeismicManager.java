/*
 * Parsers are registered by name as prototypes, createParser returns a fresh copy of one, and
 * createFileParser reads a file into rows with the parser it is given.
 */
package org.solvelin.seismic;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.tools.dynobject.DynObject;

/**
 * Keeps the registered parsers and opens the seismic feature store.
 */
public interface SeismicManager {

	public void registerParser(Parser parser);

	/**
	 * The default manager throws NullPointerException for a name that was never registered, rather
	 * than returning null.
	 */
	public Parser createParser(String name);

	public List<DynObject> createFileParser(File file, Parser parser);

	public Set<String> getRegisteredParsers();

	public FeatureStore getFeatureStore();

	public DataStoreParameters getDriverStoreParameters();
}
