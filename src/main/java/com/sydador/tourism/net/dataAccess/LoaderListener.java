/*
 * Tells an observer that a given Loader finished or failed one load of a given type.
 */
package com.sydador.tourism.net.dataAccess;

public interface LoaderListener {
    public void loaderDidFinishLoading(Loader loader, int type);
    public void loaderDidFailLoad (Loader loader, int type, Exception exception);
}
