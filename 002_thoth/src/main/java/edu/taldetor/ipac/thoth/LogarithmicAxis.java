package edu.taldetor.ipac.thoth;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * jfreechart's logarithmic axis whose tick labels follow a number format of the caller's choice,
 * such as "0.00E00", on a horizontal axis as well as on a vertical one.
 */
public class LogarithmicAxis extends org.jfree.chart.axis.LogarithmicAxis {

    public LogarithmicAxis(String label) {
        super(label);
    }

    public LogarithmicAxis(String label, String numberFormat) {
        super(label);
        setupNumberFmtObj(numberFormat);
    }

    /**
     * Writes the tick labels with this DecimalFormat pattern from now on (it becomes the number
     * format override); null goes back to jfreechart's own labels.
     */
    public void setupNumberFmtObj(String numberFormat) {
        setNumberFormatOverride((numberFormat == null) ? null : new DecimalFormat(numberFormat));
    }

    /**
     * jfreechart's vertical ticks use the override, its horizontal ones come here.
     */
    @Override
    protected String makeTickLabel(double value, boolean forceFmtFlag) {
        NumberFormat override = getNumberFormatOverride();
        if (override != null) {
            return override.format(value);
        }
        return super.makeTickLabel(value, forceFmtFlag);
    }

    @Override
    public void setupSmallLogFlag() {
        super.setupSmallLogFlag();
    }
}
