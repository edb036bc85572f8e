/*
 * Exercises LaunchActivity as the target of links: follow resolves a browsable VIEW intent on the
 * app's scheme through the package manager, points it at the resolved component, builds
 * LaunchActivity and returns the next activity that LaunchActivity started. The shared launch
 * field keeps the last LaunchActivity, so a test can check afterwards that it stayed open to show
 * an error. The tests cover category and product paths, a redirection URL extra, an unknown
 * product and packet, and a logged-out user, and check the started screen, its extras and which
 * packet becomes the default.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Deep links: a VIEW link resolved by the manifest to LaunchActivity, and the redirection URL extra. */
public class DeepLinkTest extends AppTestBase {

    /**
     * Reassigned on each call of follow; tests read it afterwards to see whether the last launch
     * stayed open.
     */
    LaunchActivity launch;

    /** Starts what the system starts for the link and hands back the screen LaunchActivity opens (null when none). */
    Intent follow(Intent intent) {
        // Resolution goes through the manifest's intent filters; if nothing matches, target is
        // null and the next line throws.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // The wait ends at the first started activity or after 1.5 seconds, because a link that
        // ends in an error starts nothing.
        long settle = System.currentTimeMillis() + 1500;
        waitUntil("the link to resolve", () -> shadowOf(launch).peekNextStartedActivity() != null
                || System.currentTimeMillis() > settle);
        // It stays only to show an error.
        assertTrue(launch.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // getNextStartedActivity takes the intent off the queue, so each call sees only what its
        // own launch started, and null when nothing was started.
        return shadowOf(launch).getNextStartedActivity();
    }

    void loggedIn() {
        assertEquals(MainActivity.class.getName(), shadowOf(login(MAIL, PASSWORD)).getNextStartedActivity().getComponent().getClassName());
    }

    static Intent link(String path) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ixrezo://ac" + path));
        // CATEGORY_BROWSABLE makes the intent look like one sent from a browser.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        return view;
    }

    @Test
    public void aLinkOpensItsCategoryPageAndARedirectionItsProduct() {
        // Logging in first with an empty app tree means the link itself has to load the init data
        // and set packet 10 as the default.
        loggedIn();
        assertNull(Global.getAppTree(app));

        Intent page = follow(link("/E%C4%9Flence%20Paketi/Filmler/Komedi"));
        assertNotNull(Global.getInitData(app));
        assertEquals("10", Global.getDefaultPacket(app).getID());
        assertEquals(CategoryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("11", ((Category) page.getSerializableExtra(Global.INTENT_EXTRA_CATEGORY)).getID());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, page).setup().get();
        assertEquals("Filmler / Komedi", ((TextView) category.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(1, ((ViewPager) category.findViewById(R.id.pagerCategory)).getCurrentItem());

        // A redirection URL is the default packet's URL path with a product id appended; here it
        // has to lead to the detail of series 3001.
        Intent redirection = new Intent(app, LaunchActivity.class)
                .putExtra(Global.INTENT_EXTRA_REDIRECTION_URL, Global.getDefaultPacket(app).getUrlPath() + "/3001");
        Intent series = follow(redirection);
        assertEquals(SeriesDetailActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("3001", series.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
    }

    @Test
    public void aProductLinkOpensItsDetailAndAnUnknownProductShowsItsError() {
        loggedIn();
        Intent movie = follow(link("/E%C4%9Flence%20Paketi/1001"));
        assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("1001", movie.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));

        // An unknown product starts nothing, shows "İçerik bulunamadı." and leaves LaunchActivity
        // open.
        assertNull(follow(link("/E%C4%9Flence%20Paketi/9999")));
        assertEquals("İçerik bulunamadı.", MovieDetailTest.alertMessage());
        assertFalse(launch.isFinishing());
    }

    @Test
    public void packetOnlyOrLoggedOutLinksOpenThePacketHomeAndAnUnknownPacketNothing() {
        // Logged out, the link still opens MainActivity but loads no init data.
        Intent loggedOut = follow(link("/E%C4%9Flence%20Paketi/Filmler"));
        assertEquals(MainActivity.class.getName(), loggedOut.getComponent().getClassName());
        assertNull(Global.getInitData(app));

        loggedIn();
        // After login, a link that names only a packet opens that packet's home, flagged as coming
        // from the category screen, and makes packet 20 the default.
        Intent home = follow(link("/Spor%20Ekstra"));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, false));
        assertEquals("20", Global.getDefaultPacket(app).getID());

        assertNull(follow(link("/Bilinmeyen%20Paket/Filmler")));
    }
}
