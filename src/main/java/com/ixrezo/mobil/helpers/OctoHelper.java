/*
 * Fetches release data and tickets from two endpoints by JSON POST on the app's shared Volley
 * queue and hands the results to OctoCallbackInterface listeners. Each method stores its listener
 * in its own field, so a release request and a ticket request can be pending at the same time. A
 * second call of the same method, however, replaces the listener that the first call's callbacks
 * will use. Replies are split on their Success flag, and failures are parsed from the Error string
 * through Gson. Transport failures become a ServiceError with a code for each Volley error type
 * and the class's fixed title and message.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrezo.mobil.interfaces.OctoCallbackInterface;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OctoHelper {

    /**
     * Applied to every ServiceError this class builds from a Volley failure. Errors sent by the
     * server keep their own title and message.
     */
    public final String ServiceErrorTitle = "Hata";
    public final String ServiceErrorDescription = "Beklenmedik bir hata oluştu. Lütfen tekrar deneyiniz.";

    /**
     * The release and ticket callbacks are kept apart: getOctoRelease sets the first and
     * getOctoTicket the second.
     */
    OctoCallbackInterface mListenerRelease;
    OctoCallbackInterface.OctoTicketCallback mListenerTicket;

    /**
     * The channel id is sent under the key entityId, and the codec type is sent as its decimal
     * text, so 2 becomes "2".
     */
    public void getOctoRelease(Context c, String channelId, int codecType, String releaseId, OctoCallbackInterface listener){
        mListenerRelease = listener;

        Map<String, String> postParam = new HashMap<String, String>();

        postParam.put("entityId", channelId);
        postParam.put("releaseId", releaseId);
        postParam.put("codecType", String.valueOf(codecType));

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Global.URL_GET_RELEASE ,new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing Success or Error key throws JSONException, which is only
                        // printed, so the listener hears nothing for that reply.
                        try
                        {
                            if (!response.getBoolean("Success"))
                            {
                                Gson gson = new Gson();
                                ServiceError serviceError = gson.fromJson(response.getString("Error"),ServiceError.class);
                                mListenerRelease.OctoError(serviceError);
                            }
                            else {
                                // The listener receives the whole parsed reply object, not its
                                // text.
                                mListenerRelease.OctoReleaseRetrieved(response);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                },  new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        ServiceError serviceError = new ServiceError();

                        // NoConnectionError extends NetworkError in Volley, so this test must come
                        // before the NetworkError branch. Any type not listed falls through to
                        // DP100007.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            serviceError.setErrorCode("DP100002");
                        } else if (error instanceof AuthFailureError) {
                            serviceError.setErrorCode("DP100003");
                        } else if (error instanceof ServerError) {
                            serviceError.setErrorCode("DP100004");
                        } else if (error instanceof NetworkError) {
                            serviceError.setErrorCode("DP100005");
                        } else if (error instanceof ParseError) {
                            serviceError.setErrorCode("DP100006");
                        }
                        else {
                            serviceError.setErrorCode("DP100007");
                        }

                        serviceError.setMessageTitle(ServiceErrorTitle);
                        serviceError.setMessage(ServiceErrorDescription);
                        mListenerRelease.OctoError(serviceError);
                    }
                });

        // The timeout for each attempt comes from Global.MY_SOCKET_TIMEOUT_MS, with Volley's
        // default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Global.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts the caller's map unchanged as the JSON body. Unlike the release path, its failure
     * branch checks for a null parsed error or a null listener and logs instead of calling the
     * listener.
     */
    public void getOctoTicket(Context c, Map<String, String> postParams, OctoCallbackInterface.OctoTicketCallback listener){

        mListenerTicket = listener;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Global.URL_TICKET_OCTO,new JSONObject(postParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            if (!response.getBoolean("Success"))
                            {
                                Gson gson = new Gson();
                                ServiceError serviceError = gson.fromJson(response.getString("Error"),ServiceError.class);
                                // Gson returns null for an empty Error string, and that case lands
                                // in the second branch.
                                if(serviceError != null && mListenerTicket != null) {
                                    mListenerTicket.OctoError(serviceError);
                                }
                                else if(serviceError == null) {
                                    Log.e("OCTO", "error null");
                                }
                                else {
                                    Log.e("OCTO", "listener null");
                                }
                            }
                            else {
                                mListenerTicket.OctoTicketRetrieved(response);
                            }
                        } catch (JSONException e)
                        {
                            // A missing Success or Error key ends here, and the listener gets no
                            // call.
                            e.printStackTrace();
                        }

                    }
                },  new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        ServiceError serviceError = new ServiceError();

                        // This test must stay ahead of the NetworkError branch, because
                        // NoConnectionError is a subclass of it.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            serviceError.setErrorCode("DP100002");
                        } else if (error instanceof AuthFailureError) {
                            serviceError.setErrorCode("DP100003");
                        } else if (error instanceof ServerError) {
                            serviceError.setErrorCode("DP100004");
                        } else if (error instanceof NetworkError) {
                            serviceError.setErrorCode("DP100005");
                        } else if (error instanceof ParseError) {
                            serviceError.setErrorCode("DP100006");
                        }
                        else {
                            serviceError.setErrorCode("DP100007");
                        }

                        serviceError.setMessageTitle(ServiceErrorTitle);
                        serviceError.setMessage(ServiceErrorDescription);
                        mListenerTicket.OctoError(serviceError);
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Global.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);
    }
}
