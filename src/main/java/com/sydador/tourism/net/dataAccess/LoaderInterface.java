/*
 * Callback pair for a fetch that ends with entities or with an exception, each tagged by its load
 * type code.
 */
package com.sydador.tourism.net.dataAccess;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public interface LoaderInterface {
    public void onFetchSuccess (int type, ArrayList<Entity> items);
    public void onFetchFail (int type, Exception exception);
}
