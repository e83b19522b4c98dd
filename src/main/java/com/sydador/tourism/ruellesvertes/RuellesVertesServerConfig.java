/*
 * Supplies the client id and API key for one of three server environments, chosen by an integer
 * server type. The constructor stores the type in the base class and also in a static field, and
 * both getters read that static field. The last instance constructed therefore decides the result
 * for every instance.
 */
package com.sydador.tourism.ruellesvertes;

import com.sydador.tourism.config.ServerConfig;

public class RuellesVertesServerConfig extends ServerConfig {

    /**
     * Starts at 2, which falls to the dev branch of both getters until a constructor overwrites
     * it.
     */
    public static int serverType = 2;

    public RuellesVertesServerConfig(int serverType) {
        super(serverType);
        RuellesVertesServerConfig.serverType = serverType;
    }

    //clientId
    private static class ClientId {
        static final String production = "YOUR_PRODUCTION_CLIENT_ID";
        static final String test = "YOUR_TEST_CLIENT_ID";
        static final String dev = "YOUR_DEV_CLIENT_ID";
    }

    //apiKey
    private static class ApiKey {
        static final String production = "YOUR_PRODUCTION_API_KEY";
        static final String test = "YOUR_TEST_API_KEY";
        static final String dev = "YOUR_DEV_API_KEY";
    }

    @Override
    public String getClientId() {
        String clientId;
        // 0 selects production and 1 selects test; any other value, such as the starting 2 or a
        // negative number, selects dev.
        switch(serverType) {
            case 0:
                clientId = ClientId.production;
                break;
            case 1:
                clientId = ClientId.test;
                break;
            default:
                clientId = ClientId.dev;
                break;
        }

        return clientId;
    }

    @Override
    public String getApiKey() {
        String apiKey;
        // Uses the same mapping as getClientId, so a key and an id read with the same type belong
        // to the same environment.
        switch(serverType) {
            case 0:
                apiKey = ApiKey.production;
                break;
            case 1:
                apiKey = ApiKey.test;
                break;
            default:
                apiKey = ApiKey.dev;
                break;
        }

        return apiKey;
    }
}
