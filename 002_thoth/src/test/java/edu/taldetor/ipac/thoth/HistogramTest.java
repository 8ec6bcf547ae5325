/*
 * Checks Histogram on four bins holding 1, 5, 2 and 2. The sum is 10, the mode is bin 1, and the
 * cumulative value is (1 + 5) / 10 = 0.6 at bin 1 and 1.0 at the last bin. The cumulative value
 * 0.8, which is (1 + 5 + 2) / 10, is found at bin 2.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The image histogram that the histogram-equalisation stretch reads back. */
class HistogramTest
{
    @Test
    void cumulativeDistributionAndModeOfAnImageHistogram()
    {
        Histogram histogram = new Histogram();
        histogram.setNumberOfBins(4);
        histogram.setHistogram(new double[] {1, 5, 2, 2});

        assertEquals(10, histogram.getHistogramSum());
        assertEquals(1, histogram.computeHistogramModeBin());
        assertEquals(0.6, histogram.getCumDisFuncVal(1), 1e-12);
        assertEquals(1.0, histogram.getCumDisFuncVal(3), 1e-12);
        assertEquals(2, histogram.getCumDistBin(0.8));
    }
}
