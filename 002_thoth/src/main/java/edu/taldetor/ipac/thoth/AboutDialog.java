package edu.taldetor.ipac.thoth;

/**
 * Placeholder for the type of ThothPanel's unused aboutDialog field. The About & Help window is
 * shown by Thoth.displayAboutAndHelp, through UneditableTextViewer.
 */
public class AboutDialog {
}
