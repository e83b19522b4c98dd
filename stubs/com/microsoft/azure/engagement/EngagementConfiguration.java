// Stand-in for Azure Mobile Engagement's EngagementConfiguration (analytics; that SDK is not
// served here): it only keeps what the app sets.
package com.microsoft.azure.engagement;

public class EngagementConfiguration {

    private String connectionString;
    private boolean lazyAreaLocationReport;

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setLazyAreaLocationReport(boolean lazyAreaLocationReport) {
        this.lazyAreaLocationReport = lazyAreaLocationReport;
    }

    public boolean isLazyAreaLocationReport() {
        return lazyAreaLocationReport;
    }
}
