/*
 * A CookieStore that keeps cookies in an in-memory store from a fresh CookieManager and mirrors
 * them into private SharedPreferences as a Gson-encoded list, so the cookies survive restarts. The
 * constructor first migrates a single cookie saved under the old key into the list. It then loads
 * every unexpired stored cookie into memory. add and remove update both copies. Every cookie is
 * filed under a URI built from the cookie's own domain, not the URI the caller passes.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.mobil.models.MenuHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PersistentCookieStoreNew implements CookieStore {

    private static final String TAG = "PERSISTENT-COOKIE-STORE";

    private static final String PREF_DEFAULT_STRING = "";
    /**
     * The preferences file is named after the PersistentCookieStore class, not after this one.
     */
    private static final String PREFS_NAME = PersistentCookieStore.class.getName();
    private static final String PREF_SESSION_COOKIE_OLD = "session_cookie";
    private static final String PREF_SESSION_COOKIE = "session_cookie_new";

    private CookieStore mStore;
    private Context mContext;

    public PersistentCookieStoreNew(Context context) {

        mContext = context.getApplicationContext();
        mStore = new CookieManager().getCookieStore();

        // This must run before loading, so that a migrated cookie is already in the list read
        // next. apply updates the in-memory preferences at once, so the new value is visible
        // immediately.
        moveOldCookie();

        if (!getJsonSessionCookieString().equals(PREF_DEFAULT_STRING)) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<HttpCookie>>(){}.getType();

            List<HttpCookie> cookieList = gson.fromJson(getJsonSessionCookieString(), listType);

            for (HttpCookie cookie : cookieList) {

                // Expired cookies are skipped here but stay in the stored JSON.
                if (!cookie.hasExpired())
                    mStore.add(URI.create(cookie.getDomain()), cookie);


            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {

        // Removing first keeps one stored entry per cookie. When memory already holds an equal
        // cookie, remove also drops the first entry in preferences with the same domain and name,
        // and only then is the new one appended.
        remove(URI.create(cookie.getDomain()), cookie);
        saveSessionCookie(cookie);
        mStore.add(URI.create(cookie.getDomain()), cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    /**
     * Preferences are changed only when the in-memory store actually held the cookie.
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = mStore.remove(uri, cookie);
        if (removed)
            deleteCookieFromSharedPreferences(cookie);
        return removed;
    }

    @Override
    public boolean removeAll() {
        // Clears the whole preferences file, the old key included.
        deleteSharedPreferences();
        return mStore.removeAll();
    }

    private String getJsonSessionCookieString() {
        return getSharedPreferences().getString(PREF_SESSION_COOKIE, PREF_DEFAULT_STRING);
    }


    private void saveSessionCookie(HttpCookie cookie) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HttpCookie>>(){}.getType();
        // An unset key reads as the empty string, for which Gson returns null, hence the fresh
        // list.
        List<HttpCookie> cookieList = gson.fromJson(getJsonSessionCookieString(), listType);

        if (cookieList == null) {
            cookieList = new ArrayList<>();
        }
        cookieList.add(cookie);

        String jsonSessionCookieString = gson.toJson(cookieList, listType);

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(PREF_SESSION_COOKIE, jsonSessionCookieString);
        editor.apply();
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void deleteSharedPreferences() {
        getSharedPreferences().edit().clear().apply();
    }

    private void deleteCookieFromSharedPreferences(HttpCookie cookie) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HttpCookie>>(){}.getType();
        List<HttpCookie> cookieList = gson.fromJson(getJsonSessionCookieString(), listType);

        if (cookieList != null) {

            // Only the first entry that matches both domain and name is dropped. The break also
            // ends the loop right after the list changes; continuing the for-each would throw
            // ConcurrentModificationException.
            for (HttpCookie c : cookieList) {
                if (c.getDomain().equals(cookie.getDomain()) && c.getName().equals(cookie.getName())) {
                    cookieList.remove(c);
                    break;
                }
            }

            String jsonSessionCookieString = gson.toJson(cookieList, listType);
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(PREF_SESSION_COOKIE, jsonSessionCookieString);
            editor.apply();
        }
    }

    private void moveOldCookie() {

        String jsonSessionCookie = getSharedPreferences().getString(PREF_SESSION_COOKIE_OLD, PREF_DEFAULT_STRING);

        if (!MenuHelper.IsNullOrWhiteSpace(jsonSessionCookie)) {

            // The old key is removed before saving, so the migration runs only once.
            getSharedPreferences().edit().remove(PREF_SESSION_COOKIE_OLD).apply();

            Gson gson = new Gson();
            HttpCookie cookie =  gson.fromJson(jsonSessionCookie,HttpCookie.class);

            saveSessionCookie(cookie);
        }

    }
}
