package com.branevio.receiver;

/**
 * Declares no members, so it carries no state or behaviour.
 */
public class Stub {
}
