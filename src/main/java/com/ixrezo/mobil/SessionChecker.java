/*
 * Runs a repeating multi-login check as a started service. onStart posts MultiLoginCheckerTask at
 * once; a successful reply schedules the next check in 150000 ms. Error MWERR3002 sends a local
 * MULTILOGIN broadcast and stops the service. Any other error retries after 60000 ms, and the
 * fourth failure in a row sends LICENSE-TIMEOUT and stops. isMultiLoginProcessActive keeps a new
 * request from starting while one is pending.
 */
package com.ixrezo.mobil;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Global;

public class SessionChecker extends Service implements NetworkRequestListener {
    private static String TAG = "SESSION_CHECKER_SERVICE";
    private static AsyncTask<String, String, String> checkTask;
    private Handler multiLoginCheckHandler;
    private NetworkHelper mNetworkHelper;

    public class SessionCheckerBinder extends Binder {
        SessionChecker getService(){
            return SessionChecker.this;
        }
    }

    private boolean isMultiLoginProcessActive=false;
    /**
     * Consecutive failed checks; static, so shared by all instances, and set back to 0 on start,
     * on destroy and after a successful check.
     */
    private static int conErrCount =0;

    public SessionChecker() {
        // The Handler binds to the thread that constructs the service, so the check task runs on
        // that thread.
        multiLoginCheckHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        conErrCount =0;
        // Removing the task before posting keeps repeated starts from queueing two checks.
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
        multiLoginCheckHandler.post(MultiLoginCheckerTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        conErrCount =0;
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
        // A check still in flight would reschedule itself on this destroyed service.
        if (mNetworkHelper != null)
            mNetworkHelper.cancelRequest();
        if ((checkTask != null) && (checkTask.getStatus() == AsyncTask.Status.RUNNING || checkTask.getStatus() == AsyncTask.Status.PENDING)) {
            checkTask.cancel(true);
        }
    }

    public void showConnectionErrorAlert() {
        //show connection error
        Intent messages = new Intent("DT-BROADCAST-EVENTS");
        messages.putExtra("DT-BROADCAST-MESSAGE", "LICENSE-TIMEOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(messages);
        stopSelf();
    }

    public void showMultiLoginAlert() {
        Intent messages = new Intent("DT-BROADCAST-EVENTS");
        messages.putExtra("DT-BROADCAST-MESSAGE", "MULTILOGIN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(messages);
        stopSelf();
    }


    private void checkMultiLogin() {
        isMultiLoginProcessActive = true;
        // Drops any queued run, because this run is starting the check now.
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
        mNetworkHelper = new NetworkHelper();
        mNetworkHelper.requestJsonPost(Global.URL_CHECK_MULTILOGIN, null, this);
    }

    private Runnable MultiLoginCheckerTask = new Runnable() {
        @Override
        public void run() {
            if(!isMultiLoginProcessActive)
                checkMultiLogin();
        }
    };

    @Override
    public void onCompleted(String result) {
        isMultiLoginProcessActive = false;
        conErrCount =0;
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
        // The next check runs 150000 ms (2.5 minutes) later.
        multiLoginCheckHandler.postDelayed(MultiLoginCheckerTask, 150000);
    }

    @Override
    public void onServerError(ServiceError error) {
        isMultiLoginProcessActive = false;
        if(error != null && error.getErrorCode() != null && error.getErrorCode().equals("MWERR3002")) {
            //Show multi login error
            conErrCount =0;
            showMultiLoginAlert();
        } else {
            conErrCount++;
            // Counts 1 to 3 get a retry 60000 ms later; count 4 stops the service with the
            // connection alert.
            if(conErrCount <=3) {
                multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
                multiLoginCheckHandler.postDelayed(MultiLoginCheckerTask, 60000);
            } else {
                multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
                showConnectionErrorAlert();
            }
        }
    }
}
