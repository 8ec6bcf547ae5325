/*
 * Shows a read-only help or about page in a window of its own with one close button. The
 * constructor reads the shared properties, then createEditorPane works out where the page is. It
 * first tries to load it as a class resource through setPage; for AboutAndHelp.html it tries an
 * app-bundle path, then the bare name, then a path under resourcesDir. It also reads the final
 * path from disk as text and, only if no resource load worked, points known image names in that
 * text at absolute file URLs and shows it as HTML. createAndShowGUI_help then places the frame
 * near the main panel and shows it.
 */
package edu.taldetor.ipac.thoth;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jregex.Pattern;
import jregex.RETokenizer;

/**
 * The panel is the frame's content pane; the same object also listens to its own close button.
 */
public class UneditableTextViewer extends JPanel 
implements ActionListener
{
    private static final String space = " ";
    private static final String tag = "<.*?>";
    /**
     * Matches either a single space or one tag; the lazy ".*?" makes "<a><b>" count as two tags
     * rather than one.
     */
    private static final Pattern delimiters = new Pattern(space + "|" + tag);

    /**
     * helpFlag == 1 -> the help or about page was loaded from a resource URL.
     * helpFlag == -1 -> the resource path inside "Thoth.app" was tried first.
     */
    private int helpFlag = 0;

    /** File for the help or about text to be shown. */
    private String file;

    private String docTitle;
    /**
     * Platform path separator, used both in the bundle path and in the file URL base for images.
     */
    private String slash;
    /**
     * Directory from the properties that holds AboutAndHelp.html and its images on disk.
     */
    private String resourcesDir;

    /** The frame that holds the help or about text to be shown. */
    private JFrame frame = new JFrame();

    /** The text area which is used for displaying the help or about text. */
    private JEditorPane editorPane;

    /** The scroll pane to show the text area in. */
    private JScrollPane editorScrollPane;

    /**
     * The button used to close the window.
     * @serial
     */
    private JButton closeButton;

    private JLabel label1, label2;
    /**
     * Whole text of the page as read from disk, one "\n" after each line.
     */
    private String aptText;
    private String logoimage;
    /**
     * Writer shared by openOutputFile, closeOutputFile and createTmpFile; closing it does not
     * reset the field.
     */
    private FileWriter output;
    private Properties properties;
    private Thoth thoth;
    /**
     * Only used to find where to place the help window on screen.
     */
    private ThothPanel thothPanel;

    public UneditableTextViewer(Thoth t, String f, String d)
    {
        thoth = t;
        thothPanel = thoth.getThothPanel();
        file = f;
        docTitle = d;

        properties = Thoth.getProperties();
        // slash and resourcesDir must be set before createEditorPane runs, since it builds paths
        // from both.
        slash = System.getProperty("file.separator");
        resourcesDir = properties.getProperty("resourcesDir");

        //Create an editor pane.
        setLayout(new BorderLayout());
        // createEditorPane may rewrite the file field, so the titled border below shows the
        // resolved path, not the name passed in.
        editorPane = createEditorPane();
        editorScrollPane = new JScrollPane(editorPane);
        editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        editorScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel outerPanel = new JPanel();
        Insets insets = outerPanel.getInsets();
        insets.set(3, 3, 3, 3);
     
        JPanel closePanel = new JPanel();

        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);
        closePanel.add(closeButton);

        outerPanel.add(closePanel);

        JPanel wholePane = new JPanel(new BorderLayout());
        wholePane.add(outerPanel, BorderLayout.NORTH);
        wholePane.add(editorScrollPane, BorderLayout.CENTER);

        wholePane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(file),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(wholePane);
        // frame.pack in createAndShowGUI_help sizes the window from this.
        setPreferredSize(new Dimension(1200, 800));
    }

    private JEditorPane createEditorPane()
    {
        //Create the editor pane.
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        // Goes into the app bundle first; with "/" as separator the lookup name becomes
        // "Thoth.app/Contents/Resources/AboutAndHelp.html".
        if( file.equals( "AboutAndHelp.html" ) )
        {
            file = "Thoth.app" + slash + "Contents" + slash + 
                "Resources" + slash + file;
            helpFlag = -1;
        }

        URL helpURL = UneditableTextViewer.class.getResource(file);

        System.out.printf( "--9->file=%s\n", file );
        System.out.printf( "--9->URL=%s\n", helpURL );

        // Only when the bundle path was tried and found nothing does it fall back to the bare
        // name.
        if( helpURL == null && helpFlag == -1 ) 
        {
            file = "AboutAndHelp.html";
            helpURL = UneditableTextViewer.class.getResource(file);
        }

System.out.printf( "--->file=%s\n", file );
System.out.printf( "--->URL=%s\n", helpURL );

        if( helpURL != null ) 
        {
System.out.printf( "--->Calling setPage(URL) for URL=%s\n", helpURL );
            try 
            {
                editorPane.setPage(helpURL);
                // Marks that the page came from a resource, so the HTML built from the disk text
                // later is not shown over it.
                helpFlag = 1;
            } 
            catch (IOException e) {
                System.err.println("Attempted to read a bad URL: " + helpURL);
            }
        }

        // defines default (absolute) location of image files
        String fileUrl = "";

        // True only when the page is AboutAndHelp.html and the bundle path found nothing, since a
        // bundle hit leaves file as the longer path.
        if( file.equals( "AboutAndHelp.html" ) )
{
            String filePath = resourcesDir;
            file = filePath + slash + file;
            fileUrl = "file:" +  slash + slash + filePath + slash;
            String osName = System.getProperty("os.name");
            if( osName.contains("Win") )
            {
                fileUrl = "file:///" + filePath + "/";
                fileUrl = fileUrl.replace('\\', '/');
System.out.printf( "\n\nWindows file URL: %s\n\n", fileUrl );
            }
System.out.printf( "UneditableTextViewer.createEditorPane(): filePath = %s\n",
filePath);
System.out.printf( "->file=%s\n", file );
System.out.printf( "->fileUrl=%s\n", fileUrl );
            logoimage = fileUrl + "Thoth.gif";
System.out.printf( "->file=%s\n", file );
System.out.printf( "->logoimage=%s\n", logoimage );

            helpURL = UneditableTextViewer.class.getResource(file);
            System.out.printf( "-----8->URL=%s\n", helpURL );

            if( helpURL != null ) 
            {
System.out.printf( "--->Calling setPage(URL) for URL=%s\n", helpURL );
                try 
                {
                    editorPane.setPage(helpURL);
                    helpFlag = 1;
                } 
                catch (IOException e) {
                    System.err.println("Attempted to read a bad URL: " + helpURL);
                }
            }
}

        String fileName = file;
        aptText = "";
        String line;

        try
        {
            // Reads from the file system, not the class path: either the resourcesDir path, the
            // bundle path relative to the working directory, or the name as given. If it cannot be
            // read, aptText stays empty.
            BufferedReader in = new BufferedReader(new FileReader(fileName));

            while( (line = in.readLine()) != null )
                aptText = aptText + line + "\n";

            in.close();
        } 
		    catch (IOException ioException){
            System.out.printf("file=%s\n", file);
            ioException.printStackTrace();
        }

// Only the disk text is shown when no setPage call worked; otherwise the page loaded from the
// resource stays.
if(helpFlag != 1)
{
        // These are String.replaceAll calls, so each name is a regex and its "." matches any
        // character. Histogram2D.png is handled before Histogram.png, and the plain name never
        // matches the 2D one. When fileUrl is empty the names stay as they are.
        String s = aptText.replaceAll("Thoth.gif", fileUrl + "Thoth.gif");

        String buffer = s.replaceAll("white.png", fileUrl + "white.png");
        String buffer2 = buffer.replaceAll("ScatterPlot.png", fileUrl + "ScatterPlot.png");
        String buffer3 = buffer2.replaceAll("Histogram2D.png", fileUrl + "Histogram2D.png");
        String buffer4 = buffer3.replaceAll("PieChart.png", fileUrl + "PieChart.png");
        String buffer5 = buffer4.replaceAll("UnstackedBarChart2D.png", fileUrl + "UnstackedBarChart2D.png");
        String buffer6 = buffer5.replaceAll("Histogram.png", fileUrl + "Histogram.png");
        String buffer7 = buffer6.replaceAll("GanttChart.png", fileUrl + "GanttChart.png");
        String buffer8 = buffer7.replaceAll("BubbleChart.png", fileUrl + "BubbleChart.png");
        String buffer9 = buffer8.replaceAll("PolarChart.png", fileUrl + "PolarChart.png");
        String buffer10 = buffer9.replaceAll("BoxAndWhiskerChart.png", fileUrl + "BoxAndWhiskerChart.png");
        String buffer11 = buffer10.replaceAll("AreaChart.png", fileUrl + "AreaChart.png");
        String buffer12 = buffer11.replaceAll("LineChart.png", fileUrl + "LineChart.png");
        String buffer13 = buffer12.replaceAll("StackedBarChart2D.png", fileUrl + "StackedBarChart2D.png");
        String buffer14 = buffer13.replaceAll("StackedBarChart3D.png", fileUrl + "StackedBarChart3D.png");
        String buffer15 = buffer14.replaceAll("RingChart.png", fileUrl + "RingChart.png");
        String buffer16 = buffer15.replaceAll("SpiderWebChart.png", fileUrl + "SpiderWebChart.png");
        String buffer17 = buffer16.replaceAll("StepChart.png", fileUrl + "StepChart.png");
        String buffer18 = buffer17.replaceAll("imageSurfaceChart3D.png", fileUrl + "imageSurfaceChart3D.png");

        editorPane.setContentType("text/html");
        editorPane.setText(buffer18);
}

        // Starts the view at the top of the page rather than where setText left the caret.
        editorPane.setCaretPosition(0);

            return editorPane;
    }

    public void createAndShowGUI_help()
    {
        //Set up the content pane.
        frame.setTitle(docTitle);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);        //content panes must be opaque
        frame.setContentPane(this);

        //Display the window.
        frame.pack();
        // The main panel must be showing on screen, since getLocationOnScreen throws otherwise;
        // the window opens 100 pixels right of and below it.
        Point pointOfMainGUI = thothPanel.getLocationOnScreen();
        Point pointOfFrame = new Point( (int)pointOfMainGUI.getX()+100, 
                                        (int)pointOfMainGUI.getY()+100);

        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        // Makes Enter press Close Window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    public void actionPerformed(ActionEvent evt)
    {
		if(evt.getActionCommand().equals("Close"))
        {		
            // Only hides the frame, so it can be shown again through getFrame; the window's own
            // close button disposes it instead.
            frame.setVisible(false);
		}
    }

    /**
     * Returns a string that replaces string "toReplace" by string "replacement"
     * if and only if not within an SVG or HTML tag.
     */
    public static String replaceAll(String source, String toReplace, String replacement) 
    {
         // marks is a copy of source with each character changed to 'B' or 'V'.
         StringBuffer marks = new StringBuffer(source);
         // Mark each character except tag characters as "V"alid for replacement.
         Character mark = 'B';
         Character openTag = '<';
         Character closeTag = '>';
         // '<' switches to 'B' and '>' switches to 'V', and the '>' itself gets 'V'. So everything
         // before the first '>' is 'B', which includes any text before the first tag.
         for( int i=0; i < marks.length(); i++ )
         {
             if( marks.charAt(i) == openTag )
                 mark = 'B';
             if( marks.charAt(i) == closeTag )
                 mark = 'V';
             marks.setCharAt( i, mark );
         }

         // Matches are found from the end backwards, so a replacement of a different length never
         // shifts the positions of matches still to be checked in ret. Only a match's first
         // character is checked against marks. For source "a<b>a", toReplace "a" and replacement
         // "X", marks is "BBBVV": index 4 is 'V' and is replaced, index 0 is 'B' and is kept,
         // giving "a<b>X".
         int idx = source.lastIndexOf(toReplace);
         if (idx != -1)
         {
             StringBuffer ret = new StringBuffer(source);
             // Only replace at valid positions.
             if( marks.charAt(idx) == 'V' )
                 ret.replace(idx, idx + toReplace.length(), replacement);
             // When idx is 0, lastIndexOf with -1 returns -1 and the loop ends.
             while ((idx = source.lastIndexOf(toReplace, idx - 1)) != -1)
                 if( marks.charAt(idx) == 'V' )
                     ret.replace(idx, idx + toReplace.length(), replacement);
             source = ret.toString();
         }
         return source;
    }

    private static String strip(String s)
    {
        StringBuffer sb = new StringBuffer();
        // Splits on spaces and on tags, so tags are dropped and each piece of text between them is
        // appended followed by one space, leaving a trailing space.
        RETokenizer tok = delimiters.tokenizer(s);

        while (tok.hasMore()) 
        {
            sb.append(tok.nextToken());
            sb.append(space);
        } 
        return sb.toString();
    }

    /**
     * The new writer is stored in the shared output field and returned; if opening fails, whatever
     * the field held before is returned, which is null if nothing was opened.
     */
    private FileWriter openOutputFile ( File file, boolean append )
    {
        try 
        {
            // NOTE: param "true" is for "append" mode
            output = new FileWriter( file, append );
        }
        catch ( IOException ioException ) {
            System.err.printf("I/O: Error opening %s\n", file);
        }
        catch ( SecurityException sException ) {
            System.err.printf("Security: Error opening %s\n", file);
        }

        return output;
    }

    public void closeOutputFile ()
    {
        try
        {
            if ( output != null )              	
                output.close();
        } 
        catch ( IOException ioException ) {
            System.err.printf("I/O: Error closing file.\n");
        }
    }

    public void createTmpFile( String file, String content )
    {
        File outputFile = new File(file);
        // append is false, so any existing file is truncated. This writer is the same object as
        // the field, which closeOutputFile closes below.
        FileWriter output = openOutputFile( outputFile, false );
        // A null content is written as the text "null".
        String outputRecord = String.format( "%s", content );

        // output the fields to the file
        try 
        {
            if ( output != null )
                output.write( outputRecord, 0, outputRecord.length() );
        } 
        catch ( IOException ioException ) {
            System.err.printf("I/O: Error closing file.\n");
        }
        closeOutputFile();
    }

    /**
     * Returns the frame made when this viewer was built; it shows nothing until
     * createAndShowGUI_help runs.
     */
    public JFrame getFrame()
    {
        return frame;
    }
}
