/*
 * Robolectric tests for buying a licence from the movie detail screen through PurchaseActivity's
 * web page. tapLicence opens film 1001's detail and taps its rental button, returning the
 * PurchaseActivity intent. It keeps the detail in mDetail so a test can later hand the purchase
 * result back. The tests cover a logged-in purchase, a login first when logged out, a cancelled
 * login, and a member-login link inside the page.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PurchaseTest extends AppTestBase {

    /**
     * Set by each tapLicence call. A test uses it to deliver the purchase result back to the same
     * detail screen.
     */
    private MovieDetailActivity mDetail;

    /** Opens film 1001's detail and taps its first licence button; returns the intent the detail started. */
    private Intent tapLicence() {
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "1001");
        mDetail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // The footer is added once the detail has loaded, so the test polls for it before
        // searching for the button.
        waitUntil("the detail", () -> mDetail.findViewById(R.id.llFooter) != null);
        MovieDetailTest.button(mDetail.findViewById(R.id.llFooter), "Kirala 9,90 TL").performClick();
        Intent purchase = shadowOf(mDetail).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        return purchase;
    }

    /**
     * Reverse lookup in the server's session map from token to e-mail. It returns the first token
     * mapped to mail, or null when the user has no session.
     */
    private static String tokenOf(String mail, java.util.Map<String, String> sessions) {
        for (java.util.Map.Entry<String, String> s : sessions.entrySet()) if (s.getValue().equals(mail)) return s.getKey();
        return null;
    }

    @Test
    public void licenceOpensThePurchasePageAndDoneReloadsTheDetail() {
        login(MAIL, PASSWORD);
        Intent purchase = tapLicence();
        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // The page URL must carry the token of the session the server holds for this user, plus
        // the product and licence ids.
        assertEquals("https://www.play-media.example/mobil/satin-al?token=" + tokenOf(MAIL, server.sessions())
                + "&productId=1001&licenseId=L1001", shadowOf(web).getLastLoadedUrl());

        ((PurchaseActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).onPageResult("done");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        Fragment before = mDetail.getSupportFragmentManager().findFragmentById(R.id.fs);
        shadowOf(mDetail).receiveResult(purchase, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The reload is detected by the fragment in R.id.fs being replaced with a new instance.
        // Reference inequality to the old fragment is the test.
        waitUntil("the reload", () -> mDetail.getSupportFragmentManager().findFragmentById(R.id.fs) != before);
        assertTrue(visibleTexts(mDetail.findViewById(R.id.fs)).contains("Çelik Liman\nSteel Harbor"));
    }

    @Test
    public void loggedOutTheUserLogsInFirstAndThePageCarriesTheNewToken() {
        Intent purchase = tapLicence();
        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // When the user is logged out, the page loads no URL until a login is done.
        assertNull(shadowOf(web).getLastLoadedUrl());
        Intent loginIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertTrue(loginIntent.getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_PURCHASE, false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(MAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Coming from the purchase page, login returns its result and starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(page).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // The token comes from the server after the new login, so the page uses the fresh session.
        assertEquals("https://www.play-media.example/mobil/satin-al?token=" + tokenOf(MAIL, server.sessions())
                + "&productId=1001&licenseId=L1001", shadowOf(web).getLastLoadedUrl());

        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Backing out of the page also finishes with RESULT_OK, so the detail still gets a result.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void aCancelledLoginClosesThePageAndAMemberLoginLinkLogsOutLocally() {
        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, tapLicence()).setup().get();
        Intent loginIntent = shadowOf(page).getNextStartedActivity();
        // A cancelled login with no data closes the purchase page as cancelled.
        shadowOf(page).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        login(MAIL, PASSWORD);
        page = Robolectric.buildActivity(PurchaseActivity.class, tapLicence()).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // A link to the site's member-login page is intercepted. Instead of loading it, the page
        // clears the stored user data, finishes, and opens LoginActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.play-media.example/uye-girisi");
        assertTrue(page.isFinishing());
        assertTrue(SPreferencesHelper.getLoginState(app));
        assertNull(Global.getUserData(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
