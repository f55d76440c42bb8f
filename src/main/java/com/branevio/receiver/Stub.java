/*
 * Declares an empty class with no fields or methods.
 */
package com.branevio.receiver;

public class Stub {
}
