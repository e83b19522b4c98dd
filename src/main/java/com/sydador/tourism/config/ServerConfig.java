package com.sydador.tourism.config;

/**
 * Where the app's backend lives and which credentials it is called with. Each app subclasses it
 * and returns its own client id and API key for the server type it is built with.
 */
public class ServerConfig {

    /**
     * Java system property that points the app at its backend, read before the environment.
     */
    public static final String API_URL_PROPERTY = "tourism.apiUrl";
    /**
     * Environment variable read when the system property is not set.
     */
    public static final String API_URL_ENV = "TOURISM_API_URL";
    /**
     * Used when neither setting is given: the backend on this machine.
     */
    public static final String DEFAULT_API_URL = "http://localhost:8089/";

    /**
     * 0 production, 1 test, anything else dev. Subclasses decide what each value selects.
     */
    protected int serverType;

    public ServerConfig(int serverType) {
        this.serverType = serverType;
    }

    /**
     * Base URL of the backend, always ending in '/', since the client requests
     * apiURL + "tables/" + table name.
     */
    public String getApiURL() {
        String apiURL = System.getProperty(API_URL_PROPERTY);
        if (apiURL == null || apiURL.trim().isEmpty()) {
            apiURL = System.getenv(API_URL_ENV);
        }
        if (apiURL == null || apiURL.trim().isEmpty()) {
            apiURL = DEFAULT_API_URL;
        }
        apiURL = apiURL.trim();
        if (!apiURL.endsWith("/")) {
            apiURL += "/";
        }
        return apiURL;
    }

    /**
     * Overridden by the app's own config; the base class has no key.
     */
    public String getApiKey() {
        return null;
    }

    /**
     * Overridden by the app's own config; the base class has no client.
     */
    public String getClientId() {
        return null;
    }
}
