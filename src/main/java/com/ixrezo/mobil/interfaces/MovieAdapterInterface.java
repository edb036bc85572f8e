package com.ixrezo.mobil.interfaces;

/**
 * Callback from the movie adapter carrying a movie id and sport id.
 */
public interface MovieAdapterInterface {
    void MovieAdapterCallback(String movieId, int sportId);
}
