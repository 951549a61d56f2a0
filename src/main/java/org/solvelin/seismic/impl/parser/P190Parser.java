/*
 * Reads P1/90 positioning files. extractFeatures sends every read through readDocument, which
 * turns each data record into a DynObject with a 2D point, while readMetadata separately gathers
 * header lines into the metadata map and may replace the projection. A full read stops at a line
 * starting with EOF, skips lines starting with H or R, and cuts each other non-blank line at fixed
 * columns in getRegisterFields; createDynObject names the values by position and builds the point
 * from the map grid easting and northing. getRegisterFields shares the fields list and lastId
 * across calls, so calls must not overlap.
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
import java.util.Map;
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
import org.solvelin.tools.dynobject.DynStruct;

public class P190Parser extends AbstractParser {

    public static String NAME = "P1-90";

    public static String DESCRIPTION = "Parser to the P1-90 Format files";

    private List<String> fields ;

    /**
     * Line name of the most recent record cut by getRegisterFields; it stays null until the first
     * record, and readDocument does not reset it between files.
     */
    private String lastId = null;

    public P190Parser(SeismicManager manager) {
        super(manager);
        initialize();
    }

    private void initialize() {
        availableExtensions.add("p190");
    }

    /**
     * createDynObject names the j-th cut value after the j-th definition, so the thirteen entries
     * before GEOM must match the order getRegisterFields produces; indices 8 and 9 feed the point.
     */
    protected void initializeDefinitions() {
        addFieldDefinition("Record ID",8);
        addFieldDefinition("Line name",8);
        addFieldDefinition("Vessel ID",8);
        addFieldDefinition("Source ID",8);
        addFieldDefinition("Tailbuoy",8);
        addFieldDefinition("Point number",8);
        addFieldDefinition("Latitude",8);
        addFieldDefinition("Longitude",8);
        addFieldDefinition("Map grid Easting",7);
        addFieldDefinition("Map grid Northing",7);
        addFieldDefinition("Water depth",7);
        addFieldDefinition("Julian day",4);
        addFieldDefinition("Time",8);
        addFieldDefinition("GEOM",66);
        super.initializeDefinitions();
    }

    public String[] getOrderedFieldNames() {
        return new String[] {"proyecto", "proyecto_id", "Estado", "Fecha",
                "Record ID", "Line name", "Vessel ID", "Source ID", "Tailbuoy","Point number",
                "Latitude", "Longitude", "Map grid Easting", "Map grid Northing",
                "Water depth", "Julian day", "Time", "GEOM"};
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
        return true;
    }

    public String getMetadataFieldNameSeparator() {
        return "   ";
    }

    /**
     * Every extraction, first-only or full, goes straight to readDocument.
     */
    @Override
    protected void extractFeatures(File file, boolean onlyFirst) {
        this.readDocument(file, onlyFirst);
    }

    protected void readDocument(File file, boolean onlyFirst) {
        String text = "";
        String line = "";
        boolean firstLine = true;

        List<DynObject> objects = new ArrayList<DynObject>();

        this.getDataStruct();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

            while ((line = reader.readLine()) != null) {
                // With onlyFirst, only the leading header block is walked: each line starting with
                // H is appended to text, joined by newlines, and the first other line ends the
                // loop, so no records are read and setData receives an empty list.
                if(onlyFirst){
                    if (this.hasMetadata() && line.matches("^" + this.getMetadataToken() + "(.*)$")) {
                        if (firstLine) {
                            text = line;
                            firstLine = false;
                        }else{
                            text = text + '\n' + line;
                        }
                    }
                    else{
                        break;
                    }
                    continue;
                }
                else if(line.startsWith("EOF")){
                    break;
                }
                else if(!line.startsWith("H")){
                    if(line.startsWith("R")) {
                     continue;
                    }
                    String[] fields = getRegisterFields(line);
                    if(fields != null){
                        objects.add(this.createDynObject(fields));
                    }
                }
            }
        } catch (Exception e) {
            // A record shorter than 79 characters, or one with a bad coordinate, throws here, and
            // the whole read fails without storing the rows gathered so far.
            throw new RuntimeException("Cannot read " + file + " at: " + line, e);
        }
        this.setData(objects);
    }

    protected Map<String, Object> getFirstFeature() {
        return null;
    }

    protected DynObject createDynObject(String[] fields) {
        // Create a new DynObject
        DynObject dynObject = this.dynManager
                .createDynObject(this.getDataStruct());

        for (int j = 0; j < fields.length; j++) {
            FieldDefinition fdef = this.getFieldDefinitions().get(j);
            dynObject.setDynValue(fdef.getName(), fields[j].trim());
        }

        // Set Geometric point at GEOM field of dynObject
        if (this.getFieldNames() != null && this.getFieldNames().size() > 3) {
            Double coordX = Double.parseDouble(fields[8].trim());
            Double coordY = Double.parseDouble(fields[9].trim());

            try {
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

    private String[] getLineFields(String features) {
        if(features.trim().length() < 20){
            return null;
        }
        this.fields = new ArrayList<String>();
        if(this.lastId != null){
            // Point number
            this.fields.add(0, features.substring(22,26).trim());
            // Tailbuoy
            this.fields.add(0, features.substring(13,22).trim());
            // Source ID
            this.fields.add(0, features.substring(4,13).trim());
            // Vessel ID
            this.fields.add(0, features.substring(0,4).trim());
            // line Id
            this.fields.add(0, this.lastId.trim());
            // Name
            this.fields.add(0, "R");

        }

        return this.fields.toArray(new String[this.fields.size()]);
    }

    /**
     * Columns are zero-based with exclusive ends: record type 0, line name 1-12, vessel 14-16,
     * source 17, tailbuoy 18, point number 19-24, latitude 25-34, longitude 35-45, easting 46-54,
     * northing 55-63, depth 64-69, Julian day 70-72, time 73-78. A blank line gives null; another
     * line shorter than 79 characters throws, and the read stops. Prepending each value leaves the
     * array in definition order.
     */
    private String[] getRegisterFields(String features) {
        if(features.trim().length() == 0){
            return null;
        }
        this.fields = new ArrayList<String>();
        // time
        this.fields.add(0, features.substring(73,79).trim());
        // jday
        this.fields.add(0, features.substring(70,73).trim());
        // depth
        this.fields.add(0, features.substring(64,70).trim());
        // map grid Northing
        this.fields.add(0, features.substring(55,64).trim());
        // map grid Easting
        this.fields.add(0, features.substring(46,55).trim());
        // longitude
        this.fields.add(0, getGeographicField(features.substring(35,46)));
        // latitude
        this.fields.add(0, getGeographicField(features.substring(25,35)));
        // point number
        this.fields.add(0, features.substring(19,25).trim());
        // Tailbuoy
        this.fields.add(0, features.substring(18,19).trim());
        // Source ID
        this.fields.add(0, features.substring(17,18).trim());
        // Vessel ID
        this.fields.add(0, features.substring(14,17).trim());
        // line Id
        this.lastId = features.substring(1,13).trim();
        // The line name is kept in lastId as well as in the row, so it outlives this record.
        this.fields.add(0, this.lastId);
        // Name
        this.fields.add(0, features.substring(0,1).trim());

        return this.fields.toArray(new String[this.fields.size()]);
    }

    /**
     * Rebuilds the metadata map on each call. Lines over 32 characters give a key from the first
     * 32 columns, with the leading header code removed, and a value from column 32 onward. A repeated key
     * keeps the last value. Each line that carries projection data replaces the projection.
     */
    public void readMetadata(File file) {

        BufferedReader br = null;
        String line = "";
        if (this.hasMetadata() == false)
            return;

        // extracts file extension
        int dot = file.getName().lastIndexOf(".");
        String extension = file.getName().substring(dot + 1);
        try {
            br = new BufferedReader(new FileReader(file.getAbsolutePath()));

            // The map is replaced before reading, so a failed read leaves only the lines parsed up
            // to the error.
            this.metadata = new HashMap<String, String>();

            while ((line = br.readLine()) != null) {

                // Lines starting with H. or H26 are left out of both the map and the projection
                // test.
                if (line.startsWith("H.") || line.startsWith("H26"))
                    continue;

                // check if current line is a matadata field
                Pattern delimiter = Pattern
                        .compile("^" + this.getMetadataToken() + "(.*)$");

                List<String> tagValues = new ArrayList<String>();
                Matcher matcher = delimiter.matcher(line);
                while (matcher.find()) {
                    tagValues.add(matcher.group(1));
                }
                if (tagValues.size() > 0) {
                    // Lines of 32 characters or fewer are ignored. For "H0100SURVEY AREA" padded
                    // to 32 columns and followed by "NORTH SEA", the first 32 columns lose "H0100"
                    // and trim to the key "SURVEY AREA", and the value is "NORTH SEA".
                    if (line.length() > this.getMetadataColumn(extension)) {
                        String key = line.substring(0,this.getMetadataColumn(extension)).replaceFirst(this.getMetadataToken(), "").trim();
                        String value = line.substring(this.getMetadataColumn(extension)).trim();
                        this.metadata.put(key, value);
                        // If this metadata line contains projection data
                        // change default projections
                        if (this.hasProjectionData(line.substring(0,this.getMetadataColumn(extension)))) {
                            this.setProjection(this.getProjectionData(value));
                        }
                    }
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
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
     * The extension is ignored, so every file splits key and value at column 32.
     */
    private int getMetadataColumn(String extension) {
        return 32;
    }

    /**
     * The rows are built on the given struct; the field names are ignored. The data is re-read
     * through getFeatures and returned.
     */
    @Override
    public List<DynObject> updateDataContent(DynStruct struct,
            List<String> fieldNames) {
        this.setDataStruct(struct);
        this.getFeatures();
        return this.getData();

    }

    /**
     * The text after the last dot is lower-cased before the lookup, so "survey.P190" is accepted;
     * a name with no dot is compared whole, so a file named just "p190" is accepted too.
     */
    public boolean isFileSupported(File file) {
        //extracts file extension
        int dot = file.getName().lastIndexOf(".");
        String extension = file.getName().substring(dot + 1);
        return availableExtensions.contains(extension.toLowerCase());
    }

    /**
     * The copy comes from the constructor on the same manager, so its lastId and fields list start
     * unset.
     */
    public Parser clone() {
        return new P190Parser(this.getDriverManager());
    }

}
