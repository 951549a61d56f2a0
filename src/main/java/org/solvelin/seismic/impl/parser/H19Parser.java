/*
 * Reads UKOOA h19 text files into DynObject rows, one per data line, each with a 2D point.
 * readDocument skips header lines, stops at a line starting with EOF and passes other lines to
 * getFileFields, which cuts seven fixed columns through extractFilefield. createDynObject stores
 * the values by position and builds the point from Este and Norte as plain decimal numbers.
 * getFileFields and extractFilefield share the fields list, which is reset for each line.
 */
package org.solvelin.seismic.impl.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

public class H19Parser extends AbstractParser {

    public static String NAME = "UKOOA-H19";

    public static String DESCRIPTION = "Parser to the UKOOA-h19 files";

    private List<String> fields ;

    public H19Parser(SeismicManager manager) {
        super(manager);
        initialize();
    }

    private void initialize() {
        availableExtensions.add("h19");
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
     * The first seven definitions must follow the column order of getFileFields, because
     * createDynObject names each value by its index here.
     */
    protected void initializeDefinitions() {
        addFieldDefinition("linea",8);
        addFieldDefinition("estaca",8);
        addFieldDefinition("latitud",8);
        addFieldDefinition("longitud",8);
        addFieldDefinition("Este",7);
        addFieldDefinition("Norte",7);
        addFieldDefinition("Elevacion",8);

        addFieldDefinition("GEOM",66);
        super.initializeDefinitions();
    }

    public String[] getOrderedFieldNames() {
        return new String[] {"proyecto", "proyecto_id", "Estado", "Fecha",
                "linea", "estaca", "latitud", "longitud", "Este", "Norte", "Elevacion", "GEOM"};
    }

    @Override
    protected void readDocument(File file, boolean onlyFirst) {
        String line = "";
        List<DynObject> objects = new ArrayList<DynObject>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                if(line.startsWith("EOF")){
                    break;
                }
                if(!onlyFirst){
                    // Any line starting with H matches, since the code after H may be empty and
                    // the rest is unrestricted.
                    if(hasMetadata() && line.matches("^" + getMetadataToken()+"(.*)$")){
                        continue;
                    }
                    String[] fields = getFileFields(line);
                    if(fields != null){
                        objects.add(createDynObject(fields));
                    }
                }else{
                    // With onlyFirst, only the leading header lines are passed over; the first
                    // data line ends the loop, so setData receives an empty list.
                    if(hasMetadata() && line.matches("^" + getMetadataToken()+"(.*)$")){
                        continue;
                    }else{
                        break;
                    }
                }
                
            }
        } catch (Exception e) {
            // Rows gathered before the failure are not stored, since setData is skipped.
            throw new RuntimeException("Cannot read " + file + " at: " + line, e);
        }
        setData(objects);
    }

    /**
     * Cuts right to left at 68, 55, 44, 32, 18, 10 and 0, giving linea 0-9, estaca 10-17, latitud
     * 18-31, longitud 32-43, Este 44-54, Norte 55-67 and Elevacion from 68. A cut is skipped when
     * the remaining text does not reach its index: a 50-character line yields five values, ending
     * with a partial Este, and gets no point.
     */
    private String[] getFileFields(String features) {
        this.fields = new ArrayList<String>();
        String aux = features;
        // elevacion
        aux = extractFilefield(68, aux);
        // Norte
        aux = extractFilefield(55, aux);
        // Este
        aux = extractFilefield(44, aux);
        // Longitud
        aux = extractFilefield(32, aux);
        // latitud
        aux = extractFilefield(18, aux);
        // estaca
        aux = extractFilefield(10, aux);
        // linea
        aux = extractFilefield(0, aux);

        return this.fields.toArray(new String[this.fields.size()]);
    }

    /**
     * Blank values are inserted too, so every column the line reaches keeps its index and its
     * name.
     */
    private String extractFilefield(int index, String aux) {
        if(aux.length() > index){
            String fieldAux = aux.substring(index).trim();
            aux = aux.substring(0, index);
            this.fields.add(0, fieldAux);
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
        if (this.getFieldNames() != null && this.getFieldNames().size() > 3 && fields.length > 5) {
            Double coordX = Double.parseDouble(fields[4].trim());
            Double coordY = Double.parseDouble(fields[5].trim());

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

    public Parser clone() {
        return new H19Parser(this.getDriverManager());
    }

}
