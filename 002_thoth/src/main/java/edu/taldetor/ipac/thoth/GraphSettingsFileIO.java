package edu.taldetor.ipac.thoth;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * An instance of this class provides methods for Thoth's file dialog functions
 * for saving and reading the graph settings used in plots. <br> <br>
 * 
 */
public class GraphSettingsFileIO implements Serializable {
    /*-------------------------------------------------------------------------*/
    /* Class data members
    /*-------------------------------------------------------------------------*/

    private final String       propFileSuffix = "properties";

    /**
     * Saved file names must start with this prefix followed by a "." and end in ".properties".
     */
    private String             propFilePrefix;

    // graphs settings file type label for print
    private String             propFileTitle;

    private String             slash;

    private String             hiddenDir;

    // Java Swing JOptionPane service class reference
    private JOptionPane        helpDialog;

    // parent frame of Java Swing JOptionPane dialog window
    private JFrame             frame;

    // parent panel, also providing the Thoth icon
    private ThothPanel thothPanel;

    /**
     * Class constructor. <br> <br>
     * 
     * 
     */
    public GraphSettingsFileIO(ThothPanel   thothPanel,
                               JFrame       frame,
                               String       fileMoniker,
                               String       propFileTitle,
                               String       propFileMoniker) {
        
        // Each moniker gets its own subdirectory under ~/.Thoth/plots.
        String propFileMonikerForDir = propFileMoniker;

     // file separator used for building paths
        slash          =  System.getProperty("file.separator");
        
     // Home directory of the current user.  This path will be used to
     // define the path where plot ".properties" files are saved and read.
        String homeDir =  System.getProperty("user.home");
        
        // hiddenDir: the path to the directory where plot ".properties"
     // files are saved and read.
        hiddenDir = homeDir + slash + ".Thoth/plots/" + propFileMonikerForDir;
        
        System.out.println("Hidden directory: " + hiddenDir);
        
     // Create a file object for that directory.
     // See if it already exists.
        File hiddenDirFile = new File(hiddenDir);
        if (hiddenDirFile.exists()) {
         System.out.println("Directory exists: " + hiddenDir);
        } else {
         
         // If required directory does not exist: then
         // create it.
            System.out.println("Directory does not exist: " + hiddenDir);
            // mkdirs also creates missing parent directories. A failure is only logged, and the
            // object is still built with hiddenDir pointing at the absent directory.
            if (hiddenDirFile.mkdirs() == true) {
               System.out.println("Successfully made directory: " + hiddenDir);
            } else {
               System.out.println("Failed trying to make directory: " + hiddenDir);
            }
        }
        
        
        this.thothPanel  = thothPanel;
    
        this.frame        = frame;
        this.propFilePrefix = fileMoniker;        
        this.propFileTitle = propFileTitle;
    }

    /*.........................................................................
    /* 'Save Graph Settings to File' write method to save onto disk the current
    /* graph settings. Graph settings are saved using the
    /* Java.util.Properties class, and this file output function.
    /*.........................................................................*/

    public void writeSettings(Properties properties) {
        
        // create default properties filename
        String propFile = propFilePrefix + "." + propFileSuffix;

        // A FileDialog is modal, so setVisible(true) below blocks until the user picks a file or
        // cancels.
        FileDialog fd = new FileDialog(frame,
                                       "Save Graph Settings to File",
                                       FileDialog.SAVE);

        ImageIcon icon = this.thothPanel.getThothIcon();
        fd.setIconImage(icon.getImage());

        fd.setDirectory(hiddenDir);
        fd.setFile(propFile);
        fd.setVisible(true);

        // get user selections
        String dir = fd.getDirectory();
        String file = fd.getFile();

        // getFile() returns null when the user cancels, and then nothing is written.
        if (file != null) {
         // For example, with prefix "plot", both "plot.properties" and "plot.run1.properties" pass
         // this check, while "run1.properties" is rejected.
         if ((file.startsWith(propFilePrefix + ".")) && 
                  (file.endsWith("." + propFileSuffix))) 
         {

                file = dir + slash + file;
                System.out.println("Saving graph settings to " + file);

                try (FileOutputStream output = new FileOutputStream(file)) {

                    // Sort Thoth plot settings alphabetically via
                    // Collections framework attributes:
                    // 'Collections', 'Enumerator', etc.
                    Properties tmp =
                        new Properties() {
                            // Keys are ordered by natural String order, so the file lists settings
                            // alphabetically. The order is lexical, not numeric:
                            // "graphLabelText10" sorts before "graphLabelText2".
                            public synchronized
                                Enumeration<Object> keys() 
                            {
                                return Collections.enumeration(new TreeSet(
                                                super.keySet()));
                            }

                            public Set<Map.Entry<Object, Object>> entrySet()
                            {
                                Set<Map.Entry<Object, Object>> sorted =
                                    new TreeSet<Map.Entry<Object, Object>>(
                                        new Comparator<Map.Entry<Object, Object>>() {
                                            public int compare(Map.Entry<Object, Object> a,
                                                               Map.Entry<Object, Object> b) {
                                                return a.getKey().toString().compareTo(
                                                    b.getKey().toString());
                                            }
                                        });
                                sorted.addAll(super.entrySet());
                                return sorted;
                            }
                                                };

                    // copy the settings into the sorting container
                    tmp.putAll(properties);

                    // save, i.e. "store", properties on disk
                    tmp.store(output, propFileTitle);

                    output.close();

                } catch (IOException ioException) {
                    // I/O errors are only printed, and the "Done saving" message below is still
                    // logged.
                    ioException.printStackTrace();
                }

                System.out.println("Done saving graph settings to " + file);

            } else {

                System.out
                    .println("Error in saving graph settings to " + "file: Incorrect filename form ("
                             + file
                             + ")");

                // When the name is rejected, nothing is saved, and the user must start the save
                // again.
                JOptionPane.showMessageDialog(thothPanel,
                                        "The filename must be of the form "
                                            + propFilePrefix
                                            + ".*."
                                            + propFileSuffix
                                            + " or "
                                            + propFile
                                            + " (the default filename)."
                                            + "\n\n\n",
                                      "Error in Save Graph Settings to File",
                                        JOptionPane.ERROR_MESSAGE,
                                        icon);

            }
        }
    }

    /*.........................................................................
    /* Read Graph Settings from File method to retrieve previously saved GraphPanel
    /* component settings prior to user selection from a file dialog box
    /* filtered for Thoth plot settings. Graph settings are read using the
    /* Java.util.Properties class.
    /*.........................................................................*/

    public Properties readSettings() {
        // The method never returns null. Cancelling, or a failed read, gives an empty Properties
        // object.
        Properties properties = new Properties();

        // default properties filename
        String propFile = propFilePrefix + "." + propFileSuffix;

        FileDialog fd = new FileDialog(frame,
                                       "Read Graph Settings from File",
                                       FileDialog.LOAD);

        ImageIcon icon = this.thothPanel.getThothIcon();
        fd.setIconImage(icon.getImage());

        // define anonymous class as FilenameFilter instance
        FilenameFilter filter = new
            FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Unlike writeSettings, nothing checks the chosen name after the dialog
                    // closes, so any file the user selects is loaded.
                    if ((name.startsWith(propFilePrefix + ".")) && (name
                        .endsWith("." + propFileSuffix)))
                        return true;
                    else
                        return false;
                }
                                      };

        // use this anonymous class as the filter
        fd.setFilenameFilter(filter);

        fd.setDirectory(hiddenDir);
        fd.setVisible(true);

        // get user selections
        String file = fd.getFile();
        String dir = fd.getDirectory();

        // getFile() returns null when the user cancels.
        if (file != null) {

            file = dir + slash + file;
            System.out.println("Reading graph settings from " + file);

            try (FileInputStream input = new FileInputStream(file)) {
                // populate graphPanel component settings map with retrieved
                // properties
                // that were previously saved on disk
                properties.load(input);
                input.close();

            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        }

        return properties;
    }

    /**
     * This is a static variant with no dialog: the path is used exactly as given. A null path, or
     * a read failure, returns an empty Properties object.
     */
    public static Properties readSettingsFromFile(String file) {
        Properties properties = new Properties();

        if (file != null) {
            System.out.println("Reading graph settings from " + file);

            try (FileInputStream input = new FileInputStream(file)) {
                // populate graphPanel component settings map with retrieved
                // properties
                // that were previously saved on disk
                properties.load(input);
                input.close();

            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        }

        return properties;
    }

    /*-------------------------------------------------------------------------*/
    /* Methods for packing GraphLabel objects into a properties object for writing
    /* them into a file
    /*-------------------------------------------------------------------------*/
    
    public Properties packGraphLabels(Properties     properties, 
                                        List<GraphLabel> graphLabels)
     {
     // A null list leaves properties untouched. Otherwise the labels are numbered from 1 in list
     // order, so the second label's text goes under "graphLabelText2".
     if (graphLabels != null) {
         Iterator it = graphLabels.iterator();
         int i = 1;
         while (it.hasNext()) {
          GraphLabel graphLabel = (GraphLabel) it.next();
          
          String propertyGraphLabelText = "graphLabelText" + i;
          // setProperty takes String values, and Properties rejects a null value with
          // NullPointerException, so each getter used here must return a non-null String.
          properties.setProperty(
                                    propertyGraphLabelText,
                                    graphLabel.getText());
          
          String propertyGraphLabelSize = "graphLabelSize" + i;
          properties.setProperty(
                                    propertyGraphLabelSize,
                                    graphLabel.getSize());
          
          String propertyGraphLabelColor = "graphLabelColor" + i;
          properties.setProperty(
                                    propertyGraphLabelColor,
                                    graphLabel.getColor());
          
          String propertyGraphLabelStyle = "graphLabelStyle" + i;
          properties.setProperty(
                                    propertyGraphLabelStyle,
                                    graphLabel.getStyle());
          
          String propertyGraphLabelFontName = "graphLabelFontName" + i;
          properties.setProperty(
                                    propertyGraphLabelFontName,
                                    graphLabel.getFontName());
          
          String propertyGraphLabelDataX = "graphLabelDataX" + i;
          properties.setProperty(
                                    propertyGraphLabelDataX,
                                    graphLabel.getDataX());
          
          String propertyGraphLabelDataY = "graphLabelDataY" + i;
          properties.setProperty(
                                    propertyGraphLabelDataY,
                                    graphLabel.getDataY());
          
          i++;
         }
     }
     
     return properties;
    }
    
    /*-------------------------------------------------------------------------*/
    /* Methods for unpacking GraphLabel objects from a properties object for reading
    /* them from a file
    /*-------------------------------------------------------------------------*/
    
    public static List<GraphLabel> unpackGraphLabels(Properties properties)
    {
    // This stays null, not an empty list, when no complete label 1 is found, so callers must
    // handle null.
    List<GraphLabel> graphLabels = null;
    
    int countLabels = 0;
    // Reading stops at the first index missing any of the seven keys, and later indices are
    // ignored. For example, labels stored under 1, 2 and 4 yield only two labels.
    while(true) {
        int counter = countLabels + 1;
     
     // Identify the existence of the most basic of saved graph
     // label properties
     // if any of the following properties have a null reference
     // then no further graph Labels are saved in the properties file
     // so exit from this while loop
     String graphLabelText = "graphLabelText" + counter;
     if (properties.getProperty(graphLabelText) == null ) {
            break;
     }
     
     String graphLabelSize = "graphLabelSize" + counter;
     if (properties.getProperty(graphLabelSize) == null ) {
            break;
     }
     
     String graphLabelColor = "graphLabelColor" + counter;
     if (properties.getProperty(graphLabelColor) == null ) {
            break;
     }
     
     String graphLabelStyle = "graphLabelStyle" + counter;
     if (properties.getProperty(graphLabelStyle) == null ) {
            break;
     }
     
     String graphLabelFontName = "graphLabelFontName" + counter;
     if (properties.getProperty(graphLabelFontName) == null ) {
            break;
     }
     
     String graphLabelDataX = "graphLabelDataX" + counter;
     if (properties.getProperty(graphLabelDataX) == null ) {
            break;
     }
     
     String graphLabelDataY = "graphLabelDataY" + counter;
     if (properties.getProperty(graphLabelDataY) == null ) {
            break;
     }
     
        // if saved GraphLabels properties exist for the basic components
     // required to reconstruct a graph Label then go ahead
     // and use the saved properties to populate the restore
     // GraphLabel object
     
     graphLabelText = properties.getProperty(graphLabelText);
     graphLabelSize = properties.getProperty(graphLabelSize);
     graphLabelColor = properties.getProperty(graphLabelColor);
     graphLabelStyle = properties.getProperty(graphLabelStyle);
     graphLabelFontName = properties.getProperty(graphLabelFontName);
     graphLabelDataX = properties.getProperty(graphLabelDataX);
     graphLabelDataY = properties.getProperty(graphLabelDataY);
        
           // newly created 'List' container of restored
        // 'GraphLabel' objects
     if (countLabels == 0 ) {
            // The list is created on the first complete label only, which is why no labels gives
            // null.
            graphLabels = new ArrayList<GraphLabel>();
     }
     
     // populate GraphLabel object with properties
     GraphLabel graphLabel = new GraphLabel(
                     graphLabelText, 
                     graphLabelSize, 
                     graphLabelColor, 
                     graphLabelStyle, 
                     graphLabelFontName, 
                     graphLabelDataX, 
                     graphLabelDataY);
     
     graphLabels.add(graphLabel);
        countLabels++;
        
    } // end of 'while(true)' loop
    
    return graphLabels;
    } // end of 'unpackGraphLabels(...)' method

    /*-------------------------------------------------------------------------*/
    /* Methods for packing GraphMarkline objects into a properties object for writing
    /* them into a file
    /*-------------------------------------------------------------------------*/
    
    public Properties packGraphMarklines(Properties        properties, 
                                            List<GraphMarkline>  graphMarklines) 
     {
     // Width is stored with "%f", align with "%b" and opacity with "%d". The unpack method below
     // parses each one back with Float.valueOf, Boolean.valueOf and Integer.valueOf respectively.
     if (graphMarklines != null) {
         Iterator it = graphMarklines.iterator();
         int i = 1;
         while (it.hasNext()) {
          GraphMarkline graphMarkline = (GraphMarkline) it.next();
          
          String propertyGraphMarklineValue = 
                                        "graphMarklineValue" + i;
          properties.setProperty(
                                    propertyGraphMarklineValue,
                                    graphMarkline.getValue());          
          
          String propertyGraphMarklineWidth = 
                    "graphMarklineWidth" + i;
          properties.setProperty(
                                    propertyGraphMarklineWidth,
                                    String.format(Locale.ROOT, "%f",
                        graphMarkline.getWidth()));
          
          String propertyGraphMarklineType = 
                    "graphMarklineType" + i;
          properties.setProperty(
                                    propertyGraphMarklineType,
                                    graphMarkline.getType());
          
          String propertyGraphMarklineColor = 
                                    "graphMarklineColor" + i;
          properties.setProperty(
                                    propertyGraphMarklineColor,
                                    graphMarkline.getColor());
          
          String propertyGraphMarklineAlign = 
                                    "graphMarklineAlign" + i;
          properties.setProperty(
                                    propertyGraphMarklineAlign,
                                    String.format("%b",
                                        graphMarkline.getAlign()));
          
          String propertyGraphMarklineOpacity = 
                                    "graphMarklineOpacity" + i;
          properties.setProperty(
                                    propertyGraphMarklineOpacity,
                                    String.format("%d",
                                        graphMarkline.getOpacity()));
          
          i++;
         }
     }
     
     return properties;
    }
    
    /*-------------------------------------------------------------------------*/
    /* Methods for unpacking GraphMarkline objects from a properties object for reading
    /* them from a file
    /*-------------------------------------------------------------------------*/
    
    public static List<GraphMarkline> unpackGraphMarklines(Properties properties)
    {
    // Returns null, not an empty list, when markline 1 is incomplete.
    List<GraphMarkline> graphMarklines = null;
    
    int countMarklines = 0;
    // Opacity is not among the required keys checked below, so entries saved without it still
    // load.
    while(true) {
        int counter = countMarklines + 1;
     
     // Identify the existence of the most basic of saved graph
     // line geometry properties
     // if any of the following properties have a null reference
     // then no other graph Marklines are saved in the properties file
     // so exit from this while loop
     String graphMarklineValue = "graphMarklineValue" + counter;
     if (properties.getProperty(graphMarklineValue) == null ) {
            break;
     }
     
     String graphMarklineWidth = "graphMarklineWidth" + counter;
     if (properties.getProperty(graphMarklineWidth) == null ) {
            break;
     }
     
     String graphMarklineType = "graphMarklineType" + counter;
     if (properties.getProperty(graphMarklineType) == null ) {
            break;
     }
     
     String graphMarklineColor = "graphMarklineColor" + counter;
     if (properties.getProperty(graphMarklineColor) == null ) {
            break;
     }
     
     String graphMarklineAlign = "graphMarklineAlign" + counter;
     if (properties.getProperty(graphMarklineAlign) == null ) {
            break;
     }
     
     // if saved GraphMarkline properties exist for the basic components
     // required to reconstruct a graph Markline go ahead
     // and use the saved properties to populate the restored
     // GraphMarkline object
     
     graphMarklineValue = properties.getProperty(graphMarklineValue);
     graphMarklineWidth = properties.getProperty(graphMarklineWidth);
     graphMarklineType = properties.getProperty(graphMarklineType);
     graphMarklineColor = properties.getProperty(graphMarklineColor);
     graphMarklineAlign = properties.getProperty(graphMarklineAlign);
        
           // newly created 'List' container of restored
        // 'GraphMarkline' objects
     if (countMarklines == 0 ) {
            // The list is created on the first complete markline only, so no marklines returns
            // null.
            graphMarklines = new ArrayList<GraphMarkline>();
     }
     
     int graphMarklineOpacity;
     try {            
         // A missing key gives null here, and Integer.valueOf(null) throws NumberFormatException,
         // so both a missing and a non-integer opacity fall through to the default below.
         String graphMarklineOpacityString = properties.getProperty(
                                    "graphMarklineOpacity" + counter);
         graphMarklineOpacity = Integer.valueOf(
                                    graphMarklineOpacityString);
     } catch(NumberFormatException nfException) {
         // 128 is used whenever the stored opacity is absent or unparsable.
         graphMarklineOpacity = 128;  // Markline opacity default
     }
     
     // populate GraphMarkline object with properties
     GraphMarkline graphMarkline = new GraphMarkline(
                                graphMarklineValue, 
                                Float.valueOf(graphMarklineWidth), 
                                graphMarklineType, 
                                graphMarklineColor, 
                                Boolean.valueOf(graphMarklineAlign), 
                                graphMarklineOpacity);
     
     // Width is parsed by Float.valueOf in the constructor call above with no catch, so a
     // malformed width throws out of this method. A malformed align silently becomes false.
     graphMarklines.add(graphMarkline);
        countMarklines++;
        
    } // end of 'while(true)' loop
    
    return graphMarklines;
    } // end of 'unpackGraphMarklines(...)' method

    /*-------------------------------------------------------------------------*/
    /* Methods for packing GraphMarkarea objects into a properties object for writing
    /* them into a file
    /*-------------------------------------------------------------------------*/
    
    public Properties packGraphMarkareas(Properties           properties, 
                                            List<GraphMarkarea>  graphMarkareas)
     {
     // Coordinates, size and thickness are written with "%f"; fill opacity and shape angle are
     // written with "%d".
     if (graphMarkareas != null) {
         Iterator it = graphMarkareas.iterator();
         int i = 1;
         while (it.hasNext()) {
          GraphMarkarea graphMarkarea = (GraphMarkarea) it.next();
          
          String propertyGraphMarkareaShapeType = 
                                  "graphMarkareaShapeType" + i;
          properties.setProperty(
                                    propertyGraphMarkareaShapeType,
                                    graphMarkarea.getShapeType());          
          
          String propertyGraphMarkareaShapeCoordX = 
                                  "graphMarkareaShapeCoordX" + i;
          properties.setProperty(
                                    propertyGraphMarkareaShapeCoordX,
                                    String.format(Locale.ROOT, "%f",
                                    graphMarkarea.getShapeCoordX()));
          
          String propertyGraphMarkareaShapeCoordY = 
                                    "graphMarkareaShapeCoordY" + i;
          properties.setProperty(
                                    propertyGraphMarkareaShapeCoordY,
                                    String.format(Locale.ROOT, "%f",
                                    graphMarkarea.getShapeCoordY()));
          
          String propertyGraphMarkareaShapeWidth = 
                                    "graphMarkareaShapeWidth" + i;
          properties.setProperty(
                                    propertyGraphMarkareaShapeWidth,
                                    String.format(Locale.ROOT, "%f",
                                    graphMarkarea.getShapeWidth()));
          
          String propertyGraphMarkareaShapeHeight = 
                                    "graphMarkareaShapeHeight" + i;
          properties.setProperty(
                                    propertyGraphMarkareaShapeHeight,
                                    String.format(Locale.ROOT, "%f",
                                    graphMarkarea.getShapeHeight()));
          
          String propertyGraphMarkareaOutlineThickness = 
                                  "graphMarkareaOutlineThickness" + i;
          properties.setProperty(
                                    propertyGraphMarkareaOutlineThickness,
                                    String.format(Locale.ROOT, "%f",
                        graphMarkarea.getOutlineThickness()));
          
          String propertyGraphMarkareaOutlineType = 
                                  "graphMarkareaOutlineType" + i;
          properties.setProperty(
                                    propertyGraphMarkareaOutlineType,
                                    graphMarkarea.getOutlineType());
          
          
          String propertyGraphMarkareaOutlineColor = 
                                  "graphMarkareaOutlineColor" + i;
          properties.setProperty(
                                    propertyGraphMarkareaOutlineColor,
                                    graphMarkarea.getOutlineColor());
          
          
          String propertyGraphMarkareaFillColor = 
                                  "graphMarkareaFillColor" + i;
          properties.setProperty(
                                    propertyGraphMarkareaFillColor,
                                    graphMarkarea.getFillColor());
          
          String propertyGraphMarkareaFillOpacity = 
                                  "graphMarkareaFillOpacity" + i;
          properties.setProperty(
                                    propertyGraphMarkareaFillOpacity,
                                    String.format("%d",                                                                                                                     
                                    graphMarkarea.getFillOpacity()));
          
          String propertyGraphMarkareaShapeAngle = 
                                    "graphMarkareaShapeAngle" + i;
          properties.setProperty(
                    propertyGraphMarkareaShapeAngle,
                    String.format("%d",                                                                                                                     
                        graphMarkarea.getShapeAngle()));
          
          i++;
         }
     }
     
     return properties;
    }
    
    /*-------------------------------------------------------------------------*/
    /* Methods for unpacking GraphMarkarea objects from a properties object for reading
    /* them from a file
    /*-------------------------------------------------------------------------*/
    
    public static List<GraphMarkarea> unpackGraphMarkareas(Properties properties)
    {
    // Returns null, not an empty list, when markarea 1 is incomplete.
    List<GraphMarkarea> graphMarkareas = null;
    
    int countMarkareas = 0;
    while(true) {
            int counter = countMarkareas + 1;
     
            // Identify the existence of the most basic of saved graph
            // area geometry properties
            // if any of the following properties have a null reference
            // then no other graph Markareas are saved in the properties file
            // so exit from this while loop 
     String propertyGraphMarkareaShapeType = "graphMarkareaShapeType" + counter;
            // Ten keys are required for each markarea; the shape angle is optional and is handled
            // after them.
            if (properties.getProperty(propertyGraphMarkareaShapeType) == null ) {
                break;
            }
     
     String propertyGraphMarkareaShapeCoordX = "graphMarkareaShapeCoordX" + counter;
            if (properties.getProperty(propertyGraphMarkareaShapeCoordX) == null ) {
                break;
            }
     
     String propertyGraphMarkareaShapeCoordY = "graphMarkareaShapeCoordY" + counter;
     if (properties.getProperty(propertyGraphMarkareaShapeCoordY) == null ) {
                break;
     }
     
     String propertyGraphMarkareaShapeWidth = "graphMarkareaShapeWidth" + counter;
     if (properties.getProperty(propertyGraphMarkareaShapeWidth) == null ) {
                break;
     }
     
     String propertyGraphMarkareaShapeHeight = "graphMarkareaShapeHeight" + counter;
     if (properties.getProperty(propertyGraphMarkareaShapeHeight) == null ) {
                break;
     }
     
     String propertyGraphMarkareaOutlineThickness = 
                        "graphMarkareaOutlineThickness" + counter;
     if (properties.getProperty(propertyGraphMarkareaOutlineThickness) == null ) {
            break;
     }
     
     String propertyGraphMarkareaOutlineType = "graphMarkareaOutlineType" + counter;
     if (properties.getProperty(propertyGraphMarkareaOutlineType) == null ) {
            break;
     }
     
     String propertyGraphMarkareaOutlineColor = 
                                    "graphMarkareaOutlineColor" + counter;
     if (properties.getProperty(propertyGraphMarkareaOutlineColor) == null ) {
            break;
     }
     
     String propertyGraphMarkareaFillColor = "graphMarkareaFillColor" + counter;
     if (properties.getProperty(propertyGraphMarkareaFillColor) == null ) {
            break;
     }
     
     String propertyGraphMarkareaFillOpacity = 
                    "graphMarkareaFillOpacity" + counter;
     if (properties.getProperty(propertyGraphMarkareaFillOpacity) == null ) {
            break;
     }
     
     // if saved GraphMarkarea properties exist for the basic components
     // required to reconstruct a graph Markarea go ahead
     // and use the saved properties to populate the restored
     // GraphMarkarea object
     
     String graphMarkareaShapeType = properties.getProperty(propertyGraphMarkareaShapeType);
     // The numeric fields are parsed without a catch, so malformed text throws
     // NumberFormatException out of this method.
     double graphMarkareaShapeCoordX = Double.valueOf(
                                properties.getProperty(propertyGraphMarkareaShapeCoordX)).doubleValue();
     double graphMarkareaShapeCoordY = Double.valueOf(
                                properties.getProperty(propertyGraphMarkareaShapeCoordY)).doubleValue();
     double graphMarkareaShapeWidth = Double.valueOf(
                                properties.getProperty(propertyGraphMarkareaShapeWidth)).doubleValue();
     double graphMarkareaShapeHeight = Double.valueOf(
                                properties.getProperty(propertyGraphMarkareaShapeHeight)).doubleValue();
     float graphMarkareaOutlineThickness = Float.valueOf(
                                properties.getProperty(propertyGraphMarkareaOutlineThickness)).floatValue();
     String graphMarkareaOutlineType = properties.getProperty(propertyGraphMarkareaOutlineType);
     String graphMarkareaOutlineColor = properties.getProperty(propertyGraphMarkareaOutlineColor);
     String graphMarkareaFillColor = properties.getProperty(propertyGraphMarkareaFillColor);
     int graphMarkareaFillOpacity = Integer.valueOf(
                                properties.getProperty(propertyGraphMarkareaFillOpacity)).intValue();
        
     // An absent angle defaults to 0, but a present and malformed angle throws, unlike the
     // markline opacity above.
     int graphMarkareaShapeAngle = 0;  // shape angle default
     if (properties.getProperty("graphMarkareaShapeAngle" + counter) != null ) {            
         graphMarkareaShapeAngle = Integer.valueOf(
                                    properties.getProperty(
                                    "graphMarkareaShapeAngle" + counter));
     } 
     
     // newly created 'List' container of restored 'GraphMarkarea' objects
     if (countMarkareas == 0 ) {
            // The list is created on the first complete markarea only, so no markareas returns
            // null.
            graphMarkareas = new ArrayList<GraphMarkarea>();
     }
     
     // populate GraphMarkarea object with properties
     GraphMarkarea graphMarkarea = new GraphMarkarea(
                                        graphMarkareaShapeType,
                                        graphMarkareaShapeCoordX,
                                        graphMarkareaShapeCoordY,
                                        graphMarkareaShapeWidth,
                                        graphMarkareaShapeHeight,
                                        graphMarkareaOutlineThickness,
                                        graphMarkareaOutlineType,
                                        graphMarkareaOutlineColor,
                                        graphMarkareaFillColor,
                                        graphMarkareaFillOpacity,
                                        graphMarkareaShapeAngle);
     
     graphMarkareas.add(graphMarkarea);
        countMarkareas++;
        
    } // end of 'while(true)' loop
    
    return graphMarkareas;
    } // end of 'unpackGraphMarkareas(...)' method

    
} // end of 'GraphSettingsFileIO' class definition
