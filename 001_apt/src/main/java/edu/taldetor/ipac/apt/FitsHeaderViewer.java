package edu.taldetor.ipac.apt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the FITS-header text file that the image viewer writes, read-only, in its own window
 * placed beside the viewer.
 */
public class FitsHeaderViewer extends JPanel implements ActionListener {

    /** File holding the header text to be shown. */
    private String file;

    private String docTitle;

    /** Window size in pixels. */
    private int sizeX;
    private int sizeY;

    /** The viewer that opened this window; the window is placed relative to it. */
    private Component parent;

    /** The frame that holds the header text. */
    private JFrame frame;

    /** The text area that shows the header. */
    private JTextArea textArea;

    private JButton closeButton;

    /**
     * Reads the whole file at once; a file that cannot be read is reported in the text area.
     *
     * @param p     the FITS image viewer that opens this window
     * @param f     header text file
     * @param d     window title
     * @param w     window width
     * @param h     window height
     */
    public FitsHeaderViewer(Component p, String f, String d, int w, int h) {
        parent = p;
        file = f;
        docTitle = d;
        sizeX = w;
        sizeY = h;

        frame = new JFrame(docTitle);

        textArea = new JTextArea(readHeaderFile());
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // Opens the view at the top of the header.
        textArea.setCaretPosition(0);
        JScrollPane textScrollPane = new JScrollPane(textArea);
        textScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel closePanel = new JPanel();
        closeButton = new JButton("Close Window");
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);
        closePanel.add(closeButton);

        setLayout(new BorderLayout());
        add(closePanel, BorderLayout.NORTH);
        add(textScrollPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(file),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    private String readHeaderFile() {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                text.append(line).append("\n");
            }
            in.close();
        }
        catch (IOException ioException) {
            System.err.printf("FitsHeaderViewer: Error reading %s\n", file);
            text.append(String.format("Cannot read FITS-header file %s\n", file));
        }
        return text.toString();
    }

    /**
     * Requires the parent viewer to be showing on screen. The window opens 100 pixels right of and
     * below it.
     */
    public void createAndShowGUI() {
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true); // content panes must be opaque
        frame.setContentPane(this);
        frame.pack();
        frame.setSize(new Dimension(sizeX, sizeY));

        Point pointOfParent = parent.getLocationOnScreen();
        Point pointOfFrame = new Point((int) pointOfParent.getX() + 100,
                                       (int) pointOfParent.getY() + 100);
        frame.setLocation(pointOfFrame);
        frame.setVisible(true);
        // Enter triggers Close Window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Close")) {
            frame.dispose();
        }
    }

    public JFrame getFrame() {
        return frame;
    }
}
