package com.sydador.tourism.model.vo.interfaces;

/**
 * The media URL
 */
public interface IMediaData {

    /**
     * This is the media URL
     */
    public static final String SYNC_COLUMN_MEDIA_URL = "mediaurl";

    /**
     * Getter
     * @return
     */
    String getMediaURL();

    /**
     * Setter
     * @param mediaURL
     */
    void setMediaURL(String mediaURL);
}
