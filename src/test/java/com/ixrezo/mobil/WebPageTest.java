/*
 * Tests WebPageActivity and WebPageFragment through their JavaScript bridge and link handling.
 * openChangePasswordPage logs in, runs the intro screen until it finishes, opens settings and
 * follows change-password into WebPageActivity. The bridge registered as Android on the WebView is
 * invoked by reflection through onPageResult. The last test instead opens a packet page inside
 * MainActivity as another user, then checks the refresh on done and the redirect to login from the
 * login page link.
 */
package com.ixrezo.mobil;

import static com.ixrezo.mobil.LoginLogoutTest.tokenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPageTest extends AppTestBase {

    WebPageActivity openChangePasswordPage() {
        login(MAIL, PASSWORD);
        // Discards the home intent started by login, and later the one started by the intro
        // screen, so each queue holds only what later steps start.
        shadowOf(app).getNextStartedActivity();
        Intent launch = new Intent(app, IntroActivity.class).putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        waitUntil("init", intro::isFinishing);
        shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        LoginLogoutTest.clickPreference(settings, "pref_user_change_password");
        return Robolectric.buildActivity(WebPageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Compares class names through the intent's component. A null intent ends in a
     * NullPointerException rather than an assertion message.
     */
    static void assertStarted(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pageDoneSendsTheUserToLogin() throws Exception {
        WebPageActivity page = openChangePasswordPage();
        WebView web = page.findViewById(R.id.wv);
        String token = tokenOf(server.sessions(), MAIL);
        // The page URL ends with the change-password path and the user's session token as a query.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/sifre-degistir?token=" + token));

        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge is called through getMethod on its runtime class. Done is capitalized here
        // and lowercase done in the last test, and both take the done path.
        bridge.getClass().getMethod("onPageResult", String.class).invoke(bridge, "Done");

        assertStarted(LoginActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
        // After done, the login state flag is true, the user data is cleared and the init data is
        // kept.
        assertTrue(SPreferencesHelper.getLoginState(app));
        assertNull(Global.getUserData(app));
        assertTrue(Global.getInitData(app) != null);
    }

    @Test
    public void otherResultsAndLinksStayOnThePageAndBackReturnsToIntro() throws Exception {
        WebPageActivity page = openChangePasswordPage();
        WebView web = page.findViewById(R.id.wv);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Any other result, here iptal, starts nothing and leaves the login state flag false.
        bridge.getClass().getMethod("onPageResult", String.class).invoke(bridge, "iptal");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(SPreferencesHelper.getLoginState(app));

        String other = server.prefix().replace("/api", "/page/uye-ol");
        // A link to another page loads in the same WebView and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Back leaves the page for the intro screen and finishes the page.
        page.onBackPressed();
        assertStarted(IntroActivity.class, shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unauthorizedPacketPageInHomeRefreshesOnDoneAndRedirectsToLogin() throws Exception {
        // Logs in as another test user and stores category 20 as the default. The home's first
        // fragment, tagged 0, then becomes a WebPageFragment.
        login("mehmet@ornek.com", "Mehmet.5678");
        Intent home = shadowOf(app).getNextStartedActivity();
        SPreferencesHelper.setUserDefaultCategory(app, "20");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Waits for the fragment's view as well, since the WebView is looked up inside that view.
        waitUntil("the packet page", () -> main.getSupportFragmentManager().findFragmentByTag("0") instanceof WebPageFragment
                && main.getSupportFragmentManager().findFragmentByTag("0").getView() != null);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("0");
        WebView web = fragment.getView().findViewById(R.id.wv);
        String token = tokenOf(server.sessions(), "mehmet@ornek.com");
        // The packet page path carries category id 20 and the user's token.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/paket/20?token=" + token));

        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("onPageResult", String.class).invoke(bridge, "done");
        // Done inside the fragment restarts MainActivity with the coming-from-category flag set
        // and clears the init data.
        Intent refresh = shadowOf(main).getNextStartedActivity();
        assertStarted(MainActivity.class, refresh);
        assertTrue(refresh.getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, false));
        assertNull(Global.getInitData(app));

        // A link to the login page inside the fragment opens LoginActivity, sets the login state
        // flag and clears the user data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.prefix().replace("/api", "/page/uye-girisi"));
        assertStarted(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(SPreferencesHelper.getLoginState(app));
        assertNull(Global.getUserData(app));
    }
}
