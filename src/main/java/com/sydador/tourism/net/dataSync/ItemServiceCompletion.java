/*
 * Completion callback that receives a single item as a plain Object on success.
 */
package com.sydador.tourism.net.dataSync;

public abstract class ItemServiceCompletion extends ServiceCompletion {
    public abstract void onSuccess(Object item);
}
