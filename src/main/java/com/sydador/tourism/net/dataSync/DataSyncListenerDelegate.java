/*
 * One callback per sync outcome chosen by DataSyncListener; none of the calls carries any data.
 */
package com.sydador.tourism.net.dataSync;

public interface DataSyncListenerDelegate {

    public void onNoConnection();
    public void onSynching();
    public void onDataReady();
    public void onFail();
    public void onNewContent();
}
