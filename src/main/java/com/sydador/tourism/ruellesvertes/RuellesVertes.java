/*
 * Configures this app variant, then runs the shared startup: production server settings (type 0),
 * with the circuit, circuit path and geofence features on and favorites off.
 */
package com.sydador.tourism.ruellesvertes;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.TourismAppConfig;

public class RuellesVertes extends TourismApplication {

    @Override
    public void onCreate() {
        super.config = TourismAppConfig.build()
                .setServerConfig(new RuellesVertesServerConfig(0))
                .setUsesCircuitFeature(true)
                .setUsesCircuitPathFeature(true)
                .setUsesFavoritesFeature(false)
                .setUsesGeofenceFeature(true);

        // The config must be assigned before the parent onCreate runs, so that startup reads these
        // settings.
        super.onCreate();
    }
}
