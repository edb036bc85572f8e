/*
 * Sends a POST with a JSON body at immediate priority and reports the outcome through a
 * NetworkRequestListener. requestInit stores the listener and the handleResponse flag in fields,
 * builds the request and queues it on the app's shared Volley queue. The success callback either
 * passes the raw reply text on or routes it through checkInitResponse. The error callback maps the
 * Volley failure type to a fixed error code and adds the class's fixed title and message. The
 * callbacks read the fields when they fire, so an instance should carry one request at a time.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;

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
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class InitHelper {

    /**
     * Holds the most recently built request; each requestInit call replaces it.
     */
    JsonObjectRequest jsObjRequest;

    /**
     * Every ServiceError this class builds itself gets this title and message. The code varies by
     * case, but the text does not.
     */
    public final String ServiceErrorTitle = "Hata";
    public final String ServiceErrorDescription = "Beklenmedik bir hata oluştu. Lütfen tekrar deneyiniz.";

    boolean mHandleResponse;
    Context mContext;

    NetworkRequestListener mNetworkRequestListener;

    /**
     * The context is kept for the dialog that checkInitResponse prepares.
     */
    public InitHelper(Context c) {
        mContext = c;
    }


    /**
     * When handleResponse is false, the reply goes to onCompleted unchecked, even if its Success
     * flag is false.
     */
    public void requestInit(String strUrl, JSONObject jsonObj, NetworkRequestListener setNetworkOperationsCallback, boolean handleResponse){

        mHandleResponse = handleResponse;
        mNetworkRequestListener = setNetworkOperationsCallback;

        jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, strUrl,jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(mHandleResponse) {
                            checkInitResponse(response);
                        }
                        else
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
                })
        {
            // Volley takes higher-priority requests from its queue first, so this request is
            // served ahead of queued requests of normal priority.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        // The timeout for each attempt comes from Global.MY_SOCKET_TIMEOUT_MS, with Volley's
        // default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Global.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Success true goes to onCompleted. A failure code other than MWERR0000 goes to onServerError.
     * MWERR0000 with IsForced false shows a dialog and then counts as completed. With IsForced
     * true, the code becomes DP10000 and it is reported as an error. A missing key is reported as
     * an error with the unparsable reply's code, DP100006.
     */
    private void checkInitResponse(JSONObject obj){
        try
        {
            if (!obj.getBoolean("Success")) {
                Gson gson = new Gson();
                // Error holds a JSON string that Gson maps onto ServiceError, so the server's own
                // code, title and message are kept.
                ServiceError serviceError = gson.fromJson(obj.getString("Error"),ServiceError.class);

                if(!serviceError.getErrorCode().equals("MWERR0000")) {
                    mNetworkRequestListener.onServerError(serviceError);
                }
                else{
                    if(!obj.getBoolean("IsForced")) {
                        // The dialog is prepared before onCompleted is called, so the caller still
                        // continues with the full reply text.
                        DialogHelper.prepareDialog(mContext,serviceError);
                        mNetworkRequestListener.onCompleted(obj.toString());
                    }
                    else{
                        serviceError.setErrorCode("DP10000");
                        mNetworkRequestListener.onServerError(serviceError);
                    }
                }
            }
            else {
                mNetworkRequestListener.onCompleted(obj.toString());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            ServiceError serviceError = new ServiceError();
            serviceError.setErrorCode("DP100006");
            serviceError.setMessageTitle(ServiceErrorTitle);
            serviceError.setMessage(ServiceErrorDescription);
            mNetworkRequestListener.onServerError(serviceError);
        }
    }

}
