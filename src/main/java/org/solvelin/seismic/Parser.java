package org.solvelin.seismic;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.cresques.cts.IProjection;
import org.solvelin.tools.dynobject.DynObject;

/**
 * A reader of one seismic navigation file format. The manager keeps one registered instance of
 * each parser as a prototype and hands out cleared clones of it.
 */
public interface Parser {

	public Parser clone();

	/**
	 * Clears the cached parse state of a cloned parser.
	 */
	public void initializeParser();

	public String getName();

	/**
	 * Reads the file into one row per data line or record.
	 */
	public List<DynObject> parseFile(File file);

	public boolean isFileSupported(File file);

	public Map<String, String> getMetadataInfo(File file);

	public IProjection getProjection();

	public boolean hasMetadata();

	/**
	 * Regular expression that a header line starts with.
	 */
	public String getMetadataToken();

	public boolean hasMetadataFieldName();

	public String getMetadataFieldNameSeparator();

	public void setProjectId(String projectId);

	public void setProjectName(String projectName);

	public void setProjectYear(String projectYear);

	public void setEstado(String estado);
}
