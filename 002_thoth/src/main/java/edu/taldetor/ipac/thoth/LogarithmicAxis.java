package edu.taldetor.ipac.thoth;

import java.text.DecimalFormat;

/**
 * jfreechart's logarithmic axis with a tick-label number format of the caller's choice, such as
 * "0.00", kept through later range changes.
 */
public class LogarithmicAxis extends org.jfree.chart.axis.LogarithmicAxis {

    private String numberFormat;

    public LogarithmicAxis(String label) {
        super(label);
    }

    public LogarithmicAxis(String label, String numberFormat) {
        super(label);
        setupNumberFmtObj(numberFormat);
    }

    /**
     * Uses the DecimalFormat pattern for the tick labels from now on; null goes back to
     * jfreechart's own choice.
     */
    public void setupNumberFmtObj(String numberFormat) {
        this.numberFormat = numberFormat;
        setupNumberFmtObj();
    }

    @Override
    protected void setupNumberFmtObj() {
        if (numberFormat != null && numberFormatterObj instanceof DecimalFormat) {
            ((DecimalFormat) numberFormatterObj).applyPattern(numberFormat);
        } else {
            super.setupNumberFmtObj();
        }
    }

    @Override
    public void setupSmallLogFlag() {
        super.setupSmallLogFlag();
    }
}
