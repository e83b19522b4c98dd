package com.sydador.tourism.model.vo.interfaces;

/**
 * The object has an ordering value
 */
public interface IOrderedData {

    /**
     * The ordering value
     */
    public static final String SYNC_COLUMN_ORDERING_VALUE = "orderingvalue";

    /**
     * Getter
     *
     * @return
     */
    Float getOrderingValue();

    /**
     * Setter
     *
     * @param orderingValue
     */
    void setOrderingValue(Float orderingValue);
}
