package com.valnetia.jmdc;

/**
 * Implemented by each format class so callers can ask for its MIME type.
 */
public interface MetadataContainer {

    /**
     * Returns the format specific MIME type of the container.
     * @return Format specific MIME type.
     */
    public abstract String getMimeType();

}
