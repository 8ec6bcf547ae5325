/*
 * Tests Statistics on data holding one NaN, which is counted as bad and left out, so the median of
 * 1, 2, 3, 4 and 10 is 3, and the absolute deviations sum to 11 over 5 points, giving 2.2. It also
 * tests ExtendedMath.computePolarDataPoints, which returns the radius as x and the angle in
 * degrees as y.
 */
package edu.taldetor.ipac.thoth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import edu.taldetor.ipac.apt.ExtendedMath;
import edu.taldetor.ipac.apt.Pt;

/** The statistics helpers on data holding a NaN, and the polar conversion of the polar chart. */
class SharedStatisticsHelpersTest
{
    @Test
    void statisticsSkipTheNaN()
    {
        Statistics statistics = new Statistics(new double[] {1, 2, Double.NaN, 3, 4, 10});
        assertEquals(1, statistics.getNumBadDataPoints());
        assertEquals(3.0, statistics.getMedian(), 1e-12);
        // mean of |x - 3| over 1, 2, 3, 4, 10
        assertEquals(2.2, statistics.getMeanAbsDev(), 1e-12);
    }

    @Test
    void cartesianToPolarPoints()
    {
        // The point (0, 2) gives radius 2 at 90 degrees and (-3, 0) gives 180 degrees. The point
        // (1, -1) comes out at 315 rather than -45, so angles are reported as positive degrees.
        Pt[] polar = ExtendedMath.computePolarDataPoints(new Pt[] {new Pt(0, 2), new Pt(-3, 0), new Pt(1, -1)});
        assertEquals(2.0, polar[0].getX(), 1e-12);
        assertEquals(90.0, polar[0].getY(), 1e-12);
        assertEquals(180.0, polar[1].getY(), 1e-12);
        assertEquals(Math.sqrt(2), polar[2].getX(), 1e-12);
        assertEquals(315.0, polar[2].getY(), 1e-12);
    }
}
