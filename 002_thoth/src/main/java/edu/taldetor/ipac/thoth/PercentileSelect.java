package edu.taldetor.ipac.thoth;

/**
 * <p> Title: Thoth</p>
 *
 * Class to handle selection of percentile data, allowing interpolation
 * for percentile values.
 */
public class PercentileSelect {

    private final boolean DEBUG = false;
    //----------------------------------------------------------------------------------------
    //  parameters
    //----------------------------------------------------------------------------------------
    private double[] data;

    //----------------------------------------------------------------------------------------
    //  initialization
    //----------------------------------------------------------------------------------------
    public PercentileSelect(double[] array) {
        // The array is kept by reference, and select(int) reorders it in place, so the caller's
        // array is changed.
        data = array;
    }

    /**
     * Selects percentile value from double array of data,
     * using linear interpolation for percentile not falling on
     * array boundary.
     * @param d percentile fractional value in range of 0.0 to 1.0 corresponding to 0 and 100%
     * @return percentile value interpolated from neighboring values in array
     */
    public double select(double d) {

        int n = data.length;

        // only simple linear interpolation between neighboring ranks is supported;
        // beware of endpoint issues if other methods are added
        double k = d * (n - 1);
        // Ranks are zero-based, so d maps to fractional rank d*(n-1). With n = 5 and d = 0.3, k =
        // 1.2, l1 = 1 and l2 = 2, and the result is p1 + 0.2*(p2 - p1). An empty array throws
        // ArrayIndexOutOfBoundsException. d is not clamped to 0..1.
        int l1 = (int) k;
        int l2 = l1 + 1;
        // For d = 1.0, k = n-1 and l2 would fall past the last element. Clamping makes l2 equal
        // l1, so the last-ranked value is returned without interpolating.
        if (l2 > (n - 1)) {
            l2 = n - 1;
        }

        // The second select runs on the array already partitioned around l1. It still returns the
        // rank-l2 value, because select(int) always starts from the full range.
        double p1 = select(l1);
        if (l2 == l1) {
            return p1;
        }

        double p2 = select(l2);
        double slope = p2 - p1;
        // Together with the next line this is p1 + slope*(k - l1), the line through (l1, p1) and
        // (l2, p2).
        double yint = p1 - slope * l1;
        double p = slope * k + yint;

        return p;
    }

    /**
     * Method to rearrange an array so that the element numbered k has the
     * same value as is found in a sorted list of the array, and all elements
     * numbered < k are <= to it, and all larger are >=.
     * This is the so-called quick select algorithm.
     * @param k number of element to return
     * @return value of the kth smallest array element
     */
    public double select(int k) {

        int i, j, l, mid;
        double datum;

        l = 0;
        int n = data.length;
        int ir = n - 1;

        for (;;) {

            // at most two elements left in the active partition
            if (ir <= (l + 1)) {
                // With two elements left, a single compare-and-swap puts them in order, so data[k]
                // holds its sorted value.
                if ((ir == l + 1) && (data[ir] < data[l])) {
                    swap(data, l, ir);
                }
                return data[k];
            } else {
                // Median of three: the middle element moves to l+1, then data[l] <= data[l+1] <=
                // data[ir]. The outer two act as sentinels for the scans below.
                mid = (l + ir) >> 1;
                swap(data, mid, l + 1);
                if (data[l] > data[ir]) {
                    swap(data, l, ir);
                }
                if (data[l + 1] > data[ir]) {
                    swap(data, l + 1, ir);
                }
                if (data[l] > data[l + 1]) {
                    swap(data, l, l + 1);
                }
                i = l + 1;
                j = ir;
                // The pivot is the median of the three, held at l+1 until the scans cross.
                datum = data[l + 1];
                for (;;) {
                    i++;
                    if (!(i + 1 < n) || data[i] >= datum) {
                        while (j > 0) {
                            if (data[--j] <= datum) {
                                break;
                            }
                        }
                        // Once the scans cross, j is the pivot's final sorted position. It is
                        // swapped in, and the search continues only on the side holding k.
                        if (j < i) {
                            data[l + 1] = data[j];
                            data[j] = datum;
                            // When j == k both bounds move, the range empties, and the next pass
                            // returns data[k].
                            if (j >= k) {
                                ir = j - 1;
                            }
                            if (j <= k) {
                                l = i;
                            }
                            break;
                        }
                        swap(data, i, j);
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //  utilities
    //----------------------------------------------------------------------------------------   
    private void swap(double[] d, int i, int j) {
        //swap two elements in double array
        double dummy = d[i];
        d[i] = d[j];
        d[j] = dummy;
    }
}
