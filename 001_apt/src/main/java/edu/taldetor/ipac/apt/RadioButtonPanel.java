package edu.taldetor.ipac.apt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Panel of radio buttons with a close button, in a window of its own. A subclass sets the names,
 * titles and preselected index in its constructor and overrides radioButtionActionPerformed to
 * react to the chosen button.
 *
 * @see ScientificNotationUsagePanel
 * @see CrosshairCursorTypePanel
 */
public class RadioButtonPanel extends JPanel implements ActionListener {

    private String[] radioButtonNames = { "Option A", "Option B" };
    private int N;
    private String panelTitle = "Panel Title";
    private String borderTitle = "Border Title";
    private int panelSizeX = 300;
    private int panelSizeY = 300;
    private int selectedIndex = 0;
    private int titleWidth = 0;

    protected ControlJFrame controlJFrame;

    private JFrame frame;
    private JButton closeButton;
    private JRadioButton[] radioButton;

    public RadioButtonPanel() {
        super();
    }

    /**
     * Builds the panel from the current names, titles and selected index.
     */
    private void setUpPanel() {

        N = radioButtonNames.length;

        // One column of radio buttons, the name of each being its action command.
        ButtonGroup radioGroup = new ButtonGroup();
        radioButton = new JRadioButton[N];
        JPanel radioPanel = new JPanel(new GridLayout(N, 1, 0, 0));
        for (int i = 0; i < N; i++) {
            radioButton[i] = new JRadioButton(radioButtonNames[i]);
            radioButton[i].setActionCommand(radioButtonNames[i]);
            radioButton[i].addActionListener(this);
            radioGroup.add(radioButton[i]);
            radioPanel.add(radioButton[i]);
        }
        radioButton[selectedIndex].setSelected(true);

        closeButton = new JButton("Close");
        closeButton.setToolTipText("Close window.");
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
        c.gridwidth = 1;
        c.gridheight = N;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(radioPanel, c);
        add(radioPanel);

        c.fill = GridBagConstraints.NONE;
        c.gridy = N;
        c.gridheight = 1;
        gridbag.setConstraints(closeButton, c);
        add(closeButton);

        // An empty border title leaves the panel without a border.
        if (!borderTitle.equals("")) {
            TitledBorder titledBorder = BorderFactory.createTitledBorder(borderTitle);
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), titledBorder));
            titleWidth = titledBorder.getMinimumSize(this).width + 40;
        }
    }

    /**
     * Builds the panel and shows it in its own window, beside the main window. Call the setters
     * before this method.
     */
    public void createAndShowGUI() {
        frame = new JFrame(panelTitle);
        setUpPanel();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setOpaque(true);
        frame.setContentPane(this);
        frame.pack();
        // Wide enough for the border title.
        frame.setSize(Math.max(Math.max(panelSizeX, frame.getWidth()), titleWidth), panelSizeY);

        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
        frame.setLocation(new Point((int) pointOfMainGUI.getX() + 100, (int) pointOfMainGUI.getY() + 100));
        frame.setVisible(true);

        // Enter closes the window.
        frame.getRootPane().setDefaultButton(closeButton);
        closeButton.requestFocus();
    }

    public void setPanelTitle(String title) {
        panelTitle = title;
    }

    public void setBorderTitle(String title) {
        borderTitle = title;
    }

    public void setRadioButtonNames(String[] names) {
        radioButtonNames = names;
    }

    /**
     * Sets the index of the selected radio button, which must lie within the names.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("close")) {
            frame.dispose();
            return;
        }
        for (int i = 0; i < N; i++) {
            if (evt.getActionCommand().equals(radioButtonNames[i])) {
                selectedIndex = i;
                radioButtionActionPerformed(i);
                return;
            }
        }
    }

    /**
     * Called with the index of the radio button that the user selected; subclasses override it.
     */
    public void radioButtionActionPerformed(int i) {
    }

}
