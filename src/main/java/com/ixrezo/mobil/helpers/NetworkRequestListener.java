/*
 * Receives a helper's result: the reply text on success, or a ServiceError otherwise.
 */
package com.ixrezo.mobil.helpers;

import com.ixrezo.mobil.models.ServiceError;

public interface NetworkRequestListener {

    void onCompleted(String response);
    void onServerError(ServiceError error);
}
