/*
 * Drives the login and logout flows end to end through Robolectric activities against the
 * inherited test server. It checks what each step leaves in Global user data, shared preferences
 * and the server's token-to-mail session map. Login is reached from IntroActivity's menu into
 * LoginActivity. Logout is a click on the "pref_user_login" row of a freshly built
 * SettingsActivity. In every assertion here, SPreferencesHelper.getLoginState reads false while a
 * user is logged in and true once logged out.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginLogoutTest extends AppTestBase {

    /** Clicks a preference's row in the settings list, as a tap does. */
    static void clickPreference(PreferenceActivity settings, String key) {
        // Walks every adapter position and skips items that are not Preferences, such as headers.
        // performItemClick with a freshly built row view goes through the list's item-click
        // listener, so the preference reacts as it would to a tap. The first row with the key
        // wins; if none matches, the AssertionError fails the test and names the key.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        throw new AssertionError("no preference " + key);
    }

    SettingsActivity openSettings() {
        // setup() runs create, start and resume, so each call gives a new, resumed settings screen
        // that reads the current stored state.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    static String tokenOf(Map<String, String> sessions, String mail) {
        // Reverse lookup over the server's session map, which is keyed by token with the mail as
        // value. If one mail has several sessions, the first entry met in iteration order is
        // returned; with no match the result is null.
        for (Map.Entry<String, String> s : sessions.entrySet()) if (s.getValue().equals(mail)) return s.getKey();
        return null;
    }

    @Test
    public void loginStoresTokenAndOpensHomeAndLogoutEndsTheSession() {
        Intent launch = new Intent(app, IntroActivity.class).putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Opening login only after the navigation menu has items keeps the menu click from racing
        // the request that fills it.
        waitUntil("the packets", () -> ((NavigationView) intro.findViewById(R.id.nav_main)).getMenu().size() > 0);
        shadowOf(intro).clickMenuItem(R.id.action_login);
        // The login screen is built from the exact intent IntroActivity started, so any extras it
        // passed reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();

        ((EditText) login.findViewById(R.id.etMail)).setText(MAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login finishes the login screen, so isFinishing marks the end of the
        // request and the storing of the user data.
        waitUntil("the login", login::isFinishing);

        // The token the server issued for MAIL must be the same string that Global keeps as the
        // user's token.
        String token = tokenOf(server.sessions(), MAIL);
        assertEquals(token, Global.getUserData(app).getToken());
        assertEquals("OCT-1001", Global.getUserData(app).getOctoshapeUniqueID());
        assertEquals(MAIL, SPreferencesHelper.getString(app, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS, SPreferencesHelper.PREFS_KEY_USER_MAIL));
        assertFalse(SPreferencesHelper.getLoginState(app));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = openSettings();
        clickPreference(settings, "pref_user_login");
        // Ordering matters: the server drops the session first, then the local login state flips
        // to the logged-out value (true).
        waitUntil("the logout", () -> !server.sessions().containsKey(token));
        waitUntil("the stored logout", () -> SPreferencesHelper.getLoginState(app));
        assertEquals("Oturumunuz kapatıldı.", ShadowToast.getTextOfLatestToast());
        assertNull(Global.getUserData(app));

        // Back from settings after a logout must restart IntroActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, so no screen from the logged-in session stays on the stack.
        settings.onBackPressed();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldPostsNothing() {
        List<Integer> queued = new ArrayList<>();
        // Every request that enters the Volley queue adds one entry, so the list size counts
        // posted requests.
        DigiPlayApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(event);
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(MAIL);
        // With the password left empty, validation stops before any network use: a toast appears,
        // the progress bar stays GONE and nothing is queued.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Lütfen e-posta adresinizi ve şifrenizi giriniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.pbLogin).getVisibility());
        assertEquals(0, queued.size());

        ((EditText) login.findViewById(R.id.etPassword)).setText("yanlis");
        // A wrong password posts exactly one request. The server's message is shown in an
        // AlertDialog, and the screen stays open with no session and no user data.
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("E-posta adresi veya şifre hatalı.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, queued.size());
        assertFalse(login.isFinishing());
        assertTrue(SPreferencesHelper.getLoginState(app));
        assertNull(Global.getUserData(app));
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void logoutEndsTheSessionOfTheLatestLoginAndAFailedOneKeepsTheUser() {
        login("mehmet@ornek.com", "Mehmet.5678");
        // The second login replaces the stored user, so the logout below must end only MAIL's
        // session and leave the first user's session on the server.
        login(MAIL, PASSWORD);
        String mehmet = tokenOf(server.sessions(), "mehmet@ornek.com");
        assertEquals(2, server.sessions().size());

        clickPreference(openSettings(), "pref_user_login");
        waitUntil("the logout", () -> SPreferencesHelper.getLoginState(app));
        // Map.of compares the whole map, which proves exactly one session (the first user's)
        // survives.
        assertEquals(Map.of(mehmet, "mehmet@ornek.com"), server.sessions());

        login(MAIL, PASSWORD);
        // Stopping the server after a fresh login makes the next logout request fail. The stored
        // login state and mail must then stay as they were.
        server.stop();
        SettingsActivity settings = openSettings();
        // The dialog present before the click is remembered, so the wait only passes on a new
        // AlertDialog raised by the failed logout.
        Dialog before = ShadowDialog.getLatestDialog();
        clickPreference(settings, "pref_user_login");
        waitUntil("the error", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(SPreferencesHelper.getLoginState(app));
        assertEquals(MAIL, SPreferencesHelper.getString(app, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS, SPreferencesHelper.PREFS_KEY_USER_MAIL));
    }

    @Test
    public void theStoredSessionCookieOutlivesAnAppRestart() {
        login(MAIL, PASSWORD);
        String token = tokenOf(server.sessions(), MAIL);
        // Rerunning the application's onCreate stands in for a restart. The logout that follows
        // must still end the original token on the server, so the session has to survive the
        // restart.
        DigiPlayApp.getInstance().onCreate();

        clickPreference(openSettings(), "pref_user_login");
        waitUntil("the logout", () -> SPreferencesHelper.getLoginState(app));
        assertFalse(server.sessions().containsKey(token));
    }
}
