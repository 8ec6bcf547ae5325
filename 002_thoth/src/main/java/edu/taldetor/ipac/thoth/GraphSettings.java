package edu.taldetor.ipac.thoth;

import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

/**
 * An instance of this class stores all of the Thoth graph-specific GraphPanel
 * settings and properties for saving and later restoring them. <br> <br>
 * 
 */

public class GraphSettings implements Serializable {

    // java.util.Properties object reference for storing and 
    // retrieving graph settings
    private Properties properties;

    /**
     * Class constructor. <br> <br>
     * 
     */
    public GraphSettings() {

        // create a new Properties object reference for storing and
        // retrieving graph settings
        properties = new Properties();
    }

    /**
     * Class constructor with properties argument. <br> <br>
     * 
     */
    public GraphSettings(Properties properties) {

        // use the properties passed to this constructor for storing
        // and retrieving graph settings
        this.properties = properties;
    }

    /*-------------------------------------------------------------------------*/
    /* Method which returns the graph properties
    /*-------------------------------------------------------------------------*/

    /**
     * This method returns the graph properties.
     * 
     * @return java.util.Properties
     */
    public Properties getProperties() {
        // This is the live object, not a copy, so changes made through the setters below show up
        // in it.
        return properties;
    }

    /*-------------------------------------------------------------------------*/
    /* Methods for getting particular graph-specific GraphPanel settings and
    /* properties from the stored properties object
    /*-------------------------------------------------------------------------*/

    public boolean getGraphSetting(String propertyName, boolean settingDefault) {
        boolean setting;

        // A missing key falls back to the default. A present value gives true only for "true" in
        // any letter case; anything else, including an empty value, gives false.
        if (properties.getProperty(propertyName) == null) {
            // no property reference: use default setting 
            setting = settingDefault;
        } else {
            setting = Boolean.valueOf(properties.getProperty(propertyName)).booleanValue();
        }

        return setting;
    }

    public int getGraphSetting(String propertyName, int settingDefault) {
        int setting;

        if (properties.getProperty(propertyName) == null) {
            // no property reference: use default setting 
            setting = settingDefault;
        } else {
            // Integer.valueOf throws NumberFormatException for text that is present but not an
            // integer, such as "3.0"; the default is used only when the key is absent.
            setting = Integer.valueOf(properties.getProperty(propertyName)).intValue();
        }

        return setting;
    }

    /**
     * Despite the float default, this returns double, so the float result is widened on return.
     */
    public double getGraphSetting(String propertyName, float settingDefault) {
        float setting;

        if (properties.getProperty(propertyName) == null) {
            // no property reference: use default setting 
            setting = settingDefault;
        } else {
            setting = Float.valueOf(properties.getProperty(propertyName)).floatValue();
        }

        return setting;
    }

    public double getGraphSetting(String propertyName, double settingDefault) {
        double setting;

        if (properties.getProperty(propertyName) == null) {
            // no property reference: use default setting 
            setting = settingDefault;
        } else {
            setting = Double.valueOf(properties.getProperty(propertyName)).doubleValue();
        }

        return setting;
    }

    public String getGraphSetting(String propertyName, String settingDefault) {
        String setting;

        if (properties.getProperty(propertyName) == null) {
            // no property reference: use default setting 
            setting = settingDefault;
        } else {
            setting = properties.getProperty(propertyName);
        }

        return setting;
    }

    /*-------------------------------------------------------------------------*/
    /* Methods for setting graph-specific Thoth settings and properties
    /*-------------------------------------------------------------------------*/

    public void setGraphSetting(String propertyName, boolean setting) {
        properties.setProperty(propertyName, String.format("%b", setting));
    }

    public void setGraphSetting(String propertyName, int setting) {
        properties.setProperty(propertyName, String.format("%d", setting));
    }

    public void setGraphSetting(String propertyName, float setting) {
        // "%f" always writes six decimal places; for example 2.5 is stored as "2.500000", and
        // Float.valueOf reads that back as 2.5.
        properties.setProperty(propertyName, String.format(Locale.ROOT, "%f", setting));
    }

    public void setGraphSetting(String propertyName, double setting) {
        // A value that "%f" would round, such as 3.2e-15, is written in full.
        String s = String.format(Locale.ROOT, "%f", setting);
        if (Double.valueOf(s).doubleValue() != setting) s = Double.toString(setting);
        properties.setProperty(propertyName, s);
    }

    public void setGraphSetting(String propertyName, String setting) {
        properties.setProperty(propertyName, setting);
    }

}
