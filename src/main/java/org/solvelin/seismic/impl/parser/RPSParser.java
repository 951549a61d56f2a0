package org.solvelin.seismic.impl.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solvelin.fmap.geom.Geometry.SUBTYPES;
import org.solvelin.fmap.geom.Geometry.TYPES;
import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.tools.dynobject.DynObject;

/**
 * Fixed-column parser for "rps" and "sps" files. Lines starting with H are metadata, and data runs
 * until end of file or a line starting with "EOF".
 */
public class RPSParser extends AbstractParser {

	public static String NAME = "RPS-SPS";

	public static String DESCRIPTION = "Parser to the RPS/SPS files";

	private List<String> fields;

	public RPSParser(SeismicManager manager) {
		super(manager);
		initialize();
	}

	private void initialize() {
		availableExtensions.add("rps");
		availableExtensions.add("sps");
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public boolean hasStartEndDelimiters() {
		return false;
	}

	@Override
	public String getStartDelimiter() {
		return "";
	}

	@Override
	public String getEndDelimiter() {
		return "\n";
	}

	@Override
	public boolean hasHeader() {
		return false;
	}

	@Override
	public String getHeaderToken() {
		return "";
	}

	@Override
	public boolean hasHeaderTokenRepited() {
		return false;
	}


	@Override
	public String getFieldDelimiter() {
		return " ";
	}

	@Override
	public boolean hasFieldName() {
		return false;
	}

	@Override
	public String getFieldNameSeparator() {
		return "";
	}

	@Override
	public boolean hasMetadata() {
		return true;
	}

	@Override
	public String getMetadataToken() {
		return "H[\\.0-9]*";
	}

	@Override
	public boolean hasMetadataFieldName() {
		return true;
	}

	public String getMetadataFieldNameSeparator() {
		return "  ";
	}

	@Override
	protected void initializeDefinitions() {
		this.addFieldDefinition("Identification", 8);
		this.addFieldDefinition("Line name", 8);
		this.addFieldDefinition("Point number", 8);
		this.addFieldDefinition("Point index", 4);
		this.addFieldDefinition("Point code", 8);
		this.addFieldDefinition("Static correction", 8);
		this.addFieldDefinition("Point depth", 8);
		this.addFieldDefinition("Seismic datum", 8);
		this.addFieldDefinition("Uphole time", 8);
		this.addFieldDefinition("Water depth", 8);
		this.addFieldDefinition("Map grid easting", 8);
		this.addFieldDefinition("Map grid northing", 8);
		this.addFieldDefinition("Surface elevation", 8);
		this.addFieldDefinition("Day of year", 4);
		this.addFieldDefinition("Time", 8);
		this.addFieldDefinition("GEOM", 66);
		super.initializeDefinitions();
	}

	@Override
	public String[] getOrderedFieldNames() {
		return new String[] { "proyecto", "proyecto_id", "Estado", "Fecha", "Identification",
				"Line name", "Point number", "Point index", "Point code", "Static correction",
				"Point depth", "Seismic datum", "Uphole time", "Water depth", "Map grid easting",
				"Map grid northing", "Surface elevation", "Day of year", "Time", "GEOM" };
	}

	/**
	 * Cuts at 74, 71, 65, 55, 46, 42, 40, 36, 32, 28, 26, 25, 17, 1 and 0, giving up to 15 pieces
	 * for the 15 definitions before GEOM. For example, positions 11 and 12 are columns [55,65) and
	 * [65,71). A line that ends before a cut gives fewer pieces.
	 */
	private String[] getFileFields(String features) {
		fields = new ArrayList<String>();
		String aux = features;

		aux = extractFilefield(74, aux);
		aux = extractFilefield(71, aux);
		aux = extractFilefield(65, aux);
		aux = extractFilefield(55, aux);
		aux = extractFilefield(46, aux);
		aux = extractFilefield(42, aux);
		aux = extractFilefield(40, aux);
		aux = extractFilefield(36, aux);
		aux = extractFilefield(32, aux);
		aux = extractFilefield(28, aux);
		aux = extractFilefield(26, aux);
		aux = extractFilefield(25, aux);
		aux = extractFilefield(17, aux);
		aux = extractFilefield(1, aux);
		aux = extractFilefield(0, aux);

		return fields.toArray(new String[fields.size()]);

	}

	/**
	 * Pieces are not trimmed, and the right part is never empty, so every cut the line reaches
	 * gives a value. Positions therefore stay fixed, but values keep their padding spaces.
	 */
	protected String extractFilefield(int index, String aux) {

		if (aux.length() > index) {
			String fieldAux = aux.substring(index);
			aux = aux.substring(0, index);
			if (fieldAux.length() > 0)
				fields.add(0, fieldAux);
		}
		return aux;
	}

	/**
	 * Metadata lines are skipped. With onlyFirst, reading stops at the first data line and data is
	 * set to an empty list. Any exception ends the read with an error to the caller, and no rows
	 * are stored.
	 */
	@Override
	protected void readDocument(File file, boolean onlyFirst) {
		String line = "";
		List<DynObject> objects = new ArrayList<DynObject>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			while ((line = reader.readLine()) != null && !line.startsWith("EOF")) {
				String[] fields; // Campos procesados
				if (!onlyFirst) {

					if (hasMetadata() && line.matches("^" + getMetadataToken() + "(.*)$")) {
						continue;
					}

					fields = this.getFileFields(line);
					if (fields != null) {
						objects.add(createDynObject(fields));
					}

				} else {
					// Solo lee la primera linea
					if (hasMetadata() && line.matches("^" + getMetadataToken() + "(.*)$"))
						continue;
					else
						break;
				}

			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + file + " at: " + line, e);
		}
		this.setData(objects);
	}

	/**
	 * Lee los metadatos del fichero
	 * 
	 * @param file
	 */
	@Override
	public void readMetadata(File file) {
		// Only H26 lines are skipped; blank lines never match the anchored token. A matching line
		// no longer than 32 characters is skipped.
		BufferedReader br = null;
		String line = "";
		if (hasMetadata() == false)
			return;

		try {
			br = new BufferedReader(new FileReader(file.getAbsolutePath()));
			this.metadata = new HashMap<String, String>();
			while ((line = br.readLine()) != null) {

				if (line.startsWith("H26")) {
					// Las lineas H26 se ignoran
				} else {
					Pattern delimiter = Pattern.compile("^" + getMetadataToken() + "(.*)$");
					List<String> tagValues = new ArrayList<String>();
					Matcher matcher = delimiter.matcher(line);
					while (matcher.find()) {
						tagValues.add(matcher.group(1));
					}
					if (tagValues.size() > 0 && line.length() > 32) {
						// Only the leading code is removed from the key. A repeated key keeps the
						// last value, and the last line with projection data sets defaultProjection.
						String key = line.substring(0, 32).replaceFirst(getMetadataToken(), "").trim();
						String value = line.substring(32).trim();
						metadata.put(key, value);
						if (hasProjectionData(line.substring(0, 32))) {
							this.defaultProjection = getProjectionData(value);
						}
					}

				}

			}

		} catch (FileNotFoundException e) {
			// no se ha encontrado el fichero
			e.printStackTrace();
		} catch (IOException e) {
			// error leyendo el fichero
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * X is the map grid easting, fields[10], and Y the northing, fields[11]: a line that ends
	 * before column 56 has no fields[11] and gets no GEOM. X and Y are trimmed here because pieces
	 * keep their padding. Non-numeric values throw NumberFormatException, which ends reading in
	 * readDocument.
	 */
	@Override
	protected DynObject createDynObject(String[] fields) {
		DynObject dynObject = dynManager.createDynObject(this.getDataStruct());

		for (int j = 0; j < fields.length; j++) {
			FieldDefinition fdef = this.getFieldDefinitions().get(j);
			dynObject.setDynValue(fdef.getName(), fields[j]);
		}
		if (getFieldNames() != null && getFieldNames().size() > 11 && fields.length > 11) {
			Double coordX = Double.parseDouble(fields[10].trim());
			Double coordY = Double.parseDouble(fields[11].trim());

			try {
				// Punto 2D
				Point point = (Point) geomanager.create(TYPES.POINT, SUBTYPES.GEOM2D);
				point.setX(coordX);
				point.setY(coordY);

				dynObject.setDynValue("GEOM", point);
			} catch (CreateGeometryException e) {
				e.printStackTrace();
			}
		}

		this.createDynObjectProjectInfo(dynObject);
		return dynObject;
	}

	/**
	 * Builds a new parser from the same manager, so no parsed fields or metadata carry over.
	 */
	@Override
	public Parser clone() {
		return new RPSParser(this.getDriverManager());
	}
}
