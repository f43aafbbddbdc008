/*
 * Checks GradeSampler's quartiles, median and padded x range against data sets worked out by hand.
 */
package zalvitia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GradeSamplerTest {

    /**
     * The three expected values come first and the sample follows them.
     */
    private static void assertQuartiles(double q1, double median, double q3, double... data) {
        GradeSampler s = new GradeSampler(data);
        assertEquals(q1, s.getFirstQuartile(), 1e-9, "first quartile");
        assertEquals(median, s.getMedian(), 1e-9, "median");
        assertEquals(q3, s.getThirdQuartile(), 1e-9, "third quartile");
    }

    @Test
    void medianAndQuartilesOfEachBranch() {
        // Samples of three to seven values cover each branch, for example 5,4,3,2,1 gives 1.75, 3
        // and 4.25.
        assertQuartiles(1, 2, 3, 3, 1, 2);
        assertQuartiles(1.5, 2.5, 3.5, 4, 3, 2, 1);
        assertQuartiles(1.75, 3, 4.25, 5, 4, 3, 2, 1);
        assertQuartiles(2, 3.5, 5, 6, 5, 4, 3, 2, 1);
        assertQuartiles(2.25, 4, 5.75, 7, 6, 5, 4, 3, 2, 1);
    }

    @Test
    void xRangeIsPaddedByFivePercentOrByOneForASingleValue() {
        // The range is 100 - 60 = 40, and 5% of it is 2, so the range becomes 58 to 102; two equal
        // values have no spread and widen by 1 on each side.
        GradeSampler spread = new GradeSampler(new double[] {100, 60, 80});
        assertEquals(58, spread.getXMin(), 1e-9);
        assertEquals(102, spread.getXMax(), 1e-9);
        GradeSampler single = new GradeSampler(new double[] {5, 5});
        assertEquals(4, single.getXMin(), 1e-9);
        assertEquals(6, single.getXMax(), 1e-9);
    }
}
