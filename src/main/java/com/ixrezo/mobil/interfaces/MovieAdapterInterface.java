package com.ixrezo.mobil.interfaces;

/**
 * Callback from the movie adapter carrying a message and the tapped item's position.
 */
public interface MovieAdapterInterface {
    void MovieAdapterCallback(String msg, int position);
}
