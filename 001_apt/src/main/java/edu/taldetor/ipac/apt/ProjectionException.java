package edu.taldetor.ipac.apt;

/**
 * Thrown by a projection for a position that lies off its map.
 */
public class ProjectionException extends Exception {

    public ProjectionException(String message) {
        super(message);
    }
}
