/*
 * Passes provisioning requests straight to the wrapped HTTP callback and post-processes only key
 * responses. The response bytes are read as a JSON object, and a non-empty "License" string is
 * Base64-decoded into the license handed back to the DRM session.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A {@link MediaDrmCallback} that wraps an {@link HttpMediaDrmCallback} and, when the key response
 * is JSON with a "License" field, returns that field Base64-decoded.
 */
public class DigiMediaDrmCallback implements MediaDrmCallback {

  private final HttpMediaDrmCallback wrapped;

  public DigiMediaDrmCallback(HttpMediaDrmCallback wrapped) {
    this.wrapped = wrapped;
  }
  @Override
  public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest) throws Exception {
    return wrapped.executeProvisionRequest(uuid, provisionRequest);
  }


  @Override
  public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest keyRequest) throws Exception {
    byte[] response = wrapped.executeKeyRequest(uuid, keyRequest);
    return parseResponse(response);
  }

  /**
   * Falls back to the raw bytes when the body isn't JSON, lacks "License" or holds an empty
   * string; parse errors are only printed. The bytes become a String in the platform default
   * charset.
   */
  private byte[] parseResponse(byte[] response){
      JSONObject json;
      String license = "";
      try {
          json = new JSONObject(new String(response));
          license = json.get("License").toString();
      } catch (Exception ex) {
          ex.printStackTrace();
      }

      return license.isEmpty() ? response : Base64.decode(license.getBytes(), Base64.DEFAULT);
  }
}
