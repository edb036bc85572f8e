package com.ixrezo.mobil;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.models.UserData;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.Gson;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity implements NetworkRequestListener {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value is reported as a string, so the summary shows the raw stored value for
            // non-list, non-ringtone preferences.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value is not among the entry values, which clears the
                // summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    // Null when the URI cannot be resolved to a ringtone.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be saved.
            return true;
        }
    };
    Context mContext;
    Toolbar mToolbar;
    ProgressDialog progressDialog;
    private Preference prefChangePassword;
    private Preference prefRememberPassword;
    private Preference preflogin;
    private boolean isUserLoggedOut = false;

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The size bits are masked out of screenLayout; xlarge is the largest size constant, so
        // this holds only for xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        // The preference XML must be loaded before the findPreference calls below, which return
        // null for a key it does not define.
        addPreferencesFromResource(R.xml.pref_play);
        setContentView(R.layout.activity_settings);
        mToolbar = (Toolbar) findViewById(R.id.tbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preflogin = this.findPreference("pref_user_login");
        String data = SPreferencesHelper.getString(this, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS,
                SPreferencesHelper.PREFS_KEY_USER_DATA);
        // Stays null when no user data is stored, so the change password link then gets an empty
        // token.
        UserData userData = null;
        if (!MenuHelper.IsNullOrWhiteSpace(data)) {
            Gson gson = new Gson();
            userData = gson.fromJson(data, UserData.class);
        }

        // A false login state means a user is signed in; removePreferences sets it to true on
        // logout. Signed in, the item is titled as logout with the stored mail.
        if (!SPreferencesHelper.getLoginState(getApplicationContext()))
            preflogin.setTitle(getString(R.string.menu_logout) + " (" +
                    SPreferencesHelper.getString(this, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS,
                            SPreferencesHelper.PREFS_KEY_USER_MAIL) + ")");


        preflogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Signed in, this click posts the logout request. Otherwise it attaches the
                // LoginActivity intent, and returning false lets the preference start that intent
                // on this same click.
                if (!SPreferencesHelper.getLoginState(getApplicationContext())) {
                    logOutUser();
                } else {
                    Intent intent1 = new Intent(mContext, LoginActivity.class);
                    preflogin.setIntent(intent1);
                }
                return false;
            }
        });

        // region change password
        prefChangePassword = this.findPreference("pref_user_change_password");
        // Disabled unless a user is signed in; only then does it get a link carrying the user's
        // token.
        prefChangePassword.setEnabled(false);

        if (!SPreferencesHelper.getLoginState(getApplicationContext())) {
            // With no stored user data the URL ends in "?token=" with no value.
            String token = (userData == null) ? "" : userData.getToken();
            String changePasswordUrl = Global.getChangePasswordLink(mContext) + "?token=" + token;

            Intent changePasswordIntent = new Intent(mContext, WebPageActivity.class);
            changePasswordIntent.putExtra(Global.INTENT_EXTRA_REDIRECTION_URL, changePasswordUrl);
            prefChangePassword.setIntent(changePasswordIntent);
            prefChangePassword.setEnabled(true);
        }
        // endregion

        // region remember pasword
        prefRememberPassword = this.findPreference("pref_user_remember");
        // Enabled only while logged out, the reverse of change password.
        prefRememberPassword.setEnabled(false);

        if (SPreferencesHelper.getLoginState(getApplicationContext())) {
            String forgetUrl = Global.getForgotPasswordLink(mContext);

            Intent forgotPasswordIntent = new Intent(mContext, WebPageActivity.class);
            forgotPasswordIntent.putExtra(Global.INTENT_EXTRA_REDIRECTION_URL, forgetUrl);
            prefRememberPassword.setIntent(forgotPasswordIntent);
            prefRememberPassword.setEnabled(true);
        }
        // endregion

        // region set current application version
        Preference version = this.findPreference("pref_about");
        String verText = getString(R.string.str_version) + " " + DeviceHelper.getApplicationVersionName(this);
        version.setSummary(verText);
        // endregion

        // region set intent for license pages
        Uri octoLicenseUrl = Uri.parse("http://www.octoshape.com/support/eula/1203140-tr/");
        Uri ixreZoLicenseUrl = Uri.parse("http://www.media-portal.example/viewdocument/?File=PrivacyPolicy");

        Intent octoshapeLicenseIntent = new Intent(Intent.ACTION_VIEW, octoLicenseUrl);
        Intent ixreZoLicenseIntent = new Intent(Intent.ACTION_VIEW, ixreZoLicenseUrl);

        Preference octoLicense = this.findPreference("pref_octo_license");
        Preference ixreZoLicense = this.findPreference("pref_ixrezo_license");

        octoLicense.setIntent(octoshapeLicenseIntent);
        ixreZoLicense.setIntent(ixreZoLicenseIntent);
        // endregion

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // After a logout, Up restarts at IntroActivity in a cleared task, so no screen
                // from the signed-in session stays on the back stack. CLEAR_TASK only takes effect
                // together with NEW_TASK.
                if (isUserLoggedOut) {
                    Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity first; after a logout IntroActivity is then
        // started in a fresh task, as with Up.
        super.onBackPressed();

        if (isUserLoggedOut) {
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Two panes only on extra-large screens.
        return isXLargeTablet(this);
    }

    /**
     * Set up the action bar, if it is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

        }
    }

    /**
     * This method posts a logout request to the server and shows a progress dialog
     */
    private void logOutUser() {

        // region prepare dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("İşlem yapılıyor...");
        // Cancelling hides the dialog only; the logout request still runs and onCompleted still
        // clears the session.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // endregion

        // call generic server post method
        NetworkHelper ntworkHelper = new NetworkHelper();
        ntworkHelper.requestJsonPost(Global.URL_LOGOUT, null, this);
    }

    /**
     * This method is overrided from NetworkRequestListener ot get data from server
     */
    @Override
    public void onCompleted(String result) {
        // Any reply counts as a successful logout; the result text is not read.
        progressDialog.dismiss();
        isUserLoggedOut = true;

        // set button states; forgot password gets its page as in onCreate when logged out
        prefChangePassword.setEnabled(false);
        Intent forgotPasswordIntent = new Intent(mContext, WebPageActivity.class);
        forgotPasswordIntent.putExtra(Global.INTENT_EXTRA_REDIRECTION_URL, Global.getForgotPasswordLink(mContext));
        prefRememberPassword.setIntent(forgotPasswordIntent);
        prefRememberPassword.setEnabled(true);

        // Clears stored user data and flips the login state, so this screen and the next launch
        // treat the user as logged out.
        removePreferences();
    }

    /**
     * This method is overrided from NetworkRequestListener ot get data from server
     */
    @Override
    public void onServerError(ServiceError error) {
        DialogHelper.prepareDialog(this, error);
        // The error dialog is prepared before the progress dialog goes away.
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // A logout still pending must not leave its dialog on a window that is gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * This method is remove preferences from file if login is logout
     */
    public void removePreferences() {
        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
        Global.clearData(mContext);
        // True here is the logged-out state tested in onCreate and in the login click handler.
        SPreferencesHelper.setLoginState(getApplicationContext(), true);
        preflogin.setTitle(getString(R.string.pref_user_login));
        Toast.makeText(mContext, this.getResources().getString(R.string.info_userloggedout), Toast.LENGTH_LONG).show();

    }
}
