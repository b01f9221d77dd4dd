package com.bea.workshop.common.util.fileio.virtualfs;

/**
 * Thrown when two different files would stand at the same virtual path.
 */
public final class ConflictingPathsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConflictingPathsException(String message) {
        super(message);
    }
}
