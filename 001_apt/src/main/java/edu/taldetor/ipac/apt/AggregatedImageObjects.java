package edu.taldetor.ipac.apt;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources that the segmentation of the thresholded image found, each with the number of its
 * pixels above the threshold, in the same order.
 */
public class AggregatedImageObjects {

    private List<Source> sources = new ArrayList<Source>();
    private List<Integer> numbersOfPixels = new ArrayList<Integer>();

    public void addSource(Source source, int numberOfPixels) {
        sources.add(source);
        numbersOfPixels.add(numberOfPixels);
    }

    public int getNumber() {
        return sources.size();
    }

    public List<Source> getSources() {
        return sources;
    }

    /**
     * Number of pixels of source k of getSources().
     */
    public int getNumberOfPixels(int k) {
        return numbersOfPixels.get(k);
    }

}
