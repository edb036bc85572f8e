/*
 * Tests the search screen reached from the packet home. openSearch logs in, opens MainActivity,
 * waits for the default packet, taps the search action and builds the CategoryActivity it starts,
 * keeping it in mSearchPage. search submits a query through the toolbar's SearchView and returns
 * the products grid, and notFound returns the not-found text. Both read mSearchPage, so openSearch
 * must run first. The tests cover a match and its detail screen, an empty result, paging on a
 * broad keyword, and the server-switch marker that restarts the intro screen on another link.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** Search from the packet home's search action: results by keyword, paging, not-found text, the server switch. */
public class SearchTest extends AppTestBase {

    /**
     * The search screen set by openSearch and read by search and notFound. It stays null until
     * openSearch runs.
     */
    CategoryActivity mSearchPage;

    CategoryActivity openSearch() {
        LoginActivity login = login(MAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitUntil("the packet home", () -> Global.getDefaultPacket(app) != null);
        // The search action starts the search screen. Its intent is taken from MainActivity's
        // started activities and built on the next line.
        shadowOf(main).clickMenuItem(R.id.action_search);
        mSearchPage = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return mSearchPage;
    }

    GridView search(String keyword) {
        Toolbar toolbar = mSearchPage.findViewById(R.id.tbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(keyword, true);
        return mSearchPage.findViewById(R.id.gvProducts);
    }

    View notFound() {
        return mSearchPage.findViewById(R.id.tvNotFound);
    }

    @Test
    public void aKeywordListsTheMatchingProductsAndAResultOpensItsDetail() {
        openSearch();
        Toolbar toolbar = mSearchPage.findViewById(R.id.tbar);
        // The search view opens expanded rather than as an icon.
        assertFalse(((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).isIconified());
        GridView results = search("liman");
        waitUntil("the results", () -> results.getChildCount() > 0);
        // In the test data, liman matches exactly one product.
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(visibleTexts(results).contains("Çelik Liman"));

        // Clicks the first row, passing its view, its position and its adapter id. A movie result
        // opens MovieDetailActivity with its product id.
        results.performItemClick(results.getChildAt(0), 0, results.getAdapter().getItemId(0));
        Intent detail = shadowOf(mSearchPage).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
    }

    @Test
    public void noMatchShowsTheNotFoundTextAndASeriesOpensTheSeriesDetail() {
        openSearch();
        GridView results = search("qqq");
        waitUntil("the not-found text", () -> notFound().getVisibility() == View.VISIBLE);
        // An empty result shows no dialog; the not-found text alone reports it.
        assertNull(ShadowDialog.getLatestDialog());

        search("rüzgâr");
        // A new search hides the not-found text at once, before its results arrive.
        assertEquals(View.GONE, notFound().getVisibility());
        waitUntil("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // The row view here comes from the adapter rather than from the grid's children, and the
        // id passed is 0. A series result opens SeriesDetailActivity.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent detail = shadowOf(mSearchPage).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
    }

    @Test
    public void aBroadKeywordPagesOnToTheLastResult() {
        openSearch();
        GridView results = search("e");
        // The first page holds at least 20 results. Selecting the last one scrolls to the end,
        // which loads more until the count passes 20.
        waitUntil("the first page", () -> results.getAdapter() != null && results.getAdapter().getCount() >= 20);
        results.setSelection(results.getAdapter().getCount() - 1);
        waitUntil("the second page", () -> results.getAdapter().getCount() > 20);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) ids.add(((Product) results.getAdapter().getItem(i)).getID());
        // Putting the ids into a set checks that no product appears twice after the next page is
        // appended.
        assertEquals(results.getAdapter().getCount(), ids.size());
        assertEquals(View.GONE, notFound().getVisibility());
    }

    @Test
    public void theServerSwitchRestartsTheIntroOnTheReturnedLink() {
        openSearch();
        // The marker followed by yok names a server that does not exist. The result is an error
        // dialog reading Sunucu bulunamadı., and no activity is started.
        search(Global.INTENT_EXTRA_SWMW + "yok");
        waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sunucu bulunamadı."));
        assertNull(shadowOf(mSearchPage).getNextStartedActivity());

        search(Global.INTENT_EXTRA_SWMW + "yedek");
        waitUntil("the intro screen", () -> shadowOf(mSearchPage).peekNextStartedActivity() != null);
        Intent intro = shadowOf(mSearchPage).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The returned link is the test server prefix with /yedek inserted before /api. The intro
        // screen receives it as its mwLink extra.
        String link = server.prefix().replace("/api", "/yedek/api");
        assertEquals(link, intro.getStringExtra(Global.INTENT_EXTRA_MW));
        // The switch clears the default packet but leaves getLoginState true.
        assertNull(Global.getDefaultPacket(app));
        assertTrue(SPreferencesHelper.getLoginState(app));
        Robolectric.buildActivity(IntroActivity.class, intro).setup();
        // Starting the intro screen on the new link rebuilds the init URL as that link plus /init.
        assertEquals(link + "/init", Global.URL_INIT);
    }
}
