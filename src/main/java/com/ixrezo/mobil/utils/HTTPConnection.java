/*
 * Small HTTP helpers: one resolves a URL to the address a request finally lands on, the other
 * reads an input stream fully into a string.
 */
package com.ixrezo.mobil.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPConnection {
	
	private static final String TAG = "HTTP_CONNECTION_UTIL";
    
    /**
     * Returns the resolved URL on HTTP 200, otherwise a string starting with "ERR: " naming the
     * kind of failure, so callers must check that prefix rather than test for null.
     */
    public String getRedirectionUrl(final Context context, final String strUrl) {
        
        HttpURLConnection urlConnection = null;
        URL url;
        String result = "";
        
        try {
            url = new URL(strUrl);
            // A process-wide JVM property, so turning keep-alive off here also affects connections
            // opened afterwards elsewhere in the app.
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(20000);
            // getResponseCode sends the request and blocks for the reply; only the 20-second
            // connect timeout is set before it.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // the final URL after any redirects
                result = urlConnection.getURL().toString();
                Log.i(TAG, "RESPONSE-CODE : " + urlConnection.getResponseCode());
                urlConnection.disconnect();
            } else {
                Log.e(TAG, "RESPONSE-CODE : " + urlConnection.getResponseCode()
                        + " - " + urlConnection.getResponseMessage());
                result = "ERR: server error";
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            // Thrown by the URL constructor before any connection exists, so there is nothing to
            // disconnect.
            Log.e(TAG, e.getMessage());
            result = "ERR: url error";
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            result = "ERR: io error";
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        
        return result;
    }

    /**
     * Joins the lines without their terminators, so "a\nb" becomes "ab"; returns null on a read
     * error and closes the stream in every case.
     */
    public static String convertStreamToString(InputStream is) {
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

}
