package com.sydador.tourism.model.vo.interfaces;

/**
 * Is this featured?
 */
public interface IFeaturedData {

    /**
     * is featured
     */
    public static final String SYNC_COLUMN_IS_FEATURED = "featured";

    /**
     * Getter
     * @return
     */
    Boolean getIsFeatured();

    /**
     * Setter
     * @param isFeatured
     */
    void setIsFeatured(Boolean isFeatured);
}
