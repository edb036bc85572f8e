/*
 * Wraps Android SharedPreferences to read and write app values in named files that are private to
 * the app. The generic store, get and remove helpers open a file by name through
 * getSharedPreferences and save each change through an editor with commit. The typed getters and
 * setters build on them with fixed file names and keys. Two overloads instead use the default
 * preferences file from PreferenceManager, which is a separate store from the named files; the
 * notification flag lives there.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class SPreferencesHelper {

    /**
     * APP_STATE and USER_SETTINGS hold the same file name, so login, registration, category and
     * release keys all share one file.
     */
    public static String SHARED_PREFS_APP_STATE = "shared_preferences_play";
    public static String SHARED_PREFS_USER_SETTINGS = "shared_preferences_play";
    public static String SHARED_PREFS_APP_SUPPORT = "shared_preferences_play_support";

    /**
     * Read from the default preferences file, never from any of the named files above.
     */
    public static String PREFS_KEY_NOTIFICATION = "notification_enabled";
    public static String PREFS_KEY_REGISTRATIN_ID = "registrationId";

    public static String PREFS_KEY_LOGIN = "login_state";

    public static String PREFS_KEY_DEFAULT_CATEGORY = "default_category";
    public static String PREFS_KEY_USER_MAIL = "user_mail";
    public static String PREFS_KEY_USER_DATA = "user_data";

    public static String PREFS_KEY_INIT_DATA = "init_data";
    public static String PREFS_KEY_PACKET_DATA = "packet_data";

    public static String PREFS_KEY_APP_TREE = "app_tree";
    public static String PREFS_KEY_USER_RELEASE_CHOICE = "release_choice";

    public static String PREFS_KEY_CHANGE_PASSWORD_LINK = "change_password_url";
    public static String PREFS_KEY_FORGOT_PASSWORD_LINK = "forgot_password_url";
    public static String PREFS_KEY_DEFAULT_INTRO_PAGE_LINK = "default_page_url";
    public static String PREFS_KEY_UPDATE_URL = "update_url";
    public static String PREFS_KEY_PERSONALIZATION_URL = "personalization_url";



    /**
     * Every helper below takes a file name here; MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getSharedPreferences(Context context, String preference_name){
        return context.getSharedPreferences(preference_name,Context.MODE_PRIVATE);
    }

    /**
     * Writes every map entry through one editor and one commit, so the pairs are saved together.
     * An empty map still commits, with no change. commit writes synchronously, and its success
     * result is not checked here or in the other writers.
     */
    public static void storeString(Context context, String preferences_name, Map<String, String> data){
        SharedPreferences sp = getSharedPreferences(context, preferences_name);
        SharedPreferences.Editor editor = sp.edit();

        for(Map.Entry<String, String> entry: data.entrySet()){
            editor.putString(entry.getKey(), entry.getValue());
        }

        editor.commit();
    }

    public static void storeBoolean(Context context, String preferences_name, String pref_key, boolean pref_value){
        SharedPreferences sp = getSharedPreferences(context, preferences_name);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(pref_key, pref_value);
        editor.commit();
    }

    /**
     * A key that was never stored reads as false.
     */
    public static boolean getBoolean(Context context, String preferences_name, String pref_key){
        return getSharedPreferences(context, preferences_name).getBoolean(pref_key, false);
    }

    public static void storeString(Context context, String preferences_name, String pref_key, String pref_value){
        SharedPreferences sp = getSharedPreferences(context, preferences_name);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(pref_key, pref_value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, so callers cannot tell an unset value from one
     * stored as empty.
     */
    public static String getString(Context context, String preferences_name, String pref_key){
        return getSharedPreferences(context, preferences_name).getString(pref_key, "");
    }

    public static void removeString(Context context, String preferences_name, String pref_key){
        SharedPreferences sp = getSharedPreferences(context, preferences_name);
        SharedPreferences.Editor editor = sp.edit();

        editor.remove(pref_key);
        editor.commit();
    }

    /**
     * Returns the stored id, an empty string when none was set, or null if opening the file
     * throws. The caller has to handle both of those results.
     */
    public static String getUserDefaultCategory(Context context){
        try{
            SharedPreferences sp = getSharedPreferences(context, SHARED_PREFS_USER_SETTINGS);
            return (sp == null) ? null : sp.getString(PREFS_KEY_DEFAULT_CATEGORY, "");
        }catch(Exception ex){
            return null;
        }
    }

    public static void setUserDefaultCategory(Context context, String id){
        storeString(context, SHARED_PREFS_USER_SETTINGS, PREFS_KEY_DEFAULT_CATEGORY, id);
    }

    public static String getUserReleaseChoice(Context context){
        try{
            SharedPreferences sp = getSharedPreferences(context, SHARED_PREFS_USER_SETTINGS);
            return (sp == null) ? null : sp.getString(PREFS_KEY_USER_RELEASE_CHOICE, "");
        }catch(Exception ex){
            return null;
        }
    }

    public static void setUserReleaseChoice(Context context, String release){
        storeString(context, SHARED_PREFS_USER_SETTINGS, PREFS_KEY_USER_RELEASE_CHOICE, release);
    }

    /**
     * Unlike the other boolean reads, a missing key, a null file and an exception all report true.
     * The value stays true until setLoginState(false) is stored.
     */
    public static boolean getLoginState(Context context) {
        try{
            SharedPreferences sp = getSharedPreferences(context, SHARED_PREFS_APP_STATE);
            return (sp == null) ? true : sp.getBoolean(PREFS_KEY_LOGIN, true);
        }catch(Exception ex){
            return true;
        }
    }

    public static void setLoginState(Context context, boolean value) {
        storeBoolean(context, SHARED_PREFS_APP_STATE, PREFS_KEY_LOGIN, value);
    }

    /**
     * A missing key and an exception both give an empty string, while a null file gives null.
     */
    public static String getRegistrationId(Context context){
        try{
            SharedPreferences sp = getSharedPreferences(context, SHARED_PREFS_APP_STATE);
            return (sp == null) ? null : sp.getString(PREFS_KEY_REGISTRATIN_ID, "");
        }catch(Exception ex){
            return "";
        }
    }

    public static void setRegistrationId(Context context, String registrationId){
        storeString(context, SHARED_PREFS_APP_STATE, PREFS_KEY_REGISTRATIN_ID, registrationId);
    }

    public static void removeRegistrationId(Context context){
        removeString(context, SHARED_PREFS_APP_STATE, PREFS_KEY_REGISTRATIN_ID);
    }

    /**
     * Clears every key in the named file in one commit. Because APP_STATE and USER_SETTINGS share
     * a name, passing either one empties both groups of keys.
     */
    public static void removePreferences(Context context, String name){
        SharedPreferences sp = getSharedPreferences(context, name);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Defaults to true when the key was never set, unlike getBoolean, which defaults to false.
     */
    public static boolean isUserWantsNotification(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREFS_KEY_NOTIFICATION, true);
    }

    /**
     * This overload takes no file name and writes to the default preferences file. A value stored
     * here is visible through getBoolean(context, key) or isUserWantsNotification, not through the
     * getBoolean that takes a file name.
     */
    public static void storeBoolean(Context context, String pref_key, boolean pref_value){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(pref_key, pref_value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String pref_key){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pref_key, false);
    }
}
