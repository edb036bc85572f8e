package com.octoshape.android.client;

/**
 * Stand-in for the Octoshape SDK's OctoshapePortListener (not served).
 */
public interface OctoshapePortListener {
    void onPortBound(String host, int port);
}
