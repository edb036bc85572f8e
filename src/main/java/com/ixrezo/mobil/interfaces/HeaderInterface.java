/*
 * A single callback that passes a header action id and a sport id to the listener.
 */
package com.ixrezo.mobil.interfaces;

public interface HeaderInterface {
    void HeaderCallback(String actionId, int sportId);
}
