/*
 * Issues GET and POST JSON requests on the app's shared Volley queue and reports the results
 * through a NetworkRequestListener. Each request method stores its listener and its request in
 * fields. As a result, callbacks deliver to the latest listener, and cancelRequest reaches only
 * the latest request. GET replies go to onCompleted as raw text, while POST replies are split on
 * their Success flag. Transport failures in both become a ServiceError with a fixed code for each
 * Volley error type, plus the class's fixed title and message.
 */
package com.ixrezo.mobil.helpers;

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
import com.android.volley.toolbox.StringRequest;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    /**
     * Each request method overwrites this field, and cancelRequest uses whatever it holds last.
     */
    JsonObjectRequest jsObjRequest;
    StringRequest postRequest;

    /**
     * Used on every ServiceError built locally; errors sent by the server keep their own text.
     */
    public final String ServiceErrorTitle = "Hata";
    public final String ServiceErrorDescription = "Beklenmedik bir hata oluştu. Lütfen tekrar deneyiniz.";

    NetworkRequestListener mNetworkRequestListener;

    public NetworkHelper() {
    }

    /**
     * Sends an empty JSON object as the body and passes any successful reply to onCompleted
     * without checking Success. A reply that reports a server-side failure therefore reaches
     * onCompleted as well.
     */
    public void requestJsonGet(String strUrl, NetworkRequestListener setNetworkOperationsCallback){
        mNetworkRequestListener = setNetworkOperationsCallback;

        JSONObject jso = new JSONObject();
        DigiPlayApp.getInstance().getRequestQueue();

        jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,strUrl,jso,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mNetworkRequestListener.onCompleted(response.toString());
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
                        mNetworkRequestListener.onServerError(serviceError);
                    }
                });

        // The timeout for each attempt comes from Global.MY_SOCKET_TIMEOUT_MS, with Volley's
        // default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Global.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * A reply with Success false has its Error string parsed into a ServiceError, which is sent to
     * onServerError. A reply with Success true sends the whole reply text to onCompleted.
     */
    public void requestJsonPost(String strUrl, JSONObject jsonObj, NetworkRequestListener setNetworkOperationsCallback){
        mNetworkRequestListener = setNetworkOperationsCallback;

        jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, strUrl,jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            // getBoolean throws JSONException when Success is missing or is not a
                            // boolean, and getString does the same when Error is missing. The
                            // catch only prints the stack trace, so the listener gets no call for
                            // such a reply.
                            if (!response.getBoolean("Success"))
                            {
                                Gson gson = new Gson();
                                ServiceError serviceError = gson.fromJson(response.getString("Error"),ServiceError.class);
                                mNetworkRequestListener.onServerError(serviceError);
                            }
                            else {
                                mNetworkRequestListener.onCompleted(response.toString());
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
                        mNetworkRequestListener.onServerError(serviceError);
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Global.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Volley drops a cancelled request's reply, so neither listener method is called for it.
     * Earlier requests whose field reference was already replaced are not cancelled.
     */
    public void cancelRequest(){
        if(jsObjRequest != null)
            jsObjRequest.cancel();
        if(postRequest != null)
            postRequest.cancel();
    }
}
