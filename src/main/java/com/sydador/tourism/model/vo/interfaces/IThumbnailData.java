package com.sydador.tourism.model.vo.interfaces;

/**
 * Has a thumbnail image
 */
public interface IThumbnailData {

    /**
     * thumbnailImageURL
     */
    public static final String SYNC_COLUMN_THUMB_URL = "thumbnailImageURL";

    /**
     * Getter
     * @return
     */
    String getThumbnailImageURL();

    /**
     * Setter
     * @param thumbnailImageURL
     */
    void setThumbnailImageURL(String thumbnailImageURL);
}
