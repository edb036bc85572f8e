/*
 * Posts a map of string parameters as a JSON body to the follow-me endpoint through the app's
 * shared Volley queue. The success listener does nothing with the reply. The error listener turns
 * the VolleyError into a ServiceError. Its title names the kind of failure, its code is the HTTP
 * status when one arrived, and its message is the error text.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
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

import java.util.Map;

import org.json.JSONObject;

public class FollowMeHelper {

    public void postFollowMeData(Context c, Map<String, String> postParams){
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Global.URL_FOLLOW_ME,new JSONObject(postParams),
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                    }
                },  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ServiceError serviceError = new ServiceError();

                // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                // tested before the NetworkError branch. Otherwise it would get the NetworkError
                // title. An error of any type not listed here leaves the title unset.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    serviceError.setMessageTitle("TimeoutError");
                } else if (error instanceof AuthFailureError) {
                    serviceError.setMessageTitle("AuthFailureError");
                } else if (error instanceof ServerError) {
                    serviceError.setMessageTitle("ServerError");
                } else if (error instanceof NetworkError) {
                    serviceError.setMessageTitle("NetworkError");

                } else if (error instanceof ParseError) {
                    serviceError.setMessageTitle("ParseError");
                }

                // Only errors that carry an HTTP reply have a status. For example, a 500 reply
                // gives the code "500".
                if(error.networkResponse != null) {
                    serviceError.setErrorCode(String.valueOf(error.networkResponse.statusCode));
                }



                // A null error text becomes the empty string.
                serviceError.setMessage(error.getMessage() == null ? "" : error.getMessage());

            }
        });

        DigiPlayApp.getInstance().addToRequestQueue(jsObjRequest);
    }
}
