package com.sydador.tourism.model.vo.interfaces;

/**
 * Text used in various entities
 */
public interface ITextData {

    /**
     * text
     */
    public static final String SYNC_COLUMN_TEXT = "text";

    /**
     * Getter
     * @return
     */
    String getText();

    /**
     * Setter
     * @param text
     */
    void setText(String text);
}
