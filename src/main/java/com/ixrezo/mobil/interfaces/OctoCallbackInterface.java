/*
 * Listener pairs for two requests, release and ticket, each reporting either a JSON result or a
 * ServiceError. The nested interface lets a class receive ticket results on their own.
 */
package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.ServiceError;

import org.json.JSONObject;

public interface OctoCallbackInterface {
    void OctoReleaseRetrieved(JSONObject releaseObject);
    void OctoError(ServiceError error);

    interface OctoTicketCallback{
        void OctoTicketRetrieved(JSONObject ticketData);
        void OctoError(ServiceError error);
    }
}
