package com.sydador.tourism.model.vo.interfaces;

/**
 * Belongs to a circuit
 */
public interface ICircuitData {

    /**
     * The circuit ID.
     */
    public static final String SYNC_COLUMN_CIRCUIT_ID = "circuitid";

    /**
     * Getter
     * @return
     */
    public String getCircuitId();

    /**
     * This updates the object's circuit ID.
     * @param circuitId
     */
    public void setCircuitId(String circuitId);
}
