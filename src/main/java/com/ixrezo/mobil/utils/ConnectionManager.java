/*
 * Sends one configured HTTP or HTTPS request through HttpURLConnection and returns the response
 * body as a string. A caller builds an instance with the URL, method and output flag, then uses
 * the setters to set the context, headers, cache and input flags and the body before calling
 * Execute. Each setting is read only when the request runs. Execute picks the HTTPS or HTTP path
 * by the URL prefix. Both paths attach stored cookies when a Context is set, apply the method,
 * flags and headers, write the body, read the response and store any Set-Cookie values. A static
 * helper separately checks whether a URL answers with status 200.
 */
package com.ixrezo.mobil.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("unused")
public class ConnectionManager {
    private static final String TAG = "RestClient";

    private final String _url;
    private final RequestType _requestType;
    private final boolean _setDoOutput;
    private boolean _setUseCache = true;
    private boolean _setDoInput = true;
    /**
     * A HashMap, so adding the same key twice keeps only the last value, and headers are applied
     * in no fixed order.
     */
    private Map<String, String> _headers;
    private String _parameters;
    private Context _context;


    public enum RequestType {
        GET, POST
    }

    ;


    /**
     * setDoOutput is a Boolean that is unboxed into the final field, so passing null throws a
     * NullPointerException here.
     */
    public ConnectionManager(String url, RequestType requestType, Boolean setDoOutput) {
        _url = url;
        _requestType = requestType;
        _setDoOutput = setDoOutput;
        _headers = new HashMap<>();
    }

    ;

    public void SetContext(Context context) {
        _context = context;
    }

    ;

    public void AddHeaders(String key, String value) {
        _headers.put(key, value);
    }

    ;

    public void SetUseCache(boolean setUseCache) {
        _setUseCache = setUseCache;
    }

    ;

    public void SetDoInput(boolean setDoInput) {
        _setDoInput = setDoInput;
    }

    ;

    public void SetParameters(String parameters) {
        _parameters = parameters;
    }

    ;

    /**
     * The prefix test is case-sensitive and checks only the start of the URL: a URL beginning with
     * lowercase "https" goes to ExecuteHttps and every other URL goes to ExecuteHttp. Both
     * branches catch their own exceptions and return null when they fail before the body is read,
     * so callers can receive null rather than this empty default.
     */
    public String Execute() {
        String result = "";
        try {

            result = _url.startsWith("https") ? ExecuteHttps() : ExecuteHttp();
        }
        catch (Exception ex)
        {
        }

        return result;
    }


    public String ExecuteHttp() {
        HttpURLConnection con = null;
        String result = null;
        try {
            URL url = new URL(_url);
            con = (HttpURLConnection) url.openConnection();


            CookieManager cm = null;

            if (_context != null) {
                // The cookie manager is fetched only when a Context is set; the Set-Cookie step
                // below checks the same condition, so cm is never used while it is still null.
                CookieSyncManager.createInstance(_context);
                cm = CookieManager.getInstance();

                String all_cookies = cm.getCookie(con.getURL().toString());
                if (all_cookies != null) {
                    con.setRequestProperty("Cookie", all_cookies);
                }
            }

            con.setRequestMethod(getRequestType(_requestType));
            con.setDoOutput(_setDoOutput);
            con.setDoInput(_setDoInput);
            con.setUseCaches(_setUseCache);

            // Headers are applied after the Cookie header, so a Cookie entry added through
            // AddHeaders replaces the one taken from the cookie manager.
            if (!_headers.isEmpty()) {
                for (Map.Entry<String, String> entry : _headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The body is sent only when output is enabled and the parameters are non-empty;
            // getBytes encodes them in the platform default charset.
            if (_setDoOutput && _parameters != null && !_parameters.equals("")) {
                OutputStream os = con.getOutputStream();
                os.write(_parameters.getBytes());
            }

            // Reading the input stream performs the request; for an error status it throws, so the
            // catch returns null and no cookies from that response are stored.
            InputStream is = con.getInputStream();
            result = streamToString(is);

            if (_context != null) {
                List<String> cookieList = con.getHeaderFields().get("Set-Cookie");
                if (cookieList != null) {
                    for (String cookieTemp : cookieList) {
                        cm.setCookie(con.getURL().toString(), cookieTemp);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Execute: " + ex.getMessage());
            return result;
        } finally {
            if (con != null)
                con.disconnect();
        }

        return result;
    }


    public String ExecuteHttps() {
        HttpsURLConnection con = null;
        String result = null;
        try {
            URL url = new URL(_url);
            con = (HttpsURLConnection) url.openConnection();

            CookieManager cm = null;

            if (_context != null) {
                CookieSyncManager.createInstance(_context);
                cm = CookieManager.getInstance();

                String all_cookies = cm.getCookie(con.getURL().toString());
                if (all_cookies != null) {
                    con.setRequestProperty("Cookie", all_cookies);
                }
            }


            con.setRequestMethod(getRequestType(_requestType));
            con.setDoOutput(_setDoOutput);
            con.setDoInput(_setDoInput);
            con.setUseCaches(_setUseCache);

            if (!_headers.isEmpty()) {
                for (Map.Entry<String, String> entry : _headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (_setDoOutput && _parameters != null && !_parameters.equals("")) {
                OutputStream os = con.getOutputStream();
                os.write(_parameters.getBytes());
            }

            InputStream is = con.getInputStream();
            result = streamToString(is);

            if (_context != null) {
                List<String> cookieList = con.getHeaderFields().get("Set-Cookie");
                if (cookieList != null) {
                    for (String cookieTemp : cookieList) {
                        cm.setCookie(con.getURL().toString(), cookieTemp);
                    }
                }
            }
        } catch (Exception ex) {

            // drain the error stream so the connection can be released
            if (con != null) {
                // getErrorStream may return null; streamToString then fails inside its own catch
                // and yields an empty string, so this step does not throw.
                InputStream is = con.getErrorStream();
                streamToString(is);
            }

            ex.printStackTrace();
            Log.e(TAG, "Execute: " + ex.getMessage());
            return result;
        } finally {
            if (con != null)
                con.disconnect();
        }
        return result;
    }


    private static String streamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body made of the two lines "a" and "b" comes back as "ab". If reading fails,
            // whatever was read up to that point is returned.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return sb.toString();
    }


    private static String getRequestType(RequestType rt) {
        String strType = "";

        // Switching on a null RequestType throws a NullPointerException, which the catch in the
        // calling Execute method absorbs.
        switch (rt) {
            case GET:
                strType = "GET";
                break;

            case POST:
                strType = "POST";
                break;
        }

        return strType;

    }

    public static Boolean checkUrlExists(Context context, String strUrl) {
        Boolean booleanResult = false;

        try {
            URL url = new URL(strUrl);
            // Sets a process-wide system property that turns off HTTP keep-alive for every later
            // connection, not only this one.
            System.setProperty("http.keepAlive", "false");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);

            // getResponseCode sends the request with a 5000 ms connect timeout; only status 200
            // yields true, and an IOException leaves the result false.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "RESPONSE-CODE : " + urlConnection.getResponseCode());
                booleanResult = true;
            } else {
                Log.e(TAG, "RESPONSE-CODE : " + urlConnection.getResponseCode() + " - " + urlConnection.getResponseMessage());
                booleanResult = false;
            }

            urlConnection.disconnect();
        } catch (MalformedURLException exUrl) {
            Log.e(TAG, exUrl.getMessage());
        } catch (IOException ioUrl) {
            Log.e(TAG, ioUrl.getMessage());
        }

        return booleanResult;
    }
}
