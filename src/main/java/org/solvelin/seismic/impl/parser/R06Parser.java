/*
 * Parses .r06 fixed-column text files. readDocument skips lines that begin with H and splits every
 * other line at fixed columns through getFileFields and extractFilefield. Each result becomes a
 * DynObject whose GEOM is a 2D point built from the Este and Norte pieces. readMetadata reads the
 * H lines separately, splits each one at column 32 into a key and a value, and takes the default
 * projection from them. readDocument stops at end of file or at a line starting with EOF, and
 * stores rows only when the whole read succeeds.
 */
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

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.geom.Geometry.SUBTYPES;
import org.solvelin.fmap.geom.Geometry.TYPES;
import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.tools.dynobject.DynObject;

public class R06Parser extends AbstractParser {

	/**
	 * Pieces of the line being split, in left-to-right order; getFileFields sets a new list before
	 * each split, and extractFilefield depends on it.
	 */
	private List<String> fields;

	public static String NAME = "UKOOA-R06";

	public static String DESCRIPTION = "Parser to the UKOOA-desconocido files";

	public R06Parser(SeismicManager manager) {
		super(manager);
		this.initialize();
	}

	private void initialize() {
		availableExtensions.add("r06");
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
		// The character class may match nothing, so when anchored at the start this matches any
		// line beginning with H.
		return "H[\\.0-9]*";
	}

	@Override
	public boolean hasMetadataFieldName() {
		return true;
	}

	public String getMetadataFieldNameSeparator() {
		return "  ";
	}

	/**
	 * Returns 32 whatever the extension: the key comes from the text before this column and the
	 * value from the text after it.
	 */
	private int getMetadataColumn(String extension) {
		return 32;
	}

	@Override
	protected void initializeDefinitions() {
		// The order sets the position each piece takes in createDynObject: fields[2] is Este and
		// fields[3] is Norte.
		this.addFieldDefinition("Identificador", 8);
		this.addFieldDefinition("Numero punto", 8);
		this.addFieldDefinition("Este",8);
		this.addFieldDefinition("Norte", 8);
		this.addFieldDefinition("Elevacion", 8);
		this.addFieldDefinition("GEOM", 66);
		super.initializeDefinitions();
	}

	@Override
	public String[] getOrderedFieldNames() {
		return new String[] {"proyecto","proyecto_id", "Estado", "Fecha", "Identificador", "Numero punto", "Este", "Norte", "Elevacion", "GEOM"};
	}


	/**
	 * Cuts from the right: a full line gives pieces 0..7, 8..27, 28..54, 55..65, 66..70 and 71 to
	 * the end. A 60-character line finds nothing at 71 or 66, so it gives four pieces, the last
	 * being 55..59.
	 */
	private String[] getFileFields(String features) {
		fields = new ArrayList<String>();
		String aux = features;


		aux = extractFilefield(71, aux);
		aux = extractFilefield(66, aux);
		aux = extractFilefield(55, aux);
		aux = extractFilefield(28, aux);
		aux = extractFilefield(8, aux);
		aux = extractFilefield(0, aux);


		return fields.toArray(new String[fields.size()]);

	}


	/**
	 * Takes the text from index onward and keeps the text before it for the next cut. The trimmed
	 * piece goes at the front of fields. A blank piece is dropped, so the pieces after it move
	 * down one position.
	 */
	protected String extractFilefield(int index, String aux) {

		if (aux.length() > index) {
			String fieldAux = aux.substring(index);
			aux = aux.substring(0, index);
			String f = fieldAux.trim();
			if (f != null && f.length() > 0)
				fields.add(0, f);
		}
		return aux;
	}



	/**
	 * Lines matching the metadata token are skipped. With onlyFirst, no object is built: reading
	 * stops at the first non-metadata line and data is set to an empty list. Any exception ends
	 * the read with an error to the caller, and no rows are stored.
	 */
	@Override
	protected void readDocument(File file, boolean onlyFirst) {
		// Declared outside the try so that the error message can name the line being read.
		String line = "";
		List<DynObject> objects = new ArrayList<DynObject>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			// A line starting with EOF ends the read as if the file had ended.
			while ((line = reader.readLine()) != null && !line.startsWith("EOF")) {
				String[] fields;		// Campos procesados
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
	 * @param file
	 */
	@Override
	public void readMetadata(File file) {
		BufferedReader br = null;
		String line = "";
		if (hasMetadata() == false)
			return;
		// With no dot, lastIndexOf gives -1 and the extension is the whole name.
		int dot = file.getName().lastIndexOf(".");
		String extension = file.getName().substring(dot + 1);

		try {
			br = new BufferedReader(new FileReader(file.getAbsolutePath()));
			// Set anew once the file opens, so earlier metadata is dropped. If opening fails, the
			// previous map stays.
			this.metadata = new HashMap<String, String>();
			while ((line = br.readLine()) != null) {

				if (StringUtils.isBlank(line) || line.startsWith("H.") || line.startsWith("H26")) {
					// Lineas vacias, H. y H26: se ignoran
				} else {

					// Because the pattern is anchored, it matches at most once, on a line
					// beginning with H, so tagValues holds zero or one entry.
					Pattern delimiter = Pattern.compile("^" + getMetadataToken() + "(.*)$");
					List<String> tagValues = new ArrayList<String>();
					Matcher matcher = delimiter.matcher(line);
					while (matcher.find()) {
						tagValues.add(matcher.group(1));
					}
					// Take a line made of "H0102Line prefix" padded to 32 characters and then
					// "L12". The key is "Line prefix" and the value is "L12". A line of 32
					// characters or fewer is skipped.
					if (tagValues.size() > 0 && line.length() > this.getMetadataColumn(extension)) {
						// Only the leading code is removed from the key. A repeated key keeps the
						// last value.
						String key = line.substring(0, this.getMetadataColumn(extension)).replaceFirst(getMetadataToken(), "").trim();
						String value = line.substring(this.getMetadataColumn(extension)).trim();
						metadata.put(key, value);
						// The test sees the first 32 characters, code included, and each matching
						// line replaces defaultProjection, so the last one wins.
						if (hasProjectionData(line.substring(0, this.getMetadataColumn(extension)))) {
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
			// br is null only when opening the file failed. Read errors are only printed, so
			// metadata keeps what was read before them.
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
	 * X comes from fields[2] and Y from fields[3], and the length check keeps both indexes in
	 * range. A non-numeric value throws NumberFormatException, which ends readDocument with an
	 * error to the caller.
	 */
	@Override
	protected DynObject createDynObject(String[] fields) {
		// Each piece is stored under the field definition with the same index.
		DynObject dynObject = dynManager.createDynObject(this.getDataStruct());

		for (int j = 0; j < fields.length; j++) {
			FieldDefinition fdef = this.getFieldDefinitions().get(j);
			dynObject.setDynValue(fdef.getName(), fields[j]);
		}
		if (getFieldNames() != null && getFieldNames().size() > 3 && (fields.length > 3)) {
			Double coordX = Double.parseDouble(fields[2].trim());
			Double coordY = Double.parseDouble(fields[3].trim());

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

	@Override
	public Parser clone() {
		// Builds a fresh parser on the same driver manager; none of this instance's parsed state
		// is carried over.
		return new R06Parser(this.getDriverManager());
	}
}
