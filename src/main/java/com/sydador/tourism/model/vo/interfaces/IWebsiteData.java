package com.sydador.tourism.model.vo.interfaces;

/**
 * A reference to a website
 */
public interface IWebsiteData {

    /**
     * website url
     */
    public static final String SYNC_COLUMN_WEBSITE_URL = "websiteurl";

    /**
     * Getter
     * @return
     */
    String getWebsiteURL();

    /**
     * Setter
     * @param websiteURL
     */
    void setWebsiteURL(String websiteURL);
}
