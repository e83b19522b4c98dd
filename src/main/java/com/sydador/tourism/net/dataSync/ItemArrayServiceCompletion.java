/*
 * Completion callback that receives a typed list of items on success.
 */
package com.sydador.tourism.net.dataSync;

import java.util.ArrayList;

public abstract class ItemArrayServiceCompletion<T> extends ServiceCompletion {
    public abstract void onSuccess(ArrayList<T> items);
}
