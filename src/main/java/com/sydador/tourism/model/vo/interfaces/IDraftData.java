package com.sydador.tourism.model.vo.interfaces;

/**
 * Published or not
 */
public interface IDraftData {

    /**
     * isPublished
     */
    public static final String SYNC_COLUMN_IS_PUBLISHED = "published";

    /**
     * Getter
     * @return
     */
    Boolean getIsPublished();

    /**
     * Setter
     * @param isPublished
     */
    void setIsPublished(Boolean isPublished);
}
