/*
 * Holds the outcome of one stop fetch: the load type code and either the stop entities or the
 * exception. successCode is 1 for a list and 0 otherwise. The no-argument constructor yields a
 * failure code with no data, and the setters can fill the fields afterwards; FetchStopsTask treats
 * any nonzero code as success.
 */
package com.sydador.tourism.net.dataAccess.stop;

import com.sydador.tourism.model.vo.Entity;

import java.util.ArrayList;

public class FetchStopsTaskResult {

    /**
     * Defaults to 0, the failure code, so a result built empty reads as failed.
     */
    private int successCode = 0;
    private ArrayList<Entity> stops;
    private Exception exception;
    private int loadingType;

    public FetchStopsTaskResult() {

    }
    public FetchStopsTaskResult(int loadingType, Exception exception){
        successCode = 0; //intialize with fail
        this.loadingType = loadingType;
        this.exception = exception;
    }

    public FetchStopsTaskResult(int loadingType,ArrayList<Entity> newStops){
        successCode = 1; // intialize with success code
        this.loadingType = loadingType;
        stops = newStops;
    }

    public int getSuccessCode() {
        return this.successCode;
    }
    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    public ArrayList<Entity> getStops() {
        return this.stops;
    }
    public void setStops(ArrayList<Entity> newStops) {
        stops = newStops;
    }

    public Exception getException() {
        return this.exception;
    }
    public void setException(Exception newException) {
        this.exception = newException;
    }

    public int getLoadingType() {
        return this.loadingType;
    }
    public void setLoadingType(int newLoadingType) {
        this.loadingType = newLoadingType;
    }



}
