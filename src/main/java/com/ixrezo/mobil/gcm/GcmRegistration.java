/*
 * Registers or unregisters this device's communication key with the backend. doBackEndOperations
 * posts {"ComunicationKey": key} as JSON, sending it to the register or the unregister URL chosen
 * by isRegistrationProcess. onCompleted reads the same flag and key to store or remove the
 * registration id in shared preferences. Because that flag and key are fields, setting them before
 * the request and reading them again in the callback, a second call before the first response
 * arrives changes what the first completion stores.
 */
package com.ixrezo.mobil.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GcmRegistration implements NetworkRequestListener {

    private final String TAG = "GCM-REGISTRATION";
    Context mContext;
    GoogleCloudMessaging gcm;
    /**
     * Set just before every backend call and read again in onCompleted, so it must not change
     * until the response returns.
     */
    boolean isRegistrationProcess;
    /**
     * Stays "" when built with the Context-only constructor, so a registerDevice or
     * unRegisterDevice call from that instance posts an empty key.
     */
    private String communicationKey = "";
    private Activity mActivity;

    public GcmRegistration(Activity activity, String registerationId){
        mActivity = activity;
        mContext = activity;
        communicationKey = registerationId;
    }

    public GcmRegistration(Context c){
        mContext = c;
    }

    public String getRegistrationId() {
        return SPreferencesHelper.getRegistrationId(mContext);
    }

    /**
     * Gets a key from GCM on a background thread and then posts it as a registration. On
     * IOException, the backend is not called and only the message string is produced, which
     * onPostExecute ignores.
     */
    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                try {

                    // The GCM instance is created once and reused on later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }

                    communicationKey = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + communicationKey;

                    isRegistrationProcess = true;

                    doBackEndOperations();

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    public void register() {
        new sendRegistrationIdToBackend().execute();
    }

    public void registerDevice() {

        isRegistrationProcess = true;

        doBackEndOperations();

    }

    public void unRegisterDevice() {

        isRegistrationProcess = false;

        doBackEndOperations();

    }

    private void doBackEndOperations() {

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("ComunicationKey", communicationKey);

        String mUrl;

        // true selects the register URL and false the unregister URL. onCompleted uses the same
        // flag to decide between saving and removing.
        if (isRegistrationProcess) {
            mUrl = Global.URL_NOTIFICATION_REGISTER;
        } else {
            mUrl = Global.URL_NOTIFICATION_UNREGISTER;
        }

        new NetworkHelper().requestJsonPost(mUrl, new JSONObject(postParam), this);

    }

    /**
     * Runs after the backend request completes. It saves the posted key after a registration, or
     * removes the stored id after an unregistration.
     */
    @Override
    public void onCompleted(String result) {

        if (isRegistrationProcess) {
            SPreferencesHelper.setRegistrationId(mContext, communicationKey);
        } else {
            SPreferencesHelper.removeRegistrationId(mContext);
        }
    }

    @Override
    public void onServerError(ServiceError error) {

    }


    private class sendRegistrationIdToBackend extends AsyncTask<String, String, String> {

        @Override
        @SuppressLint("NewApi")
        protected String doInBackground(String... params) {


            return "";
        }

        @Override
        protected void onPostExecute(String strJSON) {

        }
    }
}
