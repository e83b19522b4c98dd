package com.sydador.tourism.model.vo.interfaces;

/**
 * Has a profile image
 */
public interface IProfileImageData {

    /**
     * Profile image
     */
    public static final String SYNC_COLUMN_PROFILE_IMAGE_URL = "profileimageurl";

    /**
     * Getter
     * @return
     */
    String getProfileImageURL();

    /**
     * Setter
     * @param profileImageURL
     */
    void setProfileImageURL(String profileImageURL);
}
