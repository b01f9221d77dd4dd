package com.bea.workshop.common.util;

/**
 * A class to box XML parse exceptions
 */
public final class XmlParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so XML parse failures can propagate without throws clauses.
     */
    public XmlParseException(Exception cause) {
        super(cause);
    }
}
