package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.Channel;

/**
 * Passes the tapped channel along with a boolean flag from the adapter.
 */
public interface TvAdapterInterface {
    void TvAdapterCallback(Channel tvModel, boolean action);
}
