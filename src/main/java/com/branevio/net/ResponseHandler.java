package com.branevio.net;

public abstract class ResponseHandler {

    /**
     * Declares no methods, so any class can implement it.
     */
    public interface Listener {

    }
}
