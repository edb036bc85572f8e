/*
 * Callback pair delivering an untyped response on success or an untyped error on failure.
 */
package com.ixrezo.mobil.downloader;

public interface ResponseListener {

    public void onSuccesfull(Object response);

    public void onError(Object error);
}
