/*
 * Abstract base for loaders that hold an integer loading state, an Android Context and one
 * LoaderListener. Subclasses start a load in startLoading and receive the fetched entities in
 * onFetchSuccess, tagged with one of the Type codes.
 */
package com.sydador.tourism.net.dataAccess;

import android.content.Context;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public abstract class Loader {
    /**
     * Codes for loadingState. The field starts at NotStarted, and nothing in this class changes
     * it, so only subclasses move it on.
     */
    public class State {
        public static final int NotStarted = 0;
        public static final int Success = 1;
        public static final int Failed = 2;
        public static final int Loading = 3;
    }

    /**
     * Codes passed as the int type argument, telling which kind of load produced a result.
     */
    public class Type {
        public static final int Start = 0;
        public static final int More = 1;
        public static final int Reload = 2;
        public static final int All = 3;
        public static final int Update = 4;
    }
    protected int loadingState = State.NotStarted;
    protected Context mContext;
    protected LoaderListener listener;

    public Loader (Context c) {
        mContext = c;
    }

    public int getLoadingState() {
        return loadingState;
    }

    public LoaderListener getListener() {
        return listener;
    }

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    public abstract boolean startLoading();
    public abstract void onFetchSuccess(int type, ArrayList<Entity> items);
}
