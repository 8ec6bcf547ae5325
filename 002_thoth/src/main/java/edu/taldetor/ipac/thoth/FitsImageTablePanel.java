/*
 * Swing panel, shown in its own frame, that lets the user pick a FITS image through
 * FitsImageReader and then either loads the image's pixel strings into the shared QueryDatabase
 * table model or opens FitsImageViewer on the float pixels. Choosing a file copies the reader's
 * dimensions, header data and both pixel arrays into fields. The Load and Viewer buttons stay
 * disabled until a choice yields positive dimensions. Three checkbox-backed flags decide the table
 * shape when Load runs: a plain grid, its transpose, or one row per pixel. Loading or closing
 * disposes both this frame and the importer's frame and restores the main panel's progress bar and
 * buttons.
 */
package edu.taldetor.ipac.thoth;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FitsImageTablePanel extends JPanel
        implements ActionListener
{
    /**
     * Starting values for the three table-shape options; buildForm copies them into the live flags
     * below and into the matching checkboxes.
     */
    private boolean transposeImageDefault    = false;
    private boolean addRowNumColumnDefault   = true;
    private boolean collapseImageDefault     = false;

    private boolean transposeImage;
    private boolean addRowNumColumn;
    private boolean collapseImage;
    /**
     * Set from the reader after each choice that returns a file name; it gates both the load and
     * the viewer actions.
     */
    private boolean readFlag                 = false;

    /**
     * Image size as reported by the reader. loadTableModel swaps these two fields in place when
     * transposing, so after a transposed load they hold the table's shape, not the image's.
     */
    private int imageRows                    = 0;
    private int imageCols                    = 0;
    private int numberOfHeaders;
    private int hduNumberLoaded;

    /**
     * floatImage feeds the viewer and stringImage feeds the table; both are read as [row][col]
     * when not transposed.
     */
    private float[][] floatImage             = null;
    private String fitsImageFile             = null;
    private String bunit                     = null;
    private String[][] stringImage           = null;


    private JLabel fitsImageFileLabel;

    private JButton loadFitsImageButton;
    private JButton chooseFitsImageFileButton;
    private JButton viewFitsImageButton;
    private JButton closeButton;

    private JCheckBox  transposeImageCheckBox;
    private JCheckBox  addRowNumColumnCheckBox;
    private JCheckBox  collapseImageCheckBox;

    private JFrame frame;
    private File currentDir;
    /**
     * Handed to TableModelBuilder, replaced by the model it returns, then passed on to
     * ThothPanel.finishMakingTable.
     */
    private QueryDatabase tableModel;
    private Thoth thoth;
    private ThothPanel thothPanel;
    private TableImporterPanel tableImporterPanel;
    private Properties properties;

    /**
     * Replaced whenever a file is chosen, so header cards and WCS always come from the most recent
     * choice.
     */
    private FitsImageReader fitsImageReader  = null;


    /**
     * The file chooser starts in the workingDir property, or in homeDir when workingDir is absent.
     * If both are null, new File(null) throws NullPointerException, so one of them must be set.
     * The frame is created here, but only createAndShowGUI fills and shows it.
     */
    public FitsImageTablePanel(TableImporterPanel tip,
                               Thoth t,
                               QueryDatabase tm) {

        tableImporterPanel = tip;

        thoth = t;
        thothPanel = thoth.getThothPanel();
        tableModel = tm;

        properties = Thoth.getProperties();
        String lastDir = properties.getProperty("workingDir");
        System.out.printf("Working directory = %s\n", lastDir);
        if (lastDir == null) {
            lastDir = properties.getProperty("homeDir");
        }
        System.out.printf("lastDir = %s\n", lastDir);
        currentDir = new File(lastDir);

        buildForm();
    }


    /**
     * Lays the widgets out on a GridBagLayout. The chooser button and file label span rows 0 and
     * 1. Option labels sit in column 0 and checkboxes in column 2 for rows 3 to 5, and row 2 is
     * left empty. The three action buttons run across row 6.
     */
    private void buildForm() {

        fitsImageFileLabel = new JLabel("No input filename has been selected yet...");
        fitsImageFileLabel.setForeground(new Color(200, 0, 0));

        chooseFitsImageFileButton = new JButton("Choose and Read Fits-Image File");
        chooseFitsImageFileButton.setToolTipText("Select a filename containing a FITS image " +
                                                 "and read it into memory.");
        chooseFitsImageFileButton.setActionCommand("choose");
        chooseFitsImageFileButton.addActionListener(this);


        // One shared listener tells the boxes apart by event source. It is attached before
        // setSelected is called, so an initial selection that changes a box's state also passes
        // through the setters.
        CheckBoxHandler handler = new CheckBoxHandler();

        JLabel transposeImageCheckBoxLabel = new JLabel("Transpose image?");
        transposeImage = transposeImageDefault;
        transposeImageCheckBox = new JCheckBox("");
        transposeImageCheckBox.addItemListener(handler);
        if (transposeImage) {
            transposeImageCheckBox.setSelected(true);
        } else {
            transposeImageCheckBox.setSelected(false);
        }

        JLabel addRowNumColumnCheckBoxLabel = new JLabel("Include table column for row number?");
        addRowNumColumn = addRowNumColumnDefault;
        addRowNumColumnCheckBox = new JCheckBox("");
        addRowNumColumnCheckBox.addItemListener(handler);
        if (addRowNumColumn) {
            addRowNumColumnCheckBox.setSelected(true);
        } else {
            addRowNumColumnCheckBox.setSelected(false);
        }

        JLabel collapseImageCheckBoxLabel =
                new JLabel("Collapse image into a single column?");
        collapseImageCheckBoxLabel.setToolTipText(
            "This operation may take several minutes.  Please be patient!");
        collapseImage = collapseImageDefault;
        collapseImageCheckBox = new JCheckBox("");
        collapseImageCheckBox.addItemListener(handler);
        // Uses the same coupling as setCollapseImageCheckBox: collapsing forces the other two
        // options off and locks them.
        if (collapseImage) {
            collapseImageCheckBox.setSelected(true);
            transposeImageCheckBox.setSelected(false);
            transposeImageCheckBox.setEnabled(false);
            addRowNumColumnCheckBox.setSelected(false);
            addRowNumColumnCheckBox.setEnabled(false);
        } else {
            collapseImageCheckBox.setSelected(false);
            transposeImageCheckBox.setEnabled(true);
            addRowNumColumnCheckBox.setEnabled(true);
        }

        // Load and Viewer stay disabled until a chosen file reports a positive width and height.
        loadFitsImageButton = new JButton("Load Table");
        loadFitsImageButton.setToolTipText("Load table into Thoth GUI from selected FITS image.");
        loadFitsImageButton.setActionCommand("load");
        loadFitsImageButton.addActionListener(this);
        loadFitsImageButton.setEnabled(false);


        viewFitsImageButton = new JButton("FITS Viewer");
        viewFitsImageButton.setToolTipText("Pop up a FITS-image viewer.");
        viewFitsImageButton.setActionCommand("view");
        viewFitsImageButton.addActionListener(this);
        viewFitsImageButton.setEnabled(false);


        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        c.ipadx = 5;
        c.ipady = 5;
        c.insets = new Insets(10, 10, 10, 10);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(chooseFitsImageFileButton, c);
        add(chooseFitsImageFileButton);


        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 3;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(fitsImageFileLabel, c);
        add(fitsImageFileLabel);


        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(transposeImageCheckBoxLabel, c);
        add(transposeImageCheckBoxLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(transposeImageCheckBox, c);
        add(transposeImageCheckBox);


        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(addRowNumColumnCheckBoxLabel, c);
        add(addRowNumColumnCheckBoxLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(addRowNumColumnCheckBox, c);
        add(addRowNumColumnCheckBox);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(collapseImageCheckBoxLabel, c);
        add(collapseImageCheckBoxLabel);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(collapseImageCheckBox, c);
        add(collapseImageCheckBox);



        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(loadFitsImageButton, c);
        add(loadFitsImageButton);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(viewFitsImageButton, c);
        add(viewFitsImageButton);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(closeButton, c);
        add(closeButton);

        // Created empty here; createAndShowGUI installs this panel as its content and shows it.
        frame = new JFrame("Load Table from FITS-Image File");

    }


    /**
     * Dispatches on the action command set in buildForm: load, view, choose or close.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("load")) {

            // Enters the busy state: wait cursor, indeterminate progress bar and disabled main
            // buttons. tidyUpAndDisposeFrame undoes all of these after a successful load.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            thothPanel.getProgressBar().setIndeterminate(true);
            thothPanel.getProgressBar().setValue(0);
            thothPanel.getProgressBar().setString(null);
            thothPanel.getProgressBarLabel().setText(String.format(
                "Importing table (may take several minutes); please wait... "));
            thothPanel.getProgressBarLabel().setForeground(new Color(200, 0, 0));
            thothPanel.disableButtons();

            // If the reader reported a failure, the label asks for another file and Load is
            // disabled.
            if (readFlag) {
                // The collapse option takes precedence; the transpose and row-number flags are
                // then not consulted.
                if (collapseImage) {
                    loadCollapsedImageTableModel(stringImage);
                } else {
                    loadTableModel(stringImage);
                }

                String query = "Data source: table from FITS image " + fitsImageFile;
                // Hands the built model to the main panel, with a description that names the
                // source file.
                thothPanel.finishMakingTable(tableModel, query, fitsImageFile);

                tidyUpAndDisposeFrame();

            } else {
                fitsImageFileLabel.setText("Could not read selected FITS file; choose another one.");
                fitsImageFileLabel.setForeground(Color.red);
                loadFitsImageButton.setEnabled(false);
            }

        } else if (evt.getActionCommand().equals("view")) {

            if (readFlag) {
                // Header cards and WCS are fetched from the reader of the latest choice rather
                // than from copied fields.
                List<String> cards = fitsImageReader.getHeaderCards();
                WCS wcs = fitsImageReader.getWCS();

                // The viewer receives the float pixels, the size, the BUNIT value and the HDU
                // numbers copied when the file was chosen.
                FitsImageViewer fitsImageViewer = new FitsImageViewer(
                    thoth, fitsImageFile,
                    imageCols, imageRows, floatImage, bunit, hduNumberLoaded,
                    numberOfHeaders, cards, wcs);
                fitsImageViewer.createAndShowGUI();
                fitsImageViewer.changeMagnification();
            }
        } else if (evt.getActionCommand().equals("choose")) {

            // A fresh reader is built for each choice. It becomes the panel's reader only when a
            // file name comes back, so a null choice leaves the earlier file, image and flags
            // untouched.
            FitsImageReader newFitsImageReader = new FitsImageReader(this, thoth, currentDir);
            String chosenFitsImageFile = newFitsImageReader.chooseInputFitsImageFile();
            newFitsImageReader.readFitsImage(chosenFitsImageFile);

            if (chosenFitsImageFile != null) {

                fitsImageFile = chosenFitsImageFile;
                fitsImageReader = newFitsImageReader;

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // All image state is copied from the new reader together, so the load and view
                // branches see a single file.
                readFlag =  fitsImageReader.getReadFlag();
                imageRows = fitsImageReader.getImageRows();
                imageCols = fitsImageReader.getImageCols();

                bunit = fitsImageReader.getBUNIT();

                hduNumberLoaded = fitsImageReader.getHDUNumberLoaded();
                numberOfHeaders = fitsImageReader.getNumberOfHeaders();

                floatImage = fitsImageReader.getFloatImage();
                stringImage = fitsImageReader.getStringImage();


                fitsImageFileLabel.setText(fitsImageFile + " (cols=" + imageCols + " ,rows=" +
                                           imageRows + ")");
                fitsImageFileLabel.setForeground(Color.black);


                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


                // A zero-sized result keeps both buttons disabled and turns the label red.
                // Otherwise Load replaces Close as the frame's default button, so Enter starts the
                // import.
                if (imageCols > 0 && imageRows > 0) {
                    loadFitsImageButton.setEnabled(true);
                    viewFitsImageButton.setEnabled(true);
                    frame.getRootPane().setDefaultButton(loadFitsImageButton);
                    loadFitsImageButton.requestFocus();
                } else {
                    fitsImageFileLabel.setForeground(Color.red);
                    loadFitsImageButton.setEnabled(false);
                    viewFitsImageButton.setEnabled(false);
                }
            }
        } else if (evt.getActionCommand().equals("close")) {
            // Only the close path decrements the main panel's table index; the load path hands its
            // table to finishMakingTable instead.
            thothPanel.decrementTableIndex();
            tidyUpAndDisposeFrame();
        }
    }


    /**
     * Shared ending for load and close. It hides and disposes this frame and the importer panel's
     * frame, resets the progress bar, re-enables the main buttons and restores the default cursor.
     */
    private void tidyUpAndDisposeFrame() {
        frame.setVisible(false);
        frame.dispose();
        thothPanel.resetProgressBar();
        thothPanel.enableButtons();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        tableImporterPanel.getFrame().setVisible(false);
        tableImporterPanel.getFrame().dispose();
    }


    /**
     * Routes each item event to the setter for the checkbox that fired it; events caused by
     * setSelected calls made in code arrive here too.
     */
    private class CheckBoxHandler implements ItemListener {
        public void itemStateChanged(ItemEvent event) {

            if (event.getSource() == transposeImageCheckBox) {
                boolean val = transposeImageCheckBox.isSelected();
                setTransposeImageCheckBox(val);
            } else if (event.getSource() == addRowNumColumnCheckBox) {
                boolean val = addRowNumColumnCheckBox.isSelected();
                setAddRowNumColumnCheckBox(val);
            } else if (event.getSource() == collapseImageCheckBox) {
                boolean val = collapseImageCheckBox.isSelected();
                setCollapseImageCheckBox(val);
            }
        }
    }


    /**
     * The transpose and row-number setters only record the flag, which is read when Load runs.
     */
    private void setTransposeImageCheckBox(boolean val) {
        transposeImage = val;
        System.out.printf("transposeImage = %b\n", transposeImage);
    }

    private void setAddRowNumColumnCheckBox(boolean val) {
        addRowNumColumn = val;
        System.out.printf("addRowNumColumn = %b\n", addRowNumColumn);
    }

    /**
     * When collapse is turned on, the setSelected(false) calls fire item events that the handler
     * passes to the other two setters, so those flags become false along with their boxes. Turning
     * collapse off only re-enables the boxes and does not restore their earlier values.
     */
    private void setCollapseImageCheckBox(boolean val) {
        collapseImage = val;
        System.out.printf("collapseImage = %b\n", collapseImage);

        if (collapseImage) {
            transposeImageCheckBox.setSelected(false);
            transposeImageCheckBox.setEnabled(false);
            addRowNumColumnCheckBox.setSelected(false);
            addRowNumColumnCheckBox.setEnabled(false);
        } else {
            transposeImageCheckBox.setEnabled(true);
            addRowNumColumnCheckBox.setEnabled(true);
        }
    }


    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public void createAndShowGUI() {

        // Closing through the window's title bar disposes only this frame; it does not run
        // tidyUpAndDisposeFrame the way the Close button does.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        //Create and set up the content pane.
        setOpaque(true);
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The fixed size overrides the size computed by pack.
        frame.setSize(850, 270);

        //Set position on screen relative to the table importer panel.
        Point pointOfMainGUI = tableImporterPanel.getLocationOnScreen();
        // Places the frame 450 pixels right of and 25 pixels above the importer panel's screen
        // position. getLocationOnScreen requires that panel to be showing.
        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 450,
                                       (int)pointOfMainGUI.getY() - 25);
        frame.setLocation(pointOfFrame);

        frame.setVisible(true);
        // Close stays the default button until a successful choice moves the default to Load.
        frame.getRootPane().setDefaultButton(closeButton);
        frame.setAlwaysOnTop(true);

        closeButton.requestFocus();
    }



    public JFrame getFrame() {
        return frame;
    }


    /**
     * Builds one table row per image row. With addRowNumColumn set, column 0 holds the 1-based row
     * number. Otherwise k starts at 0, so the first pixel column overwrites both the rownum name
     * and the row-number slot.
     */
    private void loadTableModel(String[][] image) {

        Vector<Object[]> tableDataRows = new Vector<Object[]>();
        List<String> cards = fitsImageReader.getHeaderCards();

        // Example: a 2-row by 3-column image, transposed, gives imageRows=3 and imageCols=2. Table
        // cell (i,j) then reads image[j][i], so the first table row holds the image's first
        // column.
        if (transposeImage) {
            int tmp = imageCols;
            imageCols = imageRows;
            imageRows = tmp;
        }

        int addRowNumColumnCounter = 0;
        if (addRowNumColumn) addRowNumColumnCounter = 1;
        // With the row-number column, a 3-column image gives 4 table columns named rownum,
        // colnum1, colnum2 and colnum3.
        int numCols = imageCols + addRowNumColumnCounter;
        int numRows = imageRows;

        String[] columnNames = new String[numCols];
        columnNames[0] = "rownum";
        for (int j = 0; j < imageCols; j++) {
            int k = j + addRowNumColumnCounter;
            columnNames[k] = "colnum" + String.valueOf(j + 1);
        }

        for (int i = 0; i < imageRows; i++) {
            Object[] rowOfObjects = new Object[numCols];
            rowOfObjects[0] = String.valueOf(i + 1);
            for (int j = 0; j < imageCols; j++) {
                String d;
                if (transposeImage) {
                    d = image[j][i];
                } else {
                    d = image[i][j];
                }

                int k = j + addRowNumColumnCounter;
                rowOfObjects[k] = d;
            }

            tableDataRows.add(rowOfObjects);
        }

        // The builder receives the existing model together with the header cards, and its result
        // replaces tableModel.
        TableModelBuilder tableModelBuilder =
            new TableModelBuilder(numRows, numCols, columnNames,
                                  tableDataRows, cards, tableModel);

        tableModel = tableModelBuilder.getTableModel();
    }


    /**
     * Builds one table row per pixel in row-major order, with the pixel value as the third column.
     * For example, a 2-by-3 image gives 6 rows: (1,1), (1,2), (1,3), (2,1), (2,2), (2,3).
     * Transpose and row-number flags play no part here.
     */
    private void loadCollapsedImageTableModel(String[][] image) {

        Vector<Object[]> tableDataRows = new Vector<Object[]>();
        List<String> cards = fitsImageReader.getHeaderCards();

        int numCols = 3;
        int numRows = imageRows * imageCols;

        String[] columnNames = new String[numCols];
        columnNames[0] = "imagerownum";
        columnNames[1] = "imagecolnum";
        columnNames[2] = "imagevalue";

        for (int i = 0; i < imageRows; i++) {
            for (int j = 0; j < imageCols; j++) {
                Object[] rowOfObjects = new Object[numCols];
                rowOfObjects[0] = String.valueOf(i + 1);
                rowOfObjects[1] = String.valueOf(j + 1);
                String d = image[i][j];
                rowOfObjects[2] = d;
                tableDataRows.add(rowOfObjects);
            }
        }

        TableModelBuilder tableModelBuilder =
            new TableModelBuilder(numRows, numCols, columnNames,
                tableDataRows, cards, tableModel);

        tableModel = tableModelBuilder.getTableModel();
    }

}
