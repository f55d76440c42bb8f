/*
 * Declares an abstract holder whose nested Listener interface has no members.
 */
package com.branevio.net;

public abstract class ResponseHandler {

    public interface Listener {

    }
}
