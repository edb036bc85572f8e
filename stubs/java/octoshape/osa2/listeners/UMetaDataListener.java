package octoshape.osa2.listeners;

import octoshape.osa2.ClientInfo;

/**
 * Stand-in for the Octoshape SDK's UMetaDataListener (not served).
 */
public interface UMetaDataListener {
    void gotUMetaData(String name, String message, ClientInfo clientInfo);
}
