/*
 * Keeps a name-keyed registry of parser prototypes and opens the "Seismic" feature store.
 * createParser hands out a reset clone rather than the registered instance, so the parsing state
 * of one caller never touches the prototype. Store parameters are created once and reused; opening
 * the store returns null after printing any failure.
 */
package org.solvelin.seismic.impl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataManager;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.exception.InitializeException;
import org.solvelin.fmap.dal.exception.ProviderNotRegisteredException;
import org.solvelin.fmap.dal.exception.ValidateDataParametersException;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.service.Service;
import org.solvelin.tools.service.ServiceException;

public class DefaultSeismicManager implements SeismicManager{

	private Map<String,Parser> parsers= new HashMap<String, Parser>();
	private DataManager dataManager=DALLocator.getDataManager();
	private DataStoreParameters driverStoreParameters;

	public Service getService(DynObject parameters) throws ServiceException {
		return null;
	}

	public Parser createParser(String name) {
		// The prototype is cloned and reset, so each caller gets its own parser state. An unknown
		// name gets null from the map, and calling clone on it throws a NullPointerException.
		Parser parser = parsers.get(name).clone();
		parser.initializeParser();
		return parser;
	}

	public void registerParser(Parser parser) {
		// A parser with the same name as an existing one replaces it.
		parsers.put(parser.getName(),parser);
	}

	public List<DynObject> createFileParser(File file, Parser parser) {
		return parser.parseFile(file);
	}

	public Set<String> getRegisteredParsers(){
		// The returned set is a live view of the map's keys.
		return parsers.keySet();
	}

	public FeatureStore getFeatureStore(){
		try {
			return (FeatureStore)dataManager.openStore("Seismic", getDriverStoreParameters());
		} catch (ValidateDataParametersException e) {
			e.printStackTrace();
		} catch (InitializeException e) {
			e.printStackTrace();
		} catch (ProviderNotRegisteredException e) {
			e.printStackTrace();
		}
		return null;
	}

	public DataStoreParameters getDriverStoreParameters(){
		// Created once and cached. If creation fails the field stays null, so the next call tries
		// again, and getFeatureStore then passes null to openStore.
		if(driverStoreParameters==null){
			try {
				driverStoreParameters = dataManager.createStoreParameters("Seismic");
			} catch (InitializeException e) {
				e.printStackTrace();
			} catch (ProviderNotRegisteredException e) {
				e.printStackTrace();
			}
		}
		return driverStoreParameters;
	}
}
