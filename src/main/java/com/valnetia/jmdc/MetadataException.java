package com.valnetia.jmdc;

import java.io.IOException;

/**
 * Exception thrown by classes within the metadata capture package.
 */
public class MetadataException extends IOException {

    /**
     * Extends IOException, so a caller catching IOException also catches this.
     */
    private static final long serialVersionUID = -6120832682080437368L;

    public MetadataException() {
        super();
    }

    public MetadataException(String s) {
        super(s);
    }

}
