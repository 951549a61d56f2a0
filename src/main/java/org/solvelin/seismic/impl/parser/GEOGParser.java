/*
 * Reads UKOOA geog text files into DynObject rows, one per data line, each carrying a 2D point.
 * readDocument skips header lines, stops at a line starting with EOF and passes every other line
 * to getFileFields, which cuts it at fixed columns through extractFilefield. createDynObject
 * stores the values and builds the point from Este and Norte, read as degree:minute:second text.
 * getFileFields and extractFilefield share the fields list, which is reset for each line, and the
 * default projection is geographic WGS 84.
 */
package org.solvelin.seismic.impl.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.Geometry.SUBTYPES;
import org.solvelin.fmap.geom.Geometry.TYPES;
import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.tools.dynobject.DynObject;

public class GEOGParser extends AbstractParser {

    private List<String> fields ;
    public static String NAME = "UKOOA-GEOG";

    public static String DESCRIPTION = "Parser to the UKOOA-geog files";

    public GEOGParser(SeismicManager manager) {
        super(manager);
        initialize();
    }

    private void initialize() {
        availableExtensions.add("geog");
    }

    public String getName() {
        return NAME;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean hasStartEndDelimiters() {
        return false;
    }

    public String getStartDelimiter() {
        return "";
    }

    public String getEndDelimiter() {
        return "\n";
    }

    public boolean hasHeader() {
        return false;
    }

    public String getHeaderToken() {
        return "";
    }

    public boolean hasHeaderTokenRepited() {
        return false;
    }

    public String getFieldDelimiter() {
        return " ";
    }

    public boolean hasFieldName() {
        return false;
    }

    public String getFieldNameSeparator() {
        return "";
    }

    public boolean hasMetadata() {
        return true;
    }

    public String getMetadataToken() {
        return "H[\\.0-9]*";
    }

    public boolean hasMetadataFieldName() {
        return false;
    }

    public String getMetadataFieldNameSeparator() {
        return "  ";
    }

    /**
     * createDynObject pairs the j-th cut value with the j-th definition, so these must keep the
     * column order of getFileFields; GEOM is set separately.
     */
    protected void initializeDefinitions() {
        addFieldDefinition("linea",8);
        addFieldDefinition("estaca",8);
        addFieldDefinition("xxx",8);
        addFieldDefinition("Este",8);
        addFieldDefinition("Norte",8);
        addFieldDefinition("GEOM",66);
        super.initializeDefinitions();
    }

    public String[] getOrderedFieldNames() {
        return new String[] {"proyecto", "proyecto_id", "Estado", "Fecha",
                "linea", "estaca", "Este", "Norte", "GEOM"};
    }

    @Override
    protected void readDocument(File file, boolean onlyFirst) {
        // Declared outside the try so the error message can quote the line that failed.
        String line = "";
        List<DynObject> objects = new ArrayList<DynObject>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                if(line.startsWith("EOF")){
                    break;
                }
                if(!onlyFirst){
                    // Because [\.0-9]* may match nothing and (.*) matches anything, any line
                    // starting with H counts as a header: both "H0100 SURVEY" and "HELLO" are
                    // skipped.
                    if(hasMetadata() && line.matches("^" + getMetadataToken()+"(.*)$")){
                        continue;
                    }
                    // getFileFields always returns an array, so a blank line gives an empty one
                    // and still becomes a row holding only the project information.
                    String[] fields = getFileFields(line);
                    if(fields != null){
                        objects.add(createDynObject(fields));
                    }
                }else{
                    // With onlyFirst, headers are passed over and the first data line ends the
                    // loop, so setData receives an empty list.
                    if(hasMetadata() && line.matches("^" + getMetadataToken()+"(.*)$")){
                        continue;
                    }else{
                        break;
                    }
                }
                
            }
        } catch (Exception e) {
            // Any failure, including a bad coordinate, ends the whole read before setData, so no
            // rows are stored.
            throw new RuntimeException("Cannot read " + file + " at: " + line, e);
        }
        setData(objects);
    }

    /**
     * The line is cut from right to left: each call keeps the text before its index and takes the
     * rest as one value. Cutting at 40, 24, 16, 10 and 0 gives linea 0-9, estaca 10-15, xxx 16-23,
     * Este 24-39 and Norte from 40. A 30-character line skips the cut at 40, so only four values
     * come back and no point is built.
     */
    private String[] getFileFields(String features) {
        this.fields = new ArrayList<String>();
        String aux = features;
        // Norte
        aux = extractFilefield(40, aux);
        // Este
        aux = extractFilefield(24, aux);
        // xxx
        aux = extractFilefield(16, aux);
        // estaca
        aux = extractFilefield(10, aux);
        // linea
        aux = extractFilefield(0, aux);

        return this.fields.toArray(new String[this.fields.size()]);
    }

    /**
     * A value is kept only when it is not blank after trimming, and inserting at index 0 restores
     * left-to-right order. A blank column is dropped, so later values move down one place: with
     * xxx blank, Este lands at index 2 and is stored under xxx.
     */
    protected String extractFilefield(int index, String aux) {
        if(aux.length() > index){
            String fieldAux = aux.substring(index);
            aux = aux.substring(0, index);
            String f = fieldAux.trim();
            if (f != null && f.length() > 0) {
                fields.add(0, f);
            }
        }
        return aux;
    }

    protected DynObject createDynObject(String[] fields) {
        // Create a new DynObject
        DynObject dynObject = this.dynManager
                .createDynObject(this.getDataStruct());

        for (int j = 0; j < fields.length; j++) {
            FieldDefinition fdef = this.getFieldDefinitions().get(j);
            dynObject.setDynValue(fdef.getName(), fields[j]);
        }

        // Set Geometric point at GEOM field of dynObject
        if (this.getFieldNames() != null && this.getFieldNames().size() > 2 && fields.length > 4) {
            // Indices 3 and 4 are Este and Norte, after linea, estaca and xxx. Any exception here
            // ends the whole read in readDocument with an error to the caller.
            Double coordX = degreesToDouble(fields[3].trim());
            Double coordY = degreesToDouble(fields[4].trim());

            try {
                // If the geometry cannot be created, the error is printed and the row is kept
                // without GEOM.
                Point point = (Point) this.geomanager.create(
                        TYPES.POINT, SUBTYPES.GEOM2D);
                point.setX(coordX);
                point.setY(coordY);
                dynObject.setDynValue("GEOM", point);
            } catch (CreateGeometryException e) {
                e.printStackTrace();
            }
        }

    // create Info about Project
    this.createDynObjectProjectInfo(dynObject);

    return dynObject;
    }

    /**
     * Accepts an optional minus, degrees, two-digit minutes and seconds, and up to five fraction
     * digits; anything else throws IllegalArgumentException. For "-12:30:36" the parts are -12,
     * 0.5 and 0.01, giving -12.51.
     */
    private Double degreesToDouble(String degree) {
        if(!degree.trim().matches("(-)?[0-9]*:[0-6][0-9]:[0-6][0-9](.[0-9]{1,5})?")){
            throw new IllegalArgumentException();
        }
        String[] strArray = degree.split("[:]");
        // The sign test below reads the text because "-0:30:00" parses to -0.0, which is not below
        // zero; the text check still yields -0.5.
        Double hours = Double.parseDouble(strArray[0]);
        Double minutes = Double.parseDouble(strArray[1]) / 60;
        Double seconds = Double.parseDouble(strArray[2]) / 3600;
        // minutes and seconds take the sign of the degrees
        if (strArray[0].trim().startsWith("-")) {
            return (hours - minutes - seconds);
        }
        return (hours + minutes + seconds);

    }

    @Override
    protected IProjection getDefaultProjection() {
        return CRSFactory.getCRS("EPSG:4326");
    }

    public Parser clone() {
        return new GEOGParser(this.getDriverManager());
    }

}
