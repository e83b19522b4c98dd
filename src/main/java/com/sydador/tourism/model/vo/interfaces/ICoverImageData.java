package com.sydador.tourism.model.vo.interfaces;

/**
 * A possible cover image
 */
public interface ICoverImageData {

    /**
     * the cover image
     */
    public static final String SYNC_COLUMN_COVER_IMAGE_URL = "coverimageurl";

    /**
     * Getter
     *
     * @return
     */
    String getCoverImageURL();

    /**
     * Setter
     *
     * @param coverImageURL
     */
    void setCoverImageURL(String coverImageURL);
}
