/*
 * Runs the login screen. The button reads and checks the two fields, shows the progress bar and
 * posts the mail and password as JSON through NetworkHelper. The listener then hides the bar and
 * either saves the session or shows the server's error in a dialog. The mail is kept in a field
 * between the click and the reply because the success path stores it. Where the activity ends
 * depends on the purchase flag read from the starting intent.
 */
package com.ixrezo.mobil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.models.UserData;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the user's mail and password to the login address. On success the reply is the user's
 * data; it is stored with the mail and the logged-in state, then the caller gets RESULT_OK (when
 * started from a purchase) or the packet home opens.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mEtMail, mEtPassword;
    Button mBtnLogin;
    ProgressBar mPbLogin;
    Context mContext;
    String mMail;
    boolean isComingFromPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        // Defaults to false, so a plain launch ends on the home screen rather than returning a
        // result.
        isComingFromPurchase = getIntent().getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_PURCHASE, false);

        mEtMail = (EditText) findViewById(R.id.etMail);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mPbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The mail is trimmed; the password is sent exactly as typed, spaces included.
        mMail = mEtMail.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        // A field of only spaces counts as empty, so nothing is sent and no progress is shown.
        if (MenuHelper.IsNullOrWhiteSpace(mMail) || MenuHelper.IsNullOrWhiteSpace(password)) {
            Toast.makeText(mContext, R.string.login_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("Email", mMail);
        postParam.put("Password", password);
        mPbLogin.setVisibility(View.VISIBLE);
        // The progress bar is shown before the request, and each listener path hides it again.
        new NetworkHelper().requestJsonPost(Global.URL_LOGIN, new JSONObject(postParam), networkRequestListenerLogin);
    }

    private final NetworkRequestListener networkRequestListenerLogin = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            mPbLogin.setVisibility(View.GONE);
            // The whole reply maps onto UserData (Token, OctoshapeUniqueID); the envelope's other
            // keys are ignored.
            Global.setUserData(mContext, new Gson().fromJson(result, UserData.class));
            // Stores the mail saved at click time, not the field's current text, which may have
            // changed while waiting.
            SPreferencesHelper.storeString(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS,
                    SPreferencesHelper.PREFS_KEY_USER_MAIL, mMail);
            // False is the logged-in state.
            SPreferencesHelper.setLoginState(mContext, false);

            // From a purchase, RESULT_OK goes back to the starting screen. Otherwise NEW_TASK with
            // CLEAR_TASK replaces the whole task with the home screen, so Back does not return to
            // login.
            if (isComingFromPurchase) {
                setResult(RESULT_OK);
            } else {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onServerError(ServiceError error) {
            mPbLogin.setVisibility(View.GONE);
            // The activity stays open on an error so the user can try again.
            DialogHelper.prepareDialog(LoginActivity.this, error);
        }
    };
}
