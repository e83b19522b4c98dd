package com.sydador.tourism.model.vo.interfaces;

/**
 * Has a title
 */
public interface ITitleData {

    /**
     * title
     */
    public static final String SYNC_COLUMN_TITLE = "title";

    /**
     * Getter
     * @return
     */
    String getTitle();

    /**
     * Setter
     * @param title
     */
    void setTitle(String title);
}
