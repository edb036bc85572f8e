package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.Channel;

/**
 * Passes the tapped channel from the adapter, and whether its guide is to open.
 */
public interface TvAdapterInterface {
    void TvAdapterCallback(Channel channel, boolean openGuide);
}
