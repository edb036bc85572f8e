/*
 * Tests the settings screen in both login states. openSettingsFromIntro starts the intro screen on
 * the test server, waits until the drawer menu fills, picks the settings item and builds the
 * SettingsActivity it starts. clickAndTakeStarted clicks a preference by key and returns the
 * activity that click started, or null if it started none. Logged out, login opens LoginActivity,
 * forgot-password opens a web page and change-password is disabled. Logged in, forgot-password is
 * disabled and change-password carries the session token.
 */
package com.ixrezo.mobil;

import static com.ixrezo.mobil.LoginLogoutTest.clickPreference;
import static com.ixrezo.mobil.LoginLogoutTest.tokenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    /** The intro screen runs init, which stores the page links, and opens Settings from its drawer. */
    SettingsActivity openSettingsFromIntro() {
        IntroActivity intro = startIntro();
        // A menu that is no longer empty is what the wait takes as init having arrived.
        waitUntil("the packets", () -> ((NavigationView) intro.findViewById(R.id.nav_main)).getMenu().size() > 0);
        ((NavigationView) intro.findViewById(R.id.nav_main)).getMenu().performIdentifierAction(Global.MENU_ITEM_SETTINGS_ID, 0);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    IntroActivity startIntro() {
        Intent launch = new Intent(app, IntroActivity.class).putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
    }

    static Intent clickAndTakeStarted(SettingsActivity settings, String key) {
        clickPreference(settings, key);
        // getNextStartedActivity returns null when the click started nothing, which the checks on
        // disabled items rely on.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void loggedOutSettingsOfferLoginForgotPasswordNotificationsVersionAndLicences() {
        SettingsActivity settings = openSettingsFromIntro();

        assertEquals("Giriş Yap", settings.findPreference("pref_user_login").getTitle().toString());
        assertEquals(LoginActivity.class.getName(), clickAndTakeStarted(settings, "pref_user_login").getComponent().getClassName());

        assertFalse(settings.findPreference("pref_user_change_password").isEnabled());
        assertNull(clickAndTakeStarted(settings, "pref_user_change_password"));

        Intent forgot = clickAndTakeStarted(settings, "pref_user_remember");
        assertEquals(WebPageActivity.class.getName(), forgot.getComponent().getClassName());
        // Only the path of the redirection URL is compared, so the test server's host, port and
        // query have no effect.
        assertEquals("/page/sifremi-unuttum", Uri.parse(forgot.getStringExtra(Global.INTENT_EXTRA_REDIRECTION_URL)).getPath());

        assertTrue(SPreferencesHelper.isUserWantsNotification(app));
        // Each click on notification_enabled flips the stored setting, so two clicks bring it back
        // to true.
        clickPreference(settings, "notification_enabled");
        assertFalse(SPreferencesHelper.isUserWantsNotification(app));
        clickPreference(settings, "notification_enabled");
        assertTrue(SPreferencesHelper.isUserWantsNotification(app));

        assertEquals("Sürüm 1.0", settings.findPreference("pref_about").getSummary().toString());

        Intent octo = clickAndTakeStarted(settings, "pref_octo_license");
        assertEquals(Intent.ACTION_VIEW, octo.getAction());
        assertEquals("http://www.octoshape.com/support/eula/1203140-tr/", octo.getDataString());
        Intent privacy = clickAndTakeStarted(settings, "pref_ixrezo_license");
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.media-portal.example/viewdocument/?File=PrivacyPolicy", privacy.getDataString());
    }

    @Test
    public void loggedInSettingsOfferLogoutAndChangePasswordWithTheToken() {
        login(MAIL, PASSWORD);
        // Takes the home intent that login started off the application's queue.
        shadowOf(app).getNextStartedActivity();
        IntroActivity intro = startIntro();
        // When logged in, the intro screen goes on to the packet home and finishes itself. That
        // start is discarded, and SettingsActivity is built directly.
        waitUntil("the packet home", intro::isFinishing);
        shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();

        // The login item becomes logout with the user's mail in its title, and forgot-password is
        // disabled.
        assertEquals("Çıkış Yap (" + MAIL + ")", settings.findPreference("pref_user_login").getTitle().toString());
        assertFalse(settings.findPreference("pref_user_remember").isEnabled());
        assertNull(clickAndTakeStarted(settings, "pref_user_remember"));

        Intent change = clickAndTakeStarted(settings, "pref_user_change_password");
        assertEquals(WebPageActivity.class.getName(), change.getComponent().getClassName());
        Uri link = Uri.parse(change.getStringExtra(Global.INTENT_EXTRA_REDIRECTION_URL));
        assertEquals("/page/sifre-degistir", link.getPath());
        // The token query parameter must equal the session token the server issued for this mail.
        assertEquals(tokenOf(server.sessions(), MAIL), link.getQueryParameter("token"));
    }
}
