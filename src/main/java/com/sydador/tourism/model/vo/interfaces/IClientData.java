package com.sydador.tourism.model.vo.interfaces;

/**
 * Client ID holder
 */
public interface IClientData {

    /**
     * The client ID
     */
    public static final String SYNC_COLUMN_CLIENT_ID = "clientid";

    /**
     * Getter
     * @return
     */
    String getClientId();

    /**
     * Setter
     * @param clientId
     */
    void setClientId(String clientId);
}
