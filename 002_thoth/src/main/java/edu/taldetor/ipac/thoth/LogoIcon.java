package edu.taldetor.ipac.thoth;

import javax.swing.ImageIcon;

public class LogoIcon {
    private ImageIcon icon;


    /**
     * slash joins the parts: "res" and "/" give "res/Thoth.gif".
     */
    public LogoIcon(String resourcesDir, String slash) {

        // make the file name for the logo image resource
        String file = resourcesDir + slash + "Thoth.gif";

        // make the logo icon
        icon = new ImageIcon(file, "Thoth logo");
    }


    // method to return the logo icon
    public ImageIcon getIcon() {
	return icon;
    }
}
