package com.sydador.tourism.model.vo.interfaces;

/**
 * A reference
 */
public interface IReferenceData {

    /**
     * reference
     */
    public static final String SYNC_COLUMN_REFERENCE = "reference";

    /**
     * Getter
     * @return
     */
    String getReference();

    /**
     * Setter
     * @param reference
     */
    void setReference(String reference);
}
