/*
 * Shows an image source's measured radial profile in a JFreeChart line plot, overlaid with a
 * fitted model S(r) = A + B r + C r^2 + D r^3 + E r^4 + F exp(-r^2/(2 sigma^2)). The user tunes
 * the model's sigma, scale and offset with text boxes, sliders and buttons. Every redraw goes
 * through repaintChart: createDataset rebuilds the seven plotted series and a new
 * RadialProfileDataFit, createChart styles them, and the coefficient, chi^2 and FWHM labels are
 * refreshed. The fields sigma, scale and offset hold the value at each slider's center;
 * adjustedSigma, adjustedScale and adjustedOffset hold the value the slider points at; coef0 to
 * coef5 mirror the latest fit. The constructor must build the dataset before the panels, because
 * both panel builders read the fit it creates, and createAndShowGUI then puts the panel in its own
 * frame.
 */
package edu.taldetor.ipac.apt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/*==================================================================*/
/**
* Radial profile data and data-fit curve for display.
*/
public class RadialProfilePlot extends JPanel implements ActionListener {
	
	/**
	 * Range of all three sliders. A position p from -50 to 50 means a change of p percent from the
	 * center value, so the ends are -50% and +50%; the offset slider works in absolute units
	 * instead while the offset is exactly zero.
	 */
	private static final int    R_MIN                      = -50;
	private static final int    R_MAX                      = 50;
	private static final int    R_INIT                     = 0;
    /**
     * Starting sigma, scale and offset for the fields below. setSigma, setScale and setOffset fall
     * back to these same numbers (1.0, 1.0, 0.0) when a text box holds no valid number.
     */
    private static final double SIGMA                      = 1.0;
	private static final double SCALE                      = 1.0;
	private static final double OFFSET                     = 0.0;
	
	/**
	 * File names handed to SaveDataToFile: the measured profile and the fitted curve each time a
	 * dataset is built, and the model parameters when Save is pressed. createDataset also passes
	 * the model file name to RadialProfileDataFit when the full fit is not accepted.
	 */
	private static final String radialProfileFile          = "radialProfile.dat";
	private static final String radialProfileDataFitCurveFile = "radialProfileDataFitCurve.dat";
	private static final String radialProfileDataFitModelFile = "radialProfileDataFitModel.dat";
	/**
	 * Sky level in the units being plotted. createDataset sets it from ControlJFrame's sky, times
	 * fluxConv when fluxConvFlag is 1, and passes it to every RadialProfileDataFit it builds;
	 * autoFindBestSigma does the same.
	 */
	private double   sky;
	
	/** Default curve width */
	private double   sigma                      = SIGMA;
	/** Default curve scale */
	private double   scale                      = SCALE;
	/** Default curve offset */
	private double   offset                     = OFFSET;
	/**
	 * Model coefficients A to F of the equation shown in the right panel, in order, so coef0 is A
	 * and coef5 is F. They are copied from a converged Marquardt fit, from the best scan in
	 * autoFindBestSigma and from each new fit in repaintChart, and they are fed back into the fit
	 * when createDataset runs with mode 2.
	 */
	private double   coef0;
    private double   coef1;
    private double   coef2;
    private double   coef3;
    private double   coef4;
    private double   coef5;
	/** Full width at half maximum */
	private double   fwhm;
	
	/**
	 * Values the sliders point at, as opposed to sigma, scale and offset at the slider centers.
	 * ChangeHandler writes them, and the Set Slider and Set Sliders buttons copy them back into
	 * the center fields. The constructor replaces these starting values with those of the first
	 * fit.
	 */
	private double   adjustedSigma              = sigma;
	private double   adjustedScale              = scale;
	private double   adjustedOffset             = offset;
	
	/** Perform new image-data conversion flag */
	private int     fluxConvFlag;
	/** No-sky flag */
	private int     noSkyFlag;
	/**
	 * Read from APT once in the constructor and used only to decide modelValidFlag.
	 */
	private int     interpolateFlag;
	/** Model valid for APT flag */
	private int     modelValidFlag;
	/**
	 * Multiplier applied to the measured values, the sky level and the fitted curve when
	 * fluxConvFlag is 1; ignored otherwise.
	 */
	private double  fluxConv;
	
	/**
	 * chartTitle titles the chart and, with " Plot" appended, the frame. fluxDataTitle and
	 * fluxDataUnits build the y-axis label when fluxConvFlag is 1; bunit supplies the units
	 * otherwise.
	 */
	private String  chartTitle;
	private String  fluxDataTitle;
	private String  fluxDataUnits;
	private String  bunit;
	
	/**
	 * controlJFrame supplies the sky level and the screen position used to place the frame.
	 * imageCalculator supplies the profile arrays and the per-pixel sky model applied to the
	 * fitted curve.
	 */
	private ControlJFrame controlJFrame;
	private ImageCalculator imageCalculator;
	
	private JFrame  frame;
	private JButton closeWindow;
	private JButton setAdjustedSigma;
	private JButton resetSigma;
	private JButton doDataFit;
	private JButton saveDataFitModel;
	private JButton resetScale;
	private JButton resetOffset;
	private JButton setScaleAndOffset;
	private JButton autoFitScaleAndOffset;
	
	private JLabel  labelRedundantChi2;
	private JLabel  labelCoef0;
	private JLabel  labelCoef1;
	private JLabel  labelCoef2;
	private JLabel  labelChi2;
	private JLabel  labelFwhm;
	private JLabel  labelCoef3;
	private JLabel  labelCoef4;
	private JLabel  labelCoef5;
	private JLabel  labelSigma;
	private JLabel  labelScale;
	private JLabel  labelOffset;
	
	private JTextField sigmaTextField;
	private JTextField scaleTextField;
	private JTextField offsetTextField;

	/**
	 * ChangeHandler tells the sliders apart by their accessible description, set in the panel
	 * builders, so those strings must stay equal to the ones it tests.
	 */
	private JSlider sigmaAdjust;
	private JSlider scaleAdjust;
	private JSlider offsetAdjust;
	
	private ChangeHandler       changeHandler;
	private TextFieldHandler    textFieldHandler;

	/**
	 * dataset and chart are replaced on every repaint; chartPanel is created once and receives
	 * each new chart.
	 */
	private XYDataset dataset;
	private JFreeChart chart;
	private ChartPanel chartPanel;
	
	/**
	 * Fit behind the current plot. Each createDataset call replaces it, and so does
	 * autoFindBestSigma. The labels, Save and Auto Minimize read it.
	 */
	private RadialProfileDataFit radialProfileDataFit;
	
	private ImageIcon icon = APT.icon;
	private JOptionPane errorDialog;
	/**
	 * Static, and reloaded from APT at each createDataset call, so every redraw uses the current
	 * aperture and annulus radii.
	 */
	private static Properties properties;
	
	/**
	 * Built by createDataset from the plotted profile, flux-converted when that is on.
	 * autoFindBestSigma fits against it, so it needs at least one createDataset call first.
	 */
	private Curve curve;
	
	/***************************************************************************
	* RadialProfilePlot constructor to initialize variables and construct frame.
	*<P>
	* @param title   Chart title
	* @param cjf     Main GUI
	* @param imgCalc Image data and utilities
	* @param nsf     No-sky flag
	* @param fcf     Perform new image-data conversion flag
	* @param fc      Flux conversion
	* @param fdt     Title for converted image
	* @param fdu     Units for converted image
	* @param b       Units for raw image
	***************************************************************************/
	public RadialProfilePlot(String title, ControlJFrame cjf, 
		                        ImageCalculator imgCalc, int nsf, int fcf, double fc,
		                        String fdt, String fdu, String b) {
		
		chartTitle       = title;
		controlJFrame    = cjf;
		imageCalculator  = imgCalc;
		noSkyFlag        = nsf;
		fluxConvFlag     = fcf;
		
		// modelValidFlag is 1 only with no aperture interpolation, noSkyFlag equal to 1 and no
		// flux conversion. These are the three settings listed in the warning shown by Save.
		interpolateFlag  = APT.getInterpolateFlag();
		if (interpolateFlag == 0 && noSkyFlag == 1 && fluxConvFlag == 0)
			modelValidFlag = 1;
		else
			modelValidFlag = 0;
		fluxConv         = fc;
		fluxDataTitle    = fdt;
		fluxDataUnits    = fdu;
		bunit            = b;

	    // Mode 1 attempts a full Marquardt fit when the model is valid. This call also sets
	    // radialProfileDataFit, curve and sky, which everything below reads, so it must come
	    // before makeRightPanel and makeBottomPanel.
	    dataset = createDataset(sigma, scale, offset, 1);
	    
	    // Start the slider targets at the values the first fit actually used.
	    adjustedSigma = radialProfileDataFit.getSigma();
	    adjustedScale = radialProfileDataFit.getScale();
	    adjustedOffset = radialProfileDataFit.getOffset();
	    
	    chart = createChart(dataset);

		chartPanel = new ChartPanel(chart);
		
		JScrollPane jScrollPane = new JScrollPane(chartPanel,
				  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getHorizontalScrollBar();
		jScrollPane.getVerticalScrollBar();
		// Fixed 800 by 450 size. With fill NONE the grid bag gives the scroll pane this size, and
		// scroll bars appear when the chart panel wants more room.
		jScrollPane.setMinimumSize( new Dimension(800, 450) );
		jScrollPane.setPreferredSize( new Dimension(800, 450) );
		
		// Both handlers must exist before the panel builders run, because those builders register
		// them on the text fields and sliders.
		textFieldHandler = new TextFieldHandler();
		changeHandler = new ChangeHandler();
		
		// Close/save panel
		JPanel saveClosePanel = new JPanel();
		GridLayout saveClosePanelLayout = 
		                new GridLayout(1, 2, 3, 3);
		saveClosePanel.setLayout(saveClosePanelLayout);
		// Save writes the current model parameters to a file; Close disposes the frame.
		saveDataFitModel = new JButton("Save");
		saveDataFitModel.setToolTipText("Save data-fit model to file " +
			        radialProfileDataFitModelFile);
		saveDataFitModel.setActionCommand("saveDataFitModel");
		saveDataFitModel.addActionListener(this);
		saveClosePanel.add(saveDataFitModel);
		closeWindow = new JButton("Close");
		closeWindow.setActionCommand("closeWindow");
		closeWindow.addActionListener(this);
		saveClosePanel.add(closeWindow);
		
		// Both builders read radialProfileDataFit and, while filling their labels, overwrite coef0
		// to coef5, sigma, scale and offset with the fit's values.
		JPanel rightPanel  = makeRightPanel();
		JPanel bottomPanel = makeBottomPanel();
			
	    // Layout: the chart spans columns 0 to 2 and rows 0 to 2, the bottom panel sits under it
	    // in row 3, the right panel fills column 3 over rows 0 to 3, and Save/Close sits in column
	    // 3, row 4. The 30-pixel insets add space above the bottom panel and below the buttons.
	    GridBagLayout       gridbag = new GridBagLayout();
	    GridBagConstraints  c       = new GridBagConstraints();
	    setLayout(gridbag);			

	    c.ipadx   = 0; c.ipady   = 0;
	    c.insets  = new Insets(3, 3, 3, 3);
	    c.fill    = GridBagConstraints.NONE;
	    c.gridx   = 0; c.gridy   = 0;
	    c.gridwidth = 3; c.gridheight = 3;
	    c.weightx = 1.0; c.weighty = 1.0;
	    c.anchor  = GridBagConstraints.CENTER;
	    gridbag.setConstraints(jScrollPane, c);
	    add(jScrollPane);
	    
	    c.insets  = new Insets(30, 3, 3, 3);
	    c.fill    = GridBagConstraints.NONE;
	    c.gridx   = 0; c.gridy   = 3;
	    c.gridwidth = 3; c.gridheight = 1;
	    c.weightx = 1.0; c.weighty = 1.0;
	    c.anchor  = GridBagConstraints.CENTER;
	    gridbag.setConstraints(bottomPanel, c);
	    add(bottomPanel);
	    
	    c.insets  = new Insets(3, 3, 3, 3);
	    c.fill    = GridBagConstraints.NONE;
	    c.gridx   = 3; c.gridy   = 0;
	    c.gridwidth = 1; c.gridheight = 4;
	    c.weightx = 1.0; c.weighty = 1.0;
	    c.anchor  = GridBagConstraints.CENTER;
	    gridbag.setConstraints(rightPanel, c);
	    add(rightPanel);
	    
	    c.insets  = new Insets(3, 3, 30, 3);
	    c.fill    = GridBagConstraints.NONE;
	    c.gridx   = 3; c.gridy   = 4;
	    c.gridwidth = 1; c.gridheight = 1;
	    c.weightx = 1.0; c.weighty = 1.0;
	    c.anchor  = GridBagConstraints.CENTER;
	    gridbag.setConstraints(saveClosePanel, c);
	    add(saveClosePanel);
	    
	    // With a valid model, scan sigma for the lowest chi^2 and then redraw. doDataFit copies
	    // adjustedSigma, which autoFindBestSigma sets, into sigma, and its repaint refreshes
	    // labels that still show the first fit. Otherwise the first fit stays on screen.
	    if (modelValidFlag == 1) {
	    	autoFindBestSigma();
	    	doDataFit();
	    }
	}
	
	/***************************************************************************
	* Find sigma with minimum chi2 and perform fit.
	*<P>
	* Scans sigma in three passes with decreasing step size.
	***************************************************************************/
	private void autoFindBestSigma() {
		// Each trial builds a full RadialProfileDataFit on the shared curve at scale 1 and offset
		// 0 and compares its chi^2. Only a strictly smaller chi^2 replaces the best, so ties keep
		// the earlier sigma, and the starting sigma stays if no trial beats it.
		RadialProfileDataFit    myRadialProfileDataFit  = null;
		RadialProfileDataFit    minRadialProfileDataFit = null;
		double sig;
    	
		// Steps of 5% of initial sigma around the initial sigma
    	double step   = 0.05 * sigma;
    	// Trial i is start + i * step for i from 1 to 99, so i = 51 lands on the center. Because
    	// 51 steps of 5% exceed sigma itself, start is clamped to 0.1 for any positive sigma; for
    	// sigma 2.0 the step is 0.1 and the trials run from 0.2 to 10.0.
    	double start  = sigma - 51 * step;
    	
    	// The 0.1 floor keeps every trial sigma positive.
    	if (start < 0.1)
    		start = 0.1;
		// Initialize minimum chi2
		sig           = sigma;
		// The minimum is seeded with the fit at the current sigma, so the result is never worse
		// than the starting point.
		minRadialProfileDataFit = 
		                new RadialProfileDataFit(curve, sig, 1.0, 0.0, sky);
		double minChi2          =
		                minRadialProfileDataFit.getChi2();
		
	    // Main loop
	    for (int i = 1; i < 100; i++) {
	    	sig             = start + i * step;
	        myRadialProfileDataFit =
	                        new RadialProfileDataFit(curve, sig, 1.0, 0.0, sky);
	        double chi2     = myRadialProfileDataFit.getChi2();
			if (chi2 < minChi2) {
				minChi2                 = chi2;
				minRadialProfileDataFit = myRadialProfileDataFit;
			}
	    }
	    
	    // Repeat with fixed step size
    	step   = 0.10;
    	sig    = minRadialProfileDataFit.getSigma();
    	start  = sig - 51 * step;
    	if (start < 0.1)
    		start = 0.1;
	    for (int i = 1; i < 100; i++) {
	    	sig = start + i * step;
	        myRadialProfileDataFit =
                            new RadialProfileDataFit(curve, sig, 1.0, 0.0, sky);
	        double chi2     = myRadialProfileDataFit.getChi2();
			if (chi2 < minChi2) {
				minChi2                 = chi2;
				minRadialProfileDataFit = myRadialProfileDataFit;
			}
	    }
	    
	    // Repeat again with smaller step size
    	step   = 0.01;
    	sig    = minRadialProfileDataFit.getSigma();
    	start  = sig - 51 * step;
    	if (start < 0.1)
    		start = 0.1;
	    for (int i = 1; i < 100; i++) {
	    	sig = start + i * step;
	        myRadialProfileDataFit =
                            new RadialProfileDataFit(curve, sig, 1.0, 0.0, sky);
	        double chi2     = myRadialProfileDataFit.getChi2();
			if (chi2 < minChi2) {
				minChi2                 = chi2;
				minRadialProfileDataFit = myRadialProfileDataFit;
			}
	    }
		
		// Adopt the best fit and copy its coefficients and sigma. adjustedSigma is set too, so the
		// doDataFit that follows in the constructor keeps this sigma. No labels change here; that
		// redraw refreshes them.
		radialProfileDataFit = minRadialProfileDataFit;
	    coef0 = radialProfileDataFit.getCoef0();
	    coef1 = radialProfileDataFit.getCoef1();
	    coef2 = radialProfileDataFit.getCoef2();
	    coef3 = radialProfileDataFit.getCoef3();
	    coef4 = radialProfileDataFit.getCoef4();
	    coef5 = radialProfileDataFit.getCoef5();
	    sigma = radialProfileDataFit.getSigma();
	    adjustedSigma = sigma;
	    
	    // Prints the chosen coefficients and sigma to standard output.
	    System.out.printf("A, B, C, D, E, F, Sigma = %e, %e, %e, %e, %e, %e, %e\n", 
	    		coef0, coef1, coef2, coef3, coef4, coef5, sigma);
	}
	
	/***************************************************************************
	* Separately make right panel of radial profile plot frame.
	***************************************************************************/
	 private JPanel makeRightPanel() {
		 // Built top to bottom: the equation text, a table of coefficients, sigma and FWHM, the
		 // sigma text box with Reset Sigma, the chi^2 label with the sigma slider, and the Set
		 // Slider and Recompute Fit buttons.
		 JPanel rightPanel = new JPanel();
		 rightPanel.setBorder(BorderFactory.createCompoundBorder(
				 BorderFactory.createTitledBorder(
				 "Create Data-Fit Model"), BorderFactory.createEmptyBorder(5,5,5,5)));
	     
	     // Un-named subpanel to hold model title
	     JPanel modelPanel = new JPanel();
	     GridLayout modelPanelLayout = new GridLayout(3,1,3,3);
	     modelPanel.setLayout(modelPanelLayout);
	     
	     JLabel modelTitleLabel = new JLabel("Radial-profile data-fit model:");
	     modelPanel.add(modelTitleLabel);
	     JLabel modelEquationLabel1 = new JLabel("S(r) = A + B r + C r^2 + D r^3 + ");
	     modelPanel.add(modelEquationLabel1);
	     JLabel modelEquationLabel2 = new JLabel("          E r^4 + F exp( -r^2 / (2 sigma^2) )");
	     modelPanel.add(modelEquationLabel2);
	     
	     // Un-named subpanel to hold 6 coefficients and sigma
	     JPanel coefPanel = new JPanel();
	     // Nine rows: six coefficients, sigma, a blank spacer and FWHM.
	     GridLayout coefPanelLayout = new GridLayout(9,1,10,10);
	     coefPanel.setLayout(coefPanelLayout);
	     coefPanel.setBackground(new Color(255,255,255));
	     coefPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	     coef0      = radialProfileDataFit.getCoef0();
	     labelCoef0 = new JLabel(String.format("A = %9.3e", coef0));
	     coefPanel.add(labelCoef0);
	     coef1       = radialProfileDataFit.getCoef1();
	     labelCoef1  = new JLabel(String.format("B = %9.3e", coef1));
	     coefPanel.add(labelCoef1);
	     coef2       = radialProfileDataFit.getCoef2();
	     labelCoef2  = new JLabel(String.format("C = %9.3e", coef2));
	     coefPanel.add(labelCoef2);
	     coef3       = radialProfileDataFit.getCoef3();
	     labelCoef3  = new JLabel(String.format("D = %9.3e", coef3));
	     coefPanel.add(labelCoef3);
	     coef4       = radialProfileDataFit.getCoef4();
	     labelCoef4  = new JLabel(String.format("E = %9.3e", coef4));
	     coefPanel.add(labelCoef4);
	     coef5       = radialProfileDataFit.getCoef5();
	     labelCoef5  = new JLabel(String.format("F = %9.3e", coef5));
	     coefPanel.add(labelCoef5);
	     sigma       = radialProfileDataFit.getSigma();
	     labelSigma  = new JLabel(String.format("sigma (pixels) = %.3f", sigma));
	     coefPanel.add(labelSigma); 
	     coefPanel.add(new JLabel(" "));
	     fwhm        = radialProfileDataFit.getFWHM();
	     labelFwhm   = new JLabel(String.format("FWHM (pixels) = %.2f", fwhm));
   	     labelFwhm.setFont(new Font(null, Font.BOLD, 13));
	     labelFwhm.setForeground(new Color(6,66,255));
	     coefPanel.add(labelFwhm);
	     
	     // Un-named subpanel to adjust sigma
	     JPanel sigmaPanel = new JPanel();
		 GridLayout sigmaPanelLayout = new GridLayout(2,1,3,3);
		 sigmaPanel.setLayout(sigmaPanelLayout);
	     JLabel sigmaTitleLabel = new JLabel("Optimize parameter sigma:");
	     sigmaPanel.add(sigmaTitleLabel);
	     JPanel sigmaInputPanel = new JPanel();
		 GridLayout sigmaInputPanelLayout = new GridLayout(1,2,3,3);
		 sigmaInputPanel.setLayout(sigmaInputPanelLayout);
	     // The box shows sigma in %9.3e form. Pressing Enter in it goes to TextFieldHandler, while
	     // Reset Sigma goes to actionPerformed; both parse the text through setSigma.
	     sigmaTextField = new JTextField(String.format("%9.3e", sigma), 7);
		 sigmaTextField.setToolTipText("Sigma used in data fitting to radial-profile model.");
	     sigmaTextField.addActionListener(textFieldHandler);		     
	     sigmaInputPanel.add(sigmaTextField);
		 resetSigma = new JButton("Reset Sigma");
		 resetSigma.setToolTipText(
		 "Reset sigma to value in left text box (which is at center of slider control below).");
		 resetSigma.setActionCommand("resetSigma");
		 resetSigma.addActionListener(this);
		 sigmaInputPanel.add(resetSigma);
	     sigmaPanel.add(sigmaInputPanel);
	     
	     // Un-named subpanel for chi2
	     JPanel chi2Panel = new JPanel();
	     GridLayout chi2PanelLayout = new GridLayout(3,1,3,3);
	     chi2Panel.setLayout(chi2PanelLayout);
	     JLabel chi2TitleLabel = new JLabel("Vary sigma to minimize Chi^2:");
	     chi2Panel.add(chi2TitleLabel);
	     double chi2         = radialProfileDataFit.getChi2();
	     labelRedundantChi2  = new JLabel(String.format("Chi^2 = %9.3e", chi2));
	     chi2Panel.add(labelRedundantChi2);
	     // The slider starts at 0, the center. Positions run from -50 to 50 percent around sigma.
	     sigmaAdjust = new JSlider (JSlider.HORIZONTAL, R_MIN, R_MAX, R_INIT);
	     sigmaAdjust.getAccessibleContext().setAccessibleDescription("sigmaAdjust");
		 sigmaAdjust.setToolTipText("Adjust sigma used in data fitting to radial-profile model.");
	     sigmaAdjust.addChangeListener(changeHandler);
	     sigmaAdjust.setOrientation(JSlider.HORIZONTAL);
	     sigmaAdjust.setMajorTickSpacing(20);
	     sigmaAdjust.setMinorTickSpacing(5);
	     sigmaAdjust.setPaintTicks(true);
	     sigmaAdjust.setPaintLabels(true);
	     chi2Panel.add(sigmaAdjust);
	     
	     // Un-named subpanel for sigmaSlider
	     JPanel sliderButtonPanel = new JPanel();
	     GridLayout sliderButtonPanelLayout = new GridLayout(2,1,3,3);
	     sliderButtonPanel.setLayout(sliderButtonPanelLayout);
		 // Set Slider only moves the slider's value into sigma and recenters, with no refit.
		 // Recompute Fit does the same through doDataFit and then redraws.
		 setAdjustedSigma = new JButton("Set Slider");
		 setAdjustedSigma.setToolTipText(
		 "Set sigma to slider-control value (reposition value at slider center and reset value in text box).");
		 setAdjustedSigma.setActionCommand("setAdjustedSigma");
		 setAdjustedSigma.addActionListener(this);
		 sliderButtonPanel.add(setAdjustedSigma);
		 doDataFit = new JButton("Recompute Fit");
		 doDataFit.setToolTipText("Compute data-fit model.");
		 doDataFit.setActionCommand("doDataFit");
		 doDataFit.addActionListener(this);
		 sliderButtonPanel.add(doDataFit);
	     
	     // Rows: model text 0, coefficient table 1 to 4, sigma input 5, chi^2 and slider 6,
	     // buttons 7. The insets set once here apply to every row.
	     GridBagLayout       gridbag = new GridBagLayout();
	     GridBagConstraints  c       = new GridBagConstraints();
	     rightPanel.setLayout(gridbag);			

	     c.ipadx   = 0; c.ipady   = 0;
	     c.insets  = new Insets(3, 10, 3, 10);
	     c.fill    = GridBagConstraints.NONE;
	     c.gridx   = 0; c.gridy   = 0;
	     c.gridwidth = 1; c.gridheight = 1;
	     c.weightx = 1.0; c.weighty = 1.0;
	     c.anchor  = GridBagConstraints.CENTER;
	     gridbag.setConstraints(modelPanel, c);
	     rightPanel.add(modelPanel);
	     
	     c.fill    = GridBagConstraints.NONE;
	     c.gridx   = 0; c.gridy   = 1;
	     c.gridwidth = 1; c.gridheight = 4;
	     c.weightx = 1.0; c.weighty = 1.0;
	     c.anchor  = GridBagConstraints.CENTER;
	     gridbag.setConstraints(coefPanel, c);
	     rightPanel.add(coefPanel);
	     
	     c.fill    = GridBagConstraints.NONE;
	     c.gridx   = 0; c.gridy   = 5;
	     c.gridwidth = 1; c.gridheight = 1;
	     c.weightx = 1.0; c.weighty = 1.0;
	     c.anchor  = GridBagConstraints.CENTER;
	     gridbag.setConstraints(sigmaPanel, c);
	     rightPanel.add(sigmaPanel);
	     
	     c.fill    = GridBagConstraints.NONE;
	     c.gridx   = 0; c.gridy   = 6;
	     c.gridwidth = 1; c.gridheight = 1;
	     c.weightx = 1.0; c.weighty = 1.0;
	     c.anchor  = GridBagConstraints.CENTER;
	     gridbag.setConstraints(chi2Panel, c);
	     rightPanel.add(chi2Panel);
	     
	     c.fill    = GridBagConstraints.NONE;
	     c.gridx   = 0; c.gridy   = 7;
	     c.gridwidth = 1; c.gridheight = 1;
	     c.weightx = 1.0; c.weighty = 1.0;
	     c.anchor  = GridBagConstraints.CENTER;
	     gridbag.setConstraints(sliderButtonPanel, c);
	     rightPanel.add(sliderButtonPanel);
			
		 return rightPanel;
	 }
	 
		/***************************************************************************
		* Separately make bottom panel of radial profile plot frame.
		***************************************************************************/
		 private JPanel makeBottomPanel() {
			 // Two rows, for scale and for offset, each with a value label, text box, reset button
			 // and slider. The chi^2 label and the Set Sliders and Auto Minimize buttons form a
			 // column at the right spanning both rows.
			 JPanel bottomPanel = new JPanel();
			 bottomPanel.setBorder(BorderFactory.createCompoundBorder(
					 BorderFactory.createTitledBorder(
					 "Scale and Offset the Model for Application to Any Source by Minimizing Chi^2"), 
					 BorderFactory.createEmptyBorder(5,5,5,5)));
		     
		     // The center scale and offset are taken from the current fit.
		     scale = radialProfileDataFit.getScale();
		     labelScale = new JLabel(String.format("scale = %9.3e", scale));
		     JLabel scaleTitleLabel = new JLabel("Scale the model:");
		     scaleTextField  = new JTextField(String.format("%9.3e", scale), 7);
			 scaleTextField.setToolTipText("Scale the radial-profile model.");
		     scaleTextField.addActionListener(textFieldHandler);
			 resetScale = new JButton("Reset Scale");
			 resetScale.setToolTipText("Reset model scale factor to value in left text box.");
			 resetScale.setActionCommand("resetScale");
			 resetScale.addActionListener(this);
		     scaleAdjust = new JSlider (JSlider.HORIZONTAL, R_MIN, R_MAX, R_INIT);
		     scaleAdjust.getAccessibleContext().setAccessibleDescription("scaleAdjust");
			 scaleAdjust.setToolTipText("Adjust scale applied to radial-profile model.");
		     scaleAdjust.addChangeListener(changeHandler);
		     scaleAdjust.setOrientation(JSlider.HORIZONTAL);
		     scaleAdjust.setMajorTickSpacing(20);
		     scaleAdjust.setMinorTickSpacing(5);
		     scaleAdjust.setPaintTicks(true);
		     scaleAdjust.setPaintLabels(true);
		     
		     offset = radialProfileDataFit.getOffset();
		     labelOffset = new JLabel(String.format("offset = %9.3e", offset));
		     JLabel offsetTitleLabel = new JLabel("Offset the model:");
		     offsetTextField = new JTextField(String.format("%9.3e", offset), 7);
			 offsetTextField.setToolTipText("Offset the radial-profile model.");
		     offsetTextField.addActionListener(textFieldHandler);
			 resetOffset = new JButton("Reset Offset");
			 resetOffset.setToolTipText("Change model offset to value in left text box.");
			 resetOffset.setActionCommand("resetOffset");
			 resetOffset.addActionListener(this);
		     offsetAdjust  = new JSlider (JSlider.HORIZONTAL, R_MIN, R_MAX, R_INIT);
		     offsetAdjust.getAccessibleContext().setAccessibleDescription("offsetAdjust");
			 offsetAdjust.setToolTipText("Adjust offset applied to radial-profile model.");
		     offsetAdjust.addChangeListener(changeHandler);
		     offsetAdjust.setOrientation(JSlider.HORIZONTAL);
		     offsetAdjust.setMajorTickSpacing(20);
		     offsetAdjust.setMinorTickSpacing(5);
		     offsetAdjust.setPaintTicks(true);
		     offsetAdjust.setPaintLabels(true);
		     
		     // Un-named subpanel for 'Set' and 'Auto' buttons
		     JPanel chiButtonPanel = new JPanel();
		     GridLayout chiButtonPanelLayout = new GridLayout(3,1,3,3);
		     chiButtonPanel.setLayout(chiButtonPanelLayout);
		     double chi2           = radialProfileDataFit.getChi2();
		     labelChi2             = new JLabel(String.format("Chi^2 = %9.3e", chi2));
		     chiButtonPanel.add(labelChi2);
			 setScaleAndOffset = new JButton("Set Sliders");
			 setScaleAndOffset.setToolTipText(
			 "Set scale and offset to slider-control values (reposition respective values at slider centers and reset values in text boxes).");
			 // Action command strings must match those tested in actionPerformed; this one is
			 // "setAdjustedScaleAndOffset", not the button's field name.
			 setScaleAndOffset.setActionCommand("setAdjustedScaleAndOffset");
			 setScaleAndOffset.addActionListener(this);
			 chiButtonPanel.add(setScaleAndOffset);
			 autoFitScaleAndOffset = new JButton("Auto Minimize");
			 autoFitScaleAndOffset.setToolTipText(
			 "Compute best scale and offset values by minimizing Chi^2.");
			 autoFitScaleAndOffset.setActionCommand("autoFitScaleAndOffset");
			 autoFitScaleAndOffset.addActionListener(this);
			 chiButtonPanel.add(autoFitScaleAndOffset);
		     
		     GridBagLayout       gridbag = new GridBagLayout();
		     GridBagConstraints  c       = new GridBagConstraints();
		     bottomPanel.setLayout(gridbag);			

		     // Columns: value label 0, text box 1 to 2, reset button 3, slider 4 to 6, chi^2 and
		     // buttons 7.
		     c.ipadx   = 0; c.ipady   = 0;
		     c.insets  = new Insets(10, 10, 10, 10);
		     // Scale
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 0; c.gridy   = 0;
		     c.gridwidth = 1; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(labelScale, c);
		     bottomPanel.add(labelScale);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 1; c.gridy   = 0;
		     c.gridwidth = 2; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(scaleTextField, c);
		     bottomPanel.add(scaleTextField);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 3; c.gridy   = 0;
		     c.gridwidth = 1; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(resetScale, c);
		     bottomPanel.add(resetScale);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 4; c.gridy   = 0;
		     c.gridwidth = 3; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(scaleAdjust, c);
		     bottomPanel.add(scaleAdjust);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 7; c.gridy   = 0;
		     c.gridwidth = 1; c.gridheight = 2;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(chiButtonPanel, c);
		     bottomPanel.add(chiButtonPanel);
		     // Offset
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 0; c.gridy   = 1;
		     c.gridwidth = 1; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(labelOffset, c);
		     bottomPanel.add(labelOffset);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 1; c.gridy   = 1;
		     c.gridwidth = 2; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(offsetTextField, c);
		     bottomPanel.add(offsetTextField);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 3; c.gridy   = 1;
		     c.gridwidth = 1; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(resetOffset, c);
		     bottomPanel.add(resetOffset);
		     c.fill    = GridBagConstraints.NONE;
		     c.gridx   = 4; c.gridy   = 1;
		     c.gridwidth = 3; c.gridheight = 1;
		     c.weightx = 1.0; c.weighty = 1.0;
		     c.anchor  = GridBagConstraints.CENTER;
		     gridbag.setConstraints(offsetAdjust, c);
		     bottomPanel.add(offsetAdjust);
				
			 return bottomPanel;
		 }

	 
	 /***************************************************************************
	  * Create dataset.
	  *<P>
	  * @param   sig  Sigma
	  * @param   sca  Scale
	  * @param   ofs  Offset
	  * @param   df   Do data fit flag: 0 => fit with the given sigma;
	  *               1 => fit new curve, or else use the model saved on disk;
	  *               else => use old coefficients
	  * @return  Data set of radial profile, marker lines and data-fit curve
	 ***************************************************************************/
	  private XYDataset createDataset(double sig, double sca, double ofs, int df) {
		  // rmin and rmax start at opposite extremes, so the first sample sets both. They track
		  // the range of the measured values used for the marker lines.
		  double rmin =  ExtendedMath.BIGGESTDOUBLE;
		  double rmax = -ExtendedMath.BIGGESTDOUBLE;
		  
		  // Get aperture and sky-annulus radii and sky level
		  int apertureMajorRadius;
		  int innerAnnulusRad;
		  int outerAnnulusRad;
		  // The three property keys must hold numeric text. The major radius is parsed as a double
		  // and truncated (12.7 becomes 12). The annulus radii must be integer text, or
		  // Integer.valueOf throws NumberFormatException.
		  properties = APT.getProperties();
		  double majorRadius = Double.valueOf(
		                               properties.getProperty("ellipseMajorRadius"));
		  apertureMajorRadius = (int)majorRadius;
		  innerAnnulusRad = Integer.valueOf(
		                               properties.getProperty("radiusSkyAnnulusInner"));
		  outerAnnulusRad = Integer.valueOf(
		                               properties.getProperty("radiusSkyAnnulusOuter"));
		  double skyLevel = controlJFrame.getSky();
		  
	      // Both loops below run over the X array's length, so the Y array is taken to be the same
	      // length.
	      double radialProfileX[] = imageCalculator.getRadialProfileX();
		  double radialProfileY[] = imageCalculator.getRadialProfileY();
		  
		  double [] xdata = new double [radialProfileX.length];
		  double [] ydata = new double [radialProfileY.length];

		  // Don't destroy measured values
		  if (fluxConvFlag == 1) {
			  for (int k = 0; k < radialProfileX.length; k++) {
				  xdata[k] = radialProfileX[k];
				  ydata[k] = radialProfileY[k] * fluxConv;
			  }
			  sky = skyLevel * fluxConv;
		  } else {
			  for (int k = 0; k < radialProfileX.length; k++) {
				  xdata[k] = radialProfileX[k];
				  ydata[k] = radialProfileY[k];
			  }
			  sky = skyLevel;
		  }
		  
		  String curveLabel;
		  // With noSkyFlag 1 the sky is not subtracted, so the legend says "Source + sky".
		  if (noSkyFlag == 1)
			  curveLabel = "Source + sky";
		  else
			  curveLabel = "Source";
		  XYSeries series1 = new XYSeries(curveLabel);
		  
		  // Writes the measured profile in the plotted units, including any flux conversion.
		  SaveDataToFile savePixelFluxFile = new SaveDataToFile(xdata, ydata, xdata.length, radialProfileFile);
		  
		  for (int k = 0; k < xdata.length; k++) {
			  series1.add(xdata[k], ydata[k]);
			  if (ydata[k] < rmin)
				  rmin = ydata[k];
			  if (ydata[k] > rmax)
				  rmax = ydata[k];
		  }
		  
		  // For aperture and sky lines
		  double lowerAxisLimit;
		  // Vertical marker lines start at 0 when any value is negative. Otherwise they start 10%
		  // of the data's span below zero: values from 10 to 110 give -10.
		  if (rmin < 0.0)
			  lowerAxisLimit = 0.0;
		  else
		      lowerAxisLimit = -0.1 * (rmax - rmin);

		  // Each marker is a two-point series, drawn as a vertical line at its radius from
		  // lowerAxisLimit up to the largest measured value.
		  XYSeries series2 = new XYSeries("Aperture");
		  series2.add(apertureMajorRadius, lowerAxisLimit);
		  series2.add(apertureMajorRadius, rmax);
		  
		  XYSeries series3 = new XYSeries("Inner sky");
		  series3.add(innerAnnulusRad, lowerAxisLimit);
		  series3.add(innerAnnulusRad, rmax);
		  
		  XYSeries series4 = new XYSeries("Outer sky");
		  series4.add(outerAnnulusRad, lowerAxisLimit);
		  series4.add(outerAnnulusRad, rmax);
		  
		  // For sky level
		  XYSeries series5 = new XYSeries("Sky level (median)");
		  series5.add(0.0, sky);
		  series5.add(outerAnnulusRad + 0.5, sky);
		  
		  // For zero-level baseline
		  XYSeries series6 = new XYSeries("Zero level");
		  series6.add(0.0, 0.0);
		  series6.add(outerAnnulusRad + 0.5, 0.0);

		  // For fit values; series7 is added below
		  XYSeriesCollection dataset = new XYSeriesCollection();
		  dataset.addSeries(series1);
		  dataset.addSeries(series2);
		  dataset.addSeries(series3);
		  dataset.addSeries(series4);
		  dataset.addSeries(series5);
		  dataset.addSeries(series6);
		  
		  // Rebuilt on every call from the plotted data and kept in a field for autoFindBestSigma.
		  curve = new Curve(xdata, ydata, xdata.length);
		  
		  // Mode 0: fit at the given sigma, scale and offset.
		  if (df == 0 ) {  // Fit with the given sigma
			  radialProfileDataFit = new RadialProfileDataFit(curve, sig, sca, ofs, sky);
		  } else if (df == 1) { // Do the full Marquardt fit
			  // Mode 1 runs the Marquardt fit only when modelValidFlag is 1, seeding it with
			  // zeros, the peak value rmax and 1.0. A result is accepted only if it converged with
			  // sigma between 0.001 and 1000. Otherwise the fit is built from the saved model file
			  // name.
			  boolean converged = false;
			  if (modelValidFlag == 1) {
				  FitMarquardt fitMarquardt = new FitMarquardt(curve, 0.0, 0.0, 0.0,
						  0.0, 0.0, rmax, 1.0);
				  converged = fitMarquardt.getConverged();
				  if (converged) { // New curve
					  coef0 = fitMarquardt.getCoef0();
					  coef1 = fitMarquardt.getCoef1();
					  coef2 = fitMarquardt.getCoef2();
					  coef3 = fitMarquardt.getCoef3();
					  coef4 = fitMarquardt.getCoef4();
					  coef5 = fitMarquardt.getCoef5();
					  sig = fitMarquardt.getSigma();
					  if (sig < 0.001 || sig > 1000.0)
						  converged = false;  // Reject implausible sigma
				  }
			  }
			  if (converged) {
			      radialProfileDataFit = new RadialProfileDataFit(curve, 
			    	  coef0, coef1, coef2, coef3, coef4, coef5, sig, sca, ofs, modelValidFlag, sky);
			  } else {
				  radialProfileDataFit = new RadialProfileDataFit(curve, sig, sca, ofs,
					  radialProfileDataFitModelFile, sky);
			  }
		  } else { // Do minor curve changes without recomputing fit
			  // Any other mode, 2 in this class, reuses the stored coefficients and changes only
			  // sigma, scale and offset. The scale and offset controls use it so the fitted shape
			  // stays put.
			  radialProfileDataFit =
			    new RadialProfileDataFit(curve, coef0, coef1, coef2, coef3,
			    		  coef4, coef5, sig, sca, ofs, modelValidFlag, sky);
		  }
		  	  
		  double [] xnew = radialProfileDataFit.getXNew();
		  double [] ynew = radialProfileDataFit.getYNew();
		  
		  XYSeries series7 = new XYSeries("Data fit");

	      // Save data fit curve to file
		  SaveDataToFile saveDataFitCurveFile =
				  new SaveDataToFile(xnew, ynew, xnew.length, radialProfileDataFitCurveFile);

		  // Each fitted value goes through imageCalculator's per-pixel sky model, then the flux
		  // conversion, so the curve lands in the same units as the measured points.
		  for (int k = 0; k < xnew.length; k++) {
			  ynew[k] = imageCalculator.applyPerPixelSkyModel(ynew[k]);
			  if (fluxConvFlag == 1) {
				  ynew[k] = ynew[k] * fluxConv;
			  }
			  series7.add(xnew[k], ynew[k]);
			  if (ynew[k] < rmin)
				  rmin = ynew[k];
			  if (ynew[k] > rmax)
				  rmax = ynew[k];
		  }
		  
		  // Added last, so it is index 6; createChart sets no color for it, and it uses the
		  // renderer's default paint.
		  dataset.addSeries(series7);
		  
		  return dataset;
	  }
	  
		/***************************************************************************
		 * Create chart
		 *<P>
		 * @param   dataset    Radial profile curves
		 * @return  Chart of the radial profile curves
		***************************************************************************/
		private JFreeChart createChart(XYDataset dataset) {
			
			String yLabel;
			
			// With no sky subtraction the title is capitalized, so "flux DENSITY" becomes "Flux
			// density (units)". Otherwise it is prefixed with "Sky-subtracted" and lowercased. The
			// title must be non-empty, or substring(0, 1) throws.
			if (fluxConvFlag == 0) {
				String title = APT.getDefaultTitle();
				if (noSkyFlag == 1)
					yLabel = title.substring(0, 1).toUpperCase() +
	                         title.substring(1, title.length()).toLowerCase() + " (" + bunit + ")";
				else
					yLabel = "Sky-subtracted " +
					         title.toLowerCase() + " (" + bunit + ")";
			} else {
				if (noSkyFlag == 1)
				    yLabel = fluxDataTitle.substring(0, 1).toUpperCase() +
					         fluxDataTitle.substring(1, fluxDataTitle.length()).toLowerCase() + 
					         " (" + fluxDataUnits + ")";
				else
					yLabel = "Sky-subtracted " + fluxDataTitle.toLowerCase() + 
					         " (" + fluxDataUnits + ")";	
			}
			
	        // The three flags turn on the legend and tooltips and leave URLs off.
	        JFreeChart chart = ChartFactory.createXYLineChart(chartTitle,      
	                                                    "Distance from aperture center (pixels)",
	                                                    yLabel,
	                                                    dataset,                 
	                                                    PlotOrientation.VERTICAL,
	                                                    true,                    
	                                                    true,                     
	                                                    false                    
	                                                    );
	        chart.setBackgroundPaint(Color.white);

	        XYPlot plot = (XYPlot) chart.getPlot();
	        plot.setBackgroundPaint(Color.darkGray);
	        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
	        plot.setDomainGridlinePaint(Color.white);
	        plot.setRangeGridlinePaint(Color.white);
	        
	        // Customize series characteristics	        
	        XYLineAndShapeRenderer renderer = 
	        						(XYLineAndShapeRenderer) plot.getRenderer();
	        renderer.setSeriesPaint( 0, Color.cyan );
	        renderer.setSeriesPaint( 1, Color.red );
	        renderer.setSeriesPaint( 2, Color.green );
	        renderer.setSeriesPaint( 3, Color.yellow );
	        renderer.setSeriesPaint( 4, ChartColor.LIGHT_MAGENTA );
	        
	        renderer.setSeriesShapesVisible( 0, true );
	        renderer.setSeriesShapesFilled(  0, true);  // default is false
	        renderer.setSeriesShapesVisible( 1, false );
	        renderer.setSeriesShapesFilled(  1, false);
	        renderer.setSeriesShapesVisible( 2, false );
	        renderer.setSeriesShapesFilled(  2, false);
	        renderer.setSeriesShapesVisible( 3, false );
	        renderer.setSeriesShapesFilled(  3, false);
	        renderer.setSeriesShapesVisible( 4, false );
	        renderer.setSeriesShapesFilled(  4, false);
	        renderer.setSeriesShapesVisible( 5, false );
	        renderer.setSeriesShapesFilled(  5, false);
	        
	        // Don't draw inner and outer sky lines if noSkyFlag
	        if (APT.getNoSkyFlag() != 1) {
	            renderer.setSeriesLinesVisible( 2, true );
	            renderer.setSeriesLinesVisible( 3, true );
	        } else {
	        	renderer.setSeriesLinesVisible( 2, false );
	            renderer.setSeriesLinesVisible( 3, false );
	        }
	        
	        if (fluxConvFlag == 1) {
		        // Scientific tick labels for converted data, so 12345 shows as 1.23E4.
		        DecimalFormat decimalFormat = new DecimalFormat("0.00E0");
		        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		        rangeAxis.setNumberFormatOverride(decimalFormat);
	        }
	        
	        // Annotation
	        double xLowerBound = plot.getDomainAxis().getLowerBound();
	        double xUpperBound = plot.getDomainAxis().getUpperBound();
	        double yLowerBound = plot.getRangeAxis().getLowerBound();
	        double yUpperBound = plot.getRangeAxis().getUpperBound();
	        Date dateNow = new Date(System.currentTimeMillis());
	        XYTextAnnotation annotation = new XYTextAnnotation(dateNow.toString(),
	                      0.85 * (xUpperBound - xLowerBound) + xLowerBound,
	                      0.95 * (yUpperBound - yLowerBound) + yLowerBound);
	        // Painted the same white as the gridlines.
	        annotation.setPaint(plot.getDomainGridlinePaint());
	        plot.addAnnotation(annotation);

	        return chart;

		}
		
		/***************************************************************************
		* Create and show GUI.
		***************************************************************************/
		public void createAndShowGUI() {		
			//Create and set up the window.
	        frame = new JFrame(chartTitle + " Plot");
	        // Must be called after construction. Closing the window disposes it, as the Close
	        // button does.
	        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        
	        //Create and set up the content pane.
	        this.setOpaque(true); //content panes must be opaque
	        frame.setContentPane(this);
	        
	        //Locate relative to the main GUI.
	        Point pointOfMainGUI = controlJFrame.getLocationOnScreen();
	        Point pointOfFrame = new Point((int)pointOfMainGUI.getX() + 100,
	        		                       (int)pointOfMainGUI.getY() + 100);
	        frame.setLocation(pointOfFrame);
	         
	        // Set the default button
	        frame.getRootPane().setDefaultButton(closeWindow);
	        closeWindow.requestFocus();
			
	        //Display the window.
			frame.setSize(new Dimension(1000,500));
			// pack resizes the frame to its contents' preferred sizes.
			frame.pack();
			frame.setVisible(true);		
		}
		
	/***************************************************************************
	* Replot with current values, placing adjusted sigma at slider bar center
	* with scale and offset reset.
	***************************************************************************/
	public void doDataFit() {
		// Resets scale and offset to 1 and 0, centers all three sliders and makes adjustedSigma
		// the new center sigma. Zeroing a slider that had been moved fires ChangeHandler, so the
		// center fields are assigned before each setValue(0).
		scale = 1.0;
		offset = 0.0;
		scaleTextField.setText(String.format("%9.3e", scale));
		offsetTextField.setText(String.format("%9.3e", offset));
		scaleAdjust.setValue(0);
	    scaleAdjust.revalidate();
	    offsetAdjust.setValue(0);
	    offsetAdjust.revalidate();
		sigma          = adjustedSigma;
		sigmaTextField.setText(String.format("%9.3e", sigma));
		sigmaAdjust.setValue(0);
	    sigmaAdjust.revalidate();
		
    	// Mode 0 refits at the new sigma with scale 1 and offset 0.
    	repaintChart(sigma, scale, offset, 0);
	}

	/***************************************************************************
	* Respond to actions (of secondary panel features).
	***************************************************************************/
	@Override
	public void actionPerformed(ActionEvent evt) {
        // Dispatches on the action command strings set in the constructor and panel builders.
        if (evt.getActionCommand().equals("closeWindow")) {
        	frame.dispose();
        } else if (evt.getActionCommand().equals("doDataFit")) {
        	doDataFit();
        } else if (evt.getActionCommand().equals("autoFitScaleAndOffset")) {
    		// Auto Minimize asks the current fit to solve for scale and offset, makes the results
    		// both the centers and the targets, and redraws in mode 2, keeping the coefficients.
    		radialProfileDataFit.doDataFitForScaleAndOffset();
    		scale = radialProfileDataFit.getScale();
    		offset = radialProfileDataFit.getOffset();
    		adjustedScale = scale;
    		adjustedOffset = offset;
    		scaleTextField.setText(String.format("%9.3e", scale));
    		offsetTextField.setText(String.format("%9.3e", offset));
    		scaleAdjust.setValue(0);
    	    scaleAdjust.revalidate();
    	    offsetAdjust.setValue(0);
    	    offsetAdjust.revalidate();
        	repaintChart(sigma, scale, offset, 2);
        } else if (evt.getActionCommand().equals("setAdjustedSigma")) {
    		// Set Slider recenters on the slider's sigma without a redraw; the slider handler
    		// already drew the chart with adjustedSigma.
    		scale = 1.0;
    		offset = 0.0;
    		scaleTextField.setText(String.format("%9.3e", scale));
    		offsetTextField.setText(String.format("%9.3e", offset));
    		scaleAdjust.setValue(0);
    	    scaleAdjust.revalidate();
    	    offsetAdjust.setValue(0);
    	    offsetAdjust.revalidate();
    		sigma          = adjustedSigma;
    		sigmaTextField.setText(String.format("%9.3e", sigma));
    		sigmaAdjust.setValue(0);
    	    sigmaAdjust.revalidate();
        } else if (evt.getActionCommand().equals("setAdjustedScaleAndOffset")) {
    		// Set Sliders makes the slider targets the new centers; no redraw is needed, since the
    		// sliders already drew with these values.
    		scale                = adjustedScale;
    		offset               = adjustedOffset;
        	scaleTextField.setText(String.format("%9.3e", scale));
        	offsetTextField.setText(String.format("%9.3e", offset));
        	scaleAdjust.setValue(0);
    	    scaleAdjust.revalidate();
    	    offsetAdjust.setValue(0);
    	    offsetAdjust.revalidate();
        } else if (evt.getActionCommand().equals("resetSigma")) {
    		scale = 1.0;
    		offset = 0.0;
    		scaleTextField.setText(String.format("%9.3e", scale));
    		offsetTextField.setText(String.format("%9.3e", offset));
    		scaleAdjust.setValue(0);
    	    scaleAdjust.revalidate();
    	    offsetAdjust.setValue(0);
    	    offsetAdjust.revalidate();
    		// Invalid text in the sigma box gives 1.0. The parsed sigma becomes center and target,
    		// and the model is refit in mode 0.
    		setSigma();
    		adjustedSigma  = sigma;
    		sigmaTextField.setText(String.format("%9.3e", sigma));
    		sigmaAdjust.setValue(0);
    	    sigmaAdjust.revalidate();
    	    repaintChart(sigma, scale, offset, 0);
        } else if (evt.getActionCommand().equals("resetScale")) {
        	// Invalid text gives 1.0. Mode 2 keeps the coefficients and applies the new scale.
        	setScale();
    		adjustedScale  = scale;
    		scaleTextField.setText(String.format("%9.3e", scale));
    		scaleAdjust.setValue(0);
    	    scaleAdjust.revalidate();
        	repaintChart(sigma, scale, offset, 2);
        } else if (evt.getActionCommand().equals("resetOffset")) {
        	// Invalid text gives 0.0. Mode 2 keeps the coefficients and applies the new offset.
        	setOffset();
    		adjustedOffset = offset;
    		offsetTextField.setText(String.format("%9.3e", offset));
    		offsetAdjust.setValue(0);
    	    offsetAdjust.revalidate();
        	repaintChart(sigma, scale, offset, 2);
	    } else if (evt.getActionCommand().equals("saveDataFitModel")) {
	    	// The warning is informational; the parameters are saved whether or not the model is
	    	// valid.
	    	if (modelValidFlag != 1) {
	    		JOptionPane errorDialog = this.errorDialog;
	    		JOptionPane.showMessageDialog(this,
	    			"The radial-profile model has been derived under conditions that\n" +
	    		    "invalidate it for use in APT interpolation.  For a valid model,\n" +
	    			"the following settings on the \"More Settings\" panel are required:\n" +
	    		    "1. Select \"Model 0 = No aperture interpolation\" source algorithm;\n" +
	    			"2. Select \"Model A = No sky-background subtraction\" sky algorithm; and\n" +
	    			"3. Do not check the \"Perform new image-data conversion\" checkbox.\n\n" +
	                "Saving this radial-profile model anyway.\n\n\n",
	                "Warning",
	                JOptionPane.WARNING_MESSAGE, null);
	    	}
	    	// Ten name/value pairs. sigma, scale and offset are the center values, not the slider
	    	// targets, and modelValidFlag is written as 1.0 or 0.0.
	    	String[] coefName = new String[10];
	    	double[] coefValue = new double[10];
	    	coefName[0]  = "A";
	    	coefName[1]  = "B";
	    	coefName[2]  = "C";
	    	coefName[3]  = "D";
	    	coefName[4]  = "E";
	    	coefName[5]  = "F";
	    	coefName[6]  = "sigma";
	    	coefName[7]  = "scale";
	    	coefName[8]  = "offset";
	    	coefName[9]  = "modelValidFlag";
	    	coefValue[0] = radialProfileDataFit.getCoef0();
	    	coefValue[1] = radialProfileDataFit.getCoef1();
	    	coefValue[2] = radialProfileDataFit.getCoef2();
	    	coefValue[3] = radialProfileDataFit.getCoef3();
	    	coefValue[4] = radialProfileDataFit.getCoef4();
	    	coefValue[5] = radialProfileDataFit.getCoef5();
	    	coefValue[6] = sigma;
	    	coefValue[7] = scale;
	    	coefValue[8] = offset;
	    	coefValue[9] = modelValidFlag;
			SaveDataToFile saveDataFitModelFile = 
			    new SaveDataToFile(coefName, coefValue, coefName.length, radialProfileDataFitModelFile);
	    }

	}

	/**
	 * Private class ChangeHandler to handle JSlider changes
	 */  
	private class ChangeHandler implements ChangeListener {
		/** JSlider displacement handler */
		@Override
		public void stateChanged( ChangeEvent e ) {
			// The slider is identified by its accessible description rather than by reference.
			JSlider source = (JSlider)e.getSource();
			String s = source.getAccessibleContext().getAccessibleDescription();
			if (s.equals("sigmaAdjust")) {
				// Acts only once the drag ends, when getValueIsAdjusting is false, so each release
				// costs one refit rather than one per drag step.
				if (!source.getValueIsAdjusting()) {
					int fps = source.getValue();
					// Sigma 2.0 at position -25 gives 1.5. Moving sigma resets scale and offset to
					// 1 and 0 and refits in mode 0, while sigma itself stays the center.
					adjustedSigma = sigma * (1.0 + 0.01 * fps);
					scale = 1.0;
					offset = 0.0;
			    	scaleTextField.setText(String.format("%9.3e", scale));
			    	offsetTextField.setText(String.format("%9.3e", offset));
					scaleAdjust.setValue(0);
				    scaleAdjust.revalidate();
				    offsetAdjust.setValue(0);
				    offsetAdjust.revalidate();
					repaintChart(adjustedSigma, scale, offset, 0);
				}
		    } else if (s.equals("scaleAdjust")) {
			    if (!source.getValueIsAdjusting()) {  // Scale value
			    	int fps = source.getValue();
			        // Scale 1.0 at position 30 gives 1.3. The redraw uses mode 2 and the current
			        // adjustedOffset, so the other slider's pending value is kept.
			        adjustedScale = scale      * (1.0 + 0.01 * fps);
		        	repaintChart(sigma, adjustedScale, 
		        			              adjustedOffset, 2);
		        }
		    } else if (s.equals("offsetAdjust")) {
			    if (!source.getValueIsAdjusting()) {
			    	int fps = source.getValue();
			    	// At offset zero the position is used directly, so 12 gives 12.0. Otherwise it
			    	// is a percent of |offset|: offset -4 at position 25 gives -3.0, so moving
			    	// right always raises the offset, whatever its sign.
			    	if (offset == 0.0)
			    		adjustedOffset = offset     + fps;
			    	else
			    		adjustedOffset = offset + Math.abs(offset) * 0.01 * fps;
		        	repaintChart(sigma, adjustedScale, 
		        			              adjustedOffset, 2);
			    }
			}
        }
	}

	/**
	 * Private class TextFieldHandler to handle JTextField changes
	 */  
	private class TextFieldHandler implements ActionListener {
		/** JTextField entry handler */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Enter in the sigma box resets scale and offset, both their targets, and both sliders
			// before reading the new sigma.
			if (e.getSource() == sigmaTextField) {
				scale = 1.0;
				offset = 0.0;
				adjustedScale = scale;
				adjustedOffset = offset;
		    	scaleTextField.setText(String.format("%9.3e", scale));
		    	offsetTextField.setText(String.format("%9.3e", offset));
				scaleAdjust.setValue(0);
			    scaleAdjust.revalidate();
			    offsetAdjust.setValue(0);
			    offsetAdjust.revalidate();
				// adjustedSigma takes the typed sigma so that later actions keep it.
				setSigma();
				adjustedSigma = sigma;
				sigmaAdjust.setValue(0);
			    sigmaAdjust.revalidate();
				repaintChart(sigma, scale, offset, 0);
			} else if (e.getSource() == scaleTextField) {
				// A typed scale becomes both center and target; mode 2 keeps the coefficients.
				setScale();
				adjustedScale = scale;
				scaleAdjust.setValue(0);
			    scaleAdjust.revalidate();
				repaintChart(sigma, scale, offset, 2);
			} else if (e.getSource() == offsetTextField) {
				// A typed offset becomes both center and target; mode 2 keeps the coefficients.
				setOffset();
				adjustedOffset = offset;
				offsetAdjust.setValue(0);
			    offsetAdjust.revalidate();
				repaintChart(sigma, scale, offset, 2);
			}
		}
	}


	/***************************************************************************
	* Set sigma from text box value.
	***************************************************************************/
	private void setSigma() {
		String s = sigmaTextField.getText();
		try {
			// Double.valueOf accepts the %9.3e text this class writes, such as "2.000e+00", and
			// surrounding spaces. Any number passes, including zero or negative.
			sigma = Double.valueOf(s);
		}
		catch (NumberFormatException nfException) {
            		sigma = 1.0;
		}			
	}

	/***************************************************************************
	* Set scale from text box value.
	***************************************************************************/
	private void setScale() {
		String s = scaleTextField.getText();
		try {
			// Same parsing as setSigma, with 1.0 as the fallback.
			scale = Double.valueOf(s);
		}
		catch (NumberFormatException nfException) {
            		scale = 1.0;
		}			
	}

	/***************************************************************************
	* Set offset from text box value.
	***************************************************************************/
	private void setOffset() {
		String s = offsetTextField.getText();
		try {
			// Same parsing as setSigma, with 0.0 as the fallback.
			offset = Double.valueOf(s);
		}
		catch (NumberFormatException nfException) {
            		offset = 0.0;
		}			
	}

	/***************************************************************************
	 * Recreate dataset and chart, and update the displayed values.
	***************************************************************************/
	private void repaintChart(double sig, double sca, double ofs, int df) {
    	// df goes straight to createDataset: 0 refits at sig, and 2 keeps the coefficients. The
    	// constructor calls createDataset with 1 directly, not through here.
    	dataset = createDataset(sig, sca, ofs, df);
		chart = createChart(dataset);
		chartPanel.setChart(chart);
		chartPanel.repaint();
		
		// Both chi^2 labels show the same new value. The coefficient fields are refreshed from the
		// fit just built.
		double chi2             = radialProfileDataFit.getChi2();
		labelRedundantChi2.setText(String.format("Chi2 = %9.3e", chi2));
		labelChi2.setText(String.format("Chi2 = %9.3e", chi2));
		coef0                   = radialProfileDataFit.getCoef0();
		labelCoef0.setText(String.format("A = %9.3e", coef0));
		coef1                   = radialProfileDataFit.getCoef1();
		labelCoef1.setText(String.format("B = %9.3e", coef1));
		coef2                   = radialProfileDataFit.getCoef2();
		labelCoef2.setText(String.format("C = %9.3e", coef2));
		coef3                   = radialProfileDataFit.getCoef3();
		labelCoef3.setText(String.format("D = %9.3e", coef3));
		coef4                   = radialProfileDataFit.getCoef4();
		labelCoef4.setText(String.format("E = %9.3e", coef4));
		coef5                   = radialProfileDataFit.getCoef5();
		labelCoef5.setText(String.format("F = %9.3e", coef5));
		// The sigma, scale and offset labels show the arguments passed in, which are the slider
		// targets when called from ChangeHandler, while the text boxes keep the center values.
		labelSigma.setText(String.format("sigma (pixels) = %.3f", sig));
		fwhm        = radialProfileDataFit.getFWHM();
		labelFwhm.setText(String.format("FWHM (pixels) = %.2f", fwhm));
		labelScale.setText(String.format("scale = %9.3e", sca));
		labelOffset.setText(String.format("offset = %9.3e", ofs));
	}
	 

}
