/*
 * Tests IntroActivity, the screen the launcher intent opens, with the test server's prefix passed
 * in the INTENT_EXTRA_MW extra. Logged out, it shows an intro web page and a drawer of packets
 * plus settings; picking a packet loads that packet's page, unless the account may use it, in
 * which case the home opens. A logged-in start goes straight to the home. setReportedBuild lowers
 * the installed versionCode, which brings up an optional or a forced update dialog.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class IntroActivityTest extends AppTestBase {

    /**
     * Starts from the launcher intent the package manager reports for the app, so the test goes
     * through the same entry as a real launch.
     */
    IntroActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra(Global.INTENT_EXTRA_MW, server.prefix());
        return (IntroActivity) Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
    }

    static Menu drawer(IntroActivity intro) {
        return ((NavigationView) intro.findViewById(R.id.nav_main)).getMenu();
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Changes the versionCode in the package info Robolectric keeps for the app, so a package
     * manager lookup of the app returns this build number.
     */
    void setReportedBuild(int versionCode) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    @Test
    public void startShowsIntroPageAndPacketsAndOpensThem() {
        IntroActivity intro = launch();
        waitUntil("the packets", () -> drawer(intro).size() > 0);

        assertEquals(List.of("Eğlence Paketi", "Spor Ekstra", "Ayarlar"), titles(drawer(intro)));
        WebView page = intro.findViewById(R.id.wvIntro);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/intro"));
        assertNull(ShadowDialog.getLatestDialog());

        // Item 1 is Spor Ekstra; logged out, picking it only loads its page into the WebView and
        // starts no activity.
        drawer(intro).performIdentifierAction(1, 0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/paket/20"));
        assertNull(shadowOf(intro).getNextStartedActivity());

        drawer(intro).performIdentifierAction(Global.MENU_ITEM_SETTINGS_ID, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem fires the options menu's login action.
        shadowOf(intro).clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authorizedPacketOpensHomeWhenTheServerSessionHoldsIt() {
        // Consumes the intent the login started, so it is not mistaken for one of intro's.
        login("mehmet@ornek.com", "Mehmet.5678");
        shadowOf(app).getNextStartedActivity();
        // The page's login redirect leaves the app logged out while the server session lives on.
        SPreferencesHelper.setLoginState(app, true);
        IntroActivity intro = launch();
        waitUntil("the packets", () -> drawer(intro).size() > 0);

        // For this account Spor Ekstra is not authorized and starts nothing, while item 0, packet
        // 10, opens the home, becomes the stored default and finishes the intro.
        drawer(intro).performIdentifierAction(1, 0);
        assertNull(shadowOf(intro).getNextStartedActivity());

        drawer(intro).performIdentifierAction(0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10", SPreferencesHelper.getUserDefaultCategory(app));
        assertEquals("10", Global.getDefaultPacket(app).getID());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loggedInStartGoesStraightToHome() {
        login(MAIL, PASSWORD);
        shadowOf(app).getNextStartedActivity();
        IntroActivity intro = launch();
        // The wait is on the intro finishing, which it does when it hands over to MainActivity.
        waitUntil("the packet home", () -> intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buildBelowTheServersAsksUpdateForcedOrOptional() throws Exception {
        // Reported build 1 brings up the optional message and build 0 the forced one.
        setReportedBuild(1);
        IntroActivity optional = launch();
        waitUntil("the packets", () -> drawer(optional).size() > 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Uygulamanın yeni bir sürümü mevcut.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click queued before the dialog and activity
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Accepting the optional update closes the dialog and leaves the intro running.
        assertFalse(optional.isFinishing());

        setReportedBuild(0);
        IntroActivity forced = launch();
        // The optional dialog stays the latest until the forced one appears, so the wait is for a
        // different dialog.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog force = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uygulamanın yeni bir sürümü var. Devam etmek için lütfen güncelleyiniz.",
                ((TextView) force.findViewById(android.R.id.message)).getText().toString());
        // A forced update leaves the drawer empty, and its button opens the update page as a VIEW
        // intent and finishes the intro.
        assertEquals(0, drawer(forced).size());
        force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertTrue(update.getDataString().endsWith("/page/guncelle"));
        assertTrue(forced.isFinishing());
    }
}
