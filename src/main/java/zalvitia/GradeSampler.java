/*
 * Holds a sorted copy of a set of grades and gives both summary statistics and a smoothed curve
 * for graph drawing. The curve is a sum of Gaussian bumps, one per grade, whose width is the slush
 * value. Loading data works out the running sums, a padded x range and the curve's peak; changing
 * slush works out the peak again. When a Graph is attached, both setters repaint it.
 */
package zalvitia;

import java.util.Arrays;

/**
 * GradeSampler is a {@link Graph.Sampler} for a set of grades: it samples a smoothed
 * distribution curve built from Gaussian "smudges" placed on each data point.
 */
public class GradeSampler implements Graph.Sampler {

    /**
     * Share of the data range added as padding on each side, and also the floor on the starting
     * slush.
     */
    private static double SLUSH_MULT = 0.05;

    private double[] data;
    private double xmin, xmax, ymax;
    private double total, total_sq;
    private double slush;
    private int bar_width = 10;
    
    private Graph graph = null;
    
    public GradeSampler(double[] data) {
        setData(data);
        // Example: grades 60 to 100 pad to 58..102, so slush starts at 44 * 0.05 = 2.2.
        double slush_guess = (xmax - xmin) * SLUSH_MULT;
        if (slush_guess < SLUSH_MULT) {
            slush_guess = SLUSH_MULT;
        }
        setSlush(slush_guess);
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
    }
    
    public void setData(double[] data) {
        this.data = new double[data.length];
        System.arraycopy(data, 0, this.data, 0, this.data.length);
        // Sorting lets the median and quartiles index the array directly; an empty array throws at
        // data[0].
        Arrays.sort(this.data);
        total = this.data[0];
        total_sq = total * total;
        xmin = this.data[0];
        xmax = this.data[0];
        for (int i = 1; i < this.data.length; i++) {
            double x = this.data[i];
            total += x;
            total_sq += x * x;
            if (x > xmax) {
                xmax = x;
            }
            if (x < xmin) {
                xmin = x;
            }
        }
        double width = xmax - xmin;
        // Example: 60..100 has width 40 and becomes 58..102; if all grades are equal, the range is
        // widened by 1 on each side instead.
        if (width > 0.0) {
            xmin -= width * SLUSH_MULT;
            xmax += width * SLUSH_MULT;
        } else {
            xmin -= 1.0;
            xmax += 1.0;
        }
        // Works out ymax again with the current slush, since the peak depends on the data.
        setSlush(slush);
        if (graph != null) {
            graph.repaint();
        }
    }
    
    public double getSlush() {
        return slush;
    }
    
    public void setSlush(double slush) {
        this.slush = slush;
        // ymax is the largest curve value found at any data point; points between grades are not
        // checked.
        this.ymax = sample(data[0]);
        for (int i = 0; i < data.length; i++) {
            double ymax_new = sample(data[i]);
            if (ymax_new > ymax) {
                ymax = ymax_new;
            }
        }
        if (graph != null) {
            graph.repaint();
        }
    }
    
    public double getMean() {
        return total / data.length;
    }
    
    public double getStandardDeviation() {
        double mean = getMean();
        // Population deviation from the running sums: for grades 1 and 3, 10/2 - 2*2 = 1, so the
        // result is 1.
        return Math.sqrt(total_sq / data.length - mean * mean);
    }
    
    public double getMedian() {
        int n = data.length;
        if (n % 2 == 1) {
            return data[(n - 1) / 2];
        } else {
            // Example: n = 4 averages data[1] and data[2]; n = 5 returns data[2].
            return 0.5 * data[(n - 2) / 2] + 0.5 * data[n / 2];
        }
    }
    
    public double getFirstQuartile() {
        int n = data.length;
        // Fewer than 4 grades: the minimum is returned.
        if (n < 4) {
            return data[0];
        } 
        if (n % 4 == 0) {
            return 0.5 * data[n / 4 - 1] + 0.5 * data[n / 4];
        } else if (n % 4 == 2) {
            return data[(n - 2) / 4];
        } else if (n % 4 == 1) {
            // Example: n = 5 gives 0.25*data[0] + 0.75*data[1]; n = 6 gives data[1]; n = 7 gives
            // 0.75*data[1] + 0.25*data[2].
            return 0.25 * data[(n - 1) / 4 - 1] + 0.75 * data[(n - 1) / 4];
        } else {
            return 0.75 * data[(n + 1) / 4 - 1] + 0.25 * data[(n + 1) / 4];
        }
    }
    
    public double getThirdQuartile() {
        int n = data.length;
        if (n < 4) {
            // Fewer than 4 grades: the maximum is returned.
            return data[n - 1];
        } 
        if (n % 4 == 0) {
            return 0.5 * data[3 * n / 4 - 1] + 0.5 * data[3 * n / 4];
        } else if (n % 4 == 2) {
            return data[3 * (n - 2) / 4 + 1];
        } else if (n % 4 == 1) {
            // Example: n = 5 gives 0.75*data[3] + 0.25*data[4]; n = 6 gives data[4]; n = 7 gives
            // 0.25*data[4] + 0.75*data[5].
            return 0.75 * data[3 * (n - 1) / 4] + 0.25 * data[3 * (n - 1) / 4 + 1];
        } else {
            return 0.25 * data[3 * (n + 1) / 4 - 2] + 0.75 * data[3 * (n + 1) / 4 - 1];
        }
    }
    
    /**
     * Overrides the padded bound; ymax is not recalculated and no repaint happens.
     */
    public void setXMin(double xmin) {
        this.xmin = xmin;
    }
    
    public void setXMax(double xmax) {
        this.xmax = xmax;
    }
    
    public double getXMin() {
        return xmin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMin() {
        // The curve is a sum of exponentials, so it is never negative.
        return 0.0;
    }

    public double getYMax() {
        return ymax;
    }


    public double sample(double x) {
        // sum of Gaussian bumps of width slush centred on each data point

        double y = 0.0;
        for (int i = 0; i < data.length; i++) {
            double z = (data[i] - x) / slush;
            // Each bump is 1 at its own grade: with slush 2, a grade of 80 adds e^-1, about 0.37,
            // at x = 82.
            y += Math.exp(-(z * z));
        }
        return y;
    }

    
}//end class GradeSampler
