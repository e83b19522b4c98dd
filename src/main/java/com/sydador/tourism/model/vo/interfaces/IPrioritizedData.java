package com.sydador.tourism.model.vo.interfaces;

/**
 * Has a priority value
 */
public interface IPrioritizedData {

    /**
     * Priority
     */
    public static final String SYNC_COLUMN_PRIORITY = "priority";

    /**
     * Getter
     * @return
     */
    int getPriority();

    /**
     * Setter
     * @param priority
     */
    void setPriority(int priority);
}
