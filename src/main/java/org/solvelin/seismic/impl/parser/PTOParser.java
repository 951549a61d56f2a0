/*
 * Configures the shared parser base for .pto text files: one record per line, no header, a
 * metadata token matching lines that begin with H, and fields cut at fixed columns. getFileFields
 * splits a line from the right through extractFilefield, and both work on the shared fields list.
 * createDynObject stores the pieces by position in a DynObject, then builds a 2D point from the
 * Este and Norte pieces into GEOM. extractFilefield depends on the list that getFileFields
 * creates, so it works only after that reset.
 */
package org.solvelin.seismic.impl.parser;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.fmap.geom.Geometry.SUBTYPES;
import org.solvelin.fmap.geom.Geometry.TYPES;
import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.tools.dynobject.DynObject;

public class PTOParser extends AbstractParser {

	/**
	 * Pieces of the line being split, in left-to-right order; getFileFields sets a new list before
	 * each split.
	 */
	private List<String> fields;

	public static String NAME = "UKOOA-PTO";

	public static String DESCRIPTION = "Parser to the UKOOA-desconocido files";

	public PTOParser(SeismicManager manager) {
		super(manager);
		this.initialize();
	}

	private void initialize() {
		availableExtensions.add("pto");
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
		// line that begins with H.
		return "H[\\.0-9]*";
	}

	@Override
	public boolean hasMetadataFieldName() {
		return false;
	}

	public String getMetadataFieldNameSeparator() {
		return "  ";
	}

	@Override
	protected void initializeDefinitions() {
		// The order here is the position each piece takes in createDynObject, so fields[5] goes to
		// Este and fields[6] to Norte.
		this.addFieldDefinition("Identificador", 8);
		this.addFieldDefinition("num1", 8);
		this.addFieldDefinition("num2",8);
		this.addFieldDefinition("coordx", 8);
		this.addFieldDefinition("coordy", 8);
		this.addFieldDefinition("Este", 8);
		this.addFieldDefinition("Norte", 8);
		this.addFieldDefinition("Elevacion", 8);
		this.addFieldDefinition("GEOM", 66);
		super.initializeDefinitions();
	}

	@Override
	public String[] getOrderedFieldNames() {
		return new String[] {"proyecto","proyecto_id", "Estado", "Fecha", "Identificador", "num1", "num2", "coordx", "coordy", "Este", "Norte", "Elevacion", "GEOM"};
	}


	/**
	 * Cuts from the right, so each cut point applies to the text that the later cuts left behind.
	 * A 95-character line gives pieces 89..94, 79..88 and so on down to 0..9. On a 50-character
	 * line the cuts at 89, 79, 67 and 55 find nothing, and the first piece is 42..49.
	 */
	private String[] getFileFields(String features) {
		fields = new ArrayList<String>();
		String aux = features;

		aux = extractFilefield(89, aux);
		aux = extractFilefield(79, aux);
		aux = extractFilefield(67, aux);
		aux = extractFilefield(55, aux);
		aux = extractFilefield(42, aux);
		aux = extractFilefield(31, aux);
		aux = extractFilefield(25, aux);
		aux = extractFilefield(10, aux);
		aux = extractFilefield(0, aux);

		return fields.toArray(new String[fields.size()]);

	}


	/**
	 * Takes the text from index onward and keeps the text before it for the next cut. If the line
	 * ends at or before index, nothing changes. A blank piece is dropped, so the pieces that
	 * follow it move down one position.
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


	@Override
	protected DynObject createDynObject(String[] fields) {
		// Each piece is stored under the name of the field definition with the same index.
		DynObject dynObject = dynManager.createDynObject(this.getDataStruct());

		for (int j = 0; j < fields.length; j++) {
			FieldDefinition fdef = this.getFieldDefinitions().get(j);
			dynObject.setDynValue(fdef.getName(), fields[j]);
		}
		if (getFieldNames() != null && getFieldNames().size() > 3 && fields.length > 6) {
			// X is Este, fields[5], and Y is Norte, fields[6]. A non-numeric value throws
			// NumberFormatException out of this method. Only a failed geometry creation is logged,
			// and it leaves GEOM unset.
			Double coordX = Double.parseDouble(fields[5].trim());
			Double coordY = Double.parseDouble(fields[6].trim());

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
		return new PTOParser(this.getDriverManager());
	}
}
