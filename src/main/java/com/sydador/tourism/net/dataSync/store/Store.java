/*
 * An empty base class extended by the image, scratch and stop stores.
 */
package com.sydador.tourism.net.dataSync.store;

public class Store {
}
