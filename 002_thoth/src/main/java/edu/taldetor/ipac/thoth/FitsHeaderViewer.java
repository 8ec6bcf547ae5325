package edu.taldetor.ipac.thoth;

/**
 * Thoth's FITS-header window: the header text file written by FitsImageViewer, shown read-only
 * beside the viewer. It is apt's header viewer opened from Thoth's FitsImageViewer.
 */
public class FitsHeaderViewer extends edu.taldetor.ipac.apt.FitsHeaderViewer {

    public FitsHeaderViewer(FitsImageViewer viewer, Thoth t, String file, String title,
                            int w, int h) {
        super(viewer, file, title, w, h);
    }
}
