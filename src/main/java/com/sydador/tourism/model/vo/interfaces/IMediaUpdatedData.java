package com.sydador.tourism.model.vo.interfaces;

import java.util.Date;

/**
 * When was this last updated
 */
public interface IMediaUpdatedData {

    /**
     * When the media was last updated
     */
    public static final String SYNC_COLUMN_MEDIA_UPDATED_AT = "mediaupdatedat";

    /**
     * Getter
     *
     * @return
     */
    Date getMediaUpdatedAt();

    /**
     * Setter
     *
     * @param mediaUpdatedAt
     */
    void setMediaUpdatedAt(Date mediaUpdatedAt);
}
