package com.sydador.tourism.model.vo.interfaces;

/**
 * Data used to make an address in the system
 */
public interface IAddressData {

    /**
     * Street
     */
    public static final String SYNC_COLUMN_STREET = "street";

    /**
     * City
     */
    public static final String SYNC_COLUMN_CITY = "city";

    /**
     * Province
     */
    public static final String SYNC_COLUMN_PROVINCE = "province";

    /**
     * Country
     */
    public static final String SYNC_COLUMN_COUNTRY = "country";

    /**
     * Postal Code
     */
    public static final String SYNC_COLUMN_POSTAL_CODE = "postalcode";

    /**
     * Getter
     */
    String getStreet();

    /**
     * Setter
     * @param street
     */
    void setStreet(String street);

    /**
     * Getter
     */
    String getCity();

    /**
     * Setter
     * @param city
     */
    void setCity(String city);

    /**
     * Getter
     */
    String getProvince();

    /**
     * Setter
     * @param province
     */
    void setProvince(String province);

    /**
     * Getter
     */
    String getCountry();

    /**
     * Setter
     * @param country
     */
    void setCountry(String country);

    /**
     * Getter
     */
    String getPostalCode();

    /**
     * Setter
     * @param postalCode
     */
    void setPostalCode(String postalCode);
}
