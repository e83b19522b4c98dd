/*
 * Carries the outcome of one media fetch: the load and media type codes plus either the fetched
 * entities or the exception. The constructor chosen sets successCode to 1 with data or 0 with an
 * exception, and FetchMediaTask treats any nonzero code as success.
 */
package com.sydador.tourism.net.dataAccess.media;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public class MediaFetchResult {

    private int successCode;
    /**
     * Null for results built from an exception.
     */
    private ArrayList<Entity> data;
    /**
     * Null for results built with data.
     */
    private Exception exception;
    private int loadingType;
    private int mediaType;

    public MediaFetchResult(int loadingType,int mediaType,Exception exception){
        successCode = 0; //intialize with fail
        this.loadingType = loadingType;
        this.mediaType = mediaType;
        this.exception = exception;
    }

    public MediaFetchResult(int loadingType,int mediaType, ArrayList<Entity> data){
        successCode = 1; // intialize with success code
        this.mediaType = mediaType;
        this.loadingType = loadingType;
        this.data = data;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public int getSuccessCode() {
        return successCode;
    }

    /**
     * Changing the code does not clear data or exception, so the code can end up disagreeing with
     * which of them is present.
     */
    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    public ArrayList<Entity> getData() {
        return data;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
