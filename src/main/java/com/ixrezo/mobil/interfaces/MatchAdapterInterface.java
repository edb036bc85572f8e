/*
 * A single callback that passes a sport id from the match adapter to its listener.
 */
package com.ixrezo.mobil.interfaces;

public interface MatchAdapterInterface {
    void MatchAdapterCallback(int sportId);
}
