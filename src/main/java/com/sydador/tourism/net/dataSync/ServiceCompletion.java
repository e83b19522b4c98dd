/*
 * Base callback declaring the failure handler that both item completion types inherit.
 */
package com.sydador.tourism.net.dataSync;

public abstract class ServiceCompletion {
    public abstract void onFail(Exception exception);
}
