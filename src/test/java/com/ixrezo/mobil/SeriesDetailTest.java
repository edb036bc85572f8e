/*
 * Tests the series detail screen. open starts SeriesDetailActivity for series 3001 in category 151
 * and waits for episode rows. episodeIds reads the product ids from the episode list's adapter,
 * and clickEpisodeButton expands an episode row and presses one of its buttons by its text. The
 * tests check the seasons and the player intent for an episode, season taps and a pause made
 * inside answerAfter, and a rental finished in PurchaseActivity that replaces the detail fragment.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SeriesDetailTest extends AppTestBase {

    /**
     * Sets both ids on the intent. The wait returns as soon as the episode list shows any row.
     */
    private SeriesDetailActivity open() {
        Intent intent = new Intent(app, SeriesDetailActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "3001");
        intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, "151");
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        waitUntil("the episodes", () -> episodeIds(series).size() > 0);
        return series;
    }

    /**
     * Returns an empty list while the list view or its adapter is missing, so it can be polled
     * before the screen loads. Items are cast to Product, and their ids are kept in adapter order.
     */
    static List<String> episodeIds(Activity series) {
        List<String> ids = new ArrayList<>();
        ListView lv = series.findViewById(R.id.lvEpisodes);
        if (lv != null && lv.getAdapter() != null)
            for (int i = 0; i < lv.getAdapter().getCount(); i++) ids.add(((Product) lv.getAdapter().getItem(i)).getID());
        return ids;
    }

    /** Scrolls to the episode, expands its row by its title as a user does, and clicks the button with that text. */
    static void clickEpisodeButton(Activity series, int index, String text) {
        ListView lv = series.findViewById(R.id.lvEpisodes);
        // setSelection followed by idling the main looper lays the row out as a child. Its child
        // index is the position minus the first visible position; for example, position 2 with
        // first visible position 1 is child 1.
        lv.setSelection(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = lv.getChildAt(index - lv.getFirstVisiblePosition());
        // Tapping the title expands the row. MovieDetailTest.button then picks the button in
        // llButtons whose text matches.
        row.findViewById(R.id.tvTitle).performClick();
        MovieDetailTest.button(row.findViewById(R.id.llButtons), text).performClick();
    }

    @Test
    public void seasonsListTheirEpisodesAndWatchOpensThePlayerWithTheEpisode() {
        login(MAIL, PASSWORD);
        SeriesDetailActivity series = open();

        // The fragment in container fs shows the series title.
        assertEquals("North Wind", ((TextView) series.findViewById(R.id.fs).findViewById(R.id.tvTitle)).getText().toString());
        RadioGroup seasons = series.findViewById(R.id.rgSeasons);
        // Two seasons appear as radio buttons with the first one checked, and that season's three
        // episodes are listed in order.
        assertEquals(2, seasons.getChildCount());
        assertEquals("1. Sezon", ((RadioButton) seasons.getChildAt(0)).getText().toString());
        assertEquals("2. Sezon", ((RadioButton) seasons.getChildAt(1)).getText().toString());
        assertTrue(((RadioButton) seasons.getChildAt(0)).isChecked());
        assertEquals(List.of("3111", "3112", "3113"), episodeIds(series));
        assertTrue(visibleTexts(series.findViewById(R.id.lvEpisodes)).contains("2. Bölüm"));

        // Watching position 1 gives a player intent with product 3112 and release R3112. It also
        // carries a stream URL on the server root without /api, a watched duration of 600, and the
        // isSeries flag.
        clickEpisodeButton(series, 1, "İzle");
        Intent player = MovieDetailTest.playerIntent(series);
        assertEquals("3112", player.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
        assertEquals("R3112", player.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        assertTrue(player.getStringExtra(Global.INTENT_EXTRA_TICKET_URL)
                .startsWith(server.prefix().replace("/api", "") + "/media/stream/3112/R3112.mp4?"));
        assertEquals(600L, player.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, -1));
        assertTrue(player.getBooleanExtra("isSeries", false));

        // Tapping the second season lists its two episodes. Afterwards the latest dialog must not
        // be a support AlertDialog.
        seasons.getChildAt(1).performClick();
        waitUntil("season 2", () -> episodeIds(series).equals(List.of("3121", "3122")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void aSeasonTappedWhileAnotherLoadsListsOnlyItsEpisodes() {
        // No login here. The second season is tapped and then the first, both inside answerAfter.
        // The list must end with the first season's episodes, from the later tap, and none from
        // the second.
        SeriesDetailActivity series = open();
        RadioGroup seasons = series.findViewById(R.id.rgSeasons);
        answerAfter(() -> {
            seasons.getChildAt(1).performClick();
            seasons.getChildAt(0).performClick();
        });
        assertEquals(List.of("3111", "3112", "3113"), episodeIds(series));
    }

    @Test
    public void aDetailThatArrivesWhilePausedShowsOnResume() {
        // Unlike open, this intent carries no category id.
        Intent intent = new Intent(app, SeriesDetailActivity.class).putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "3001");
        ActivityController<SeriesDetailActivity> screen = Robolectric.buildActivity(SeriesDetailActivity.class, intent);
        // The screen is set up and paused inside answerAfter, then resumed outside it. The
        // episodes must still appear after the resume.
        answerAfter(() -> screen.setup().pause());
        SeriesDetailActivity series = screen.resume().get();
        waitUntil("the episodes", () -> episodeIds(series).size() > 0);
    }

    @Test
    public void afterWatchingAnEpisodeAPurchaseReloadsTheSeries() {
        login(MAIL, PASSWORD);
        SeriesDetailActivity series = open();
        // First watches position 1, then rents position 2. The button label includes the rental
        // price text.
        clickEpisodeButton(series, 1, "İzle");
        MovieDetailTest.playerIntent(series);

        clickEpisodeButton(series, 2, "Bölümü Kirala 3,90 TL");
        Intent purchase = shadowOf(series).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("3113", purchase.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
        assertEquals("L3113", purchase.getStringExtra(Global.INTENT_EXTRA_LICENSE_ID));

        PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // The purchase page loads URL_PURCHASE filled with the user's token, the product id and
        // the license id, in that order.
        assertEquals(String.format(Global.URL_PURCHASE, Global.getUserData(app).getToken(), "3113", "L3113"),
                shadowOf(web).getLastLoadedUrl());
        ((PurchaseActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).onPageResult("done");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Keeps the current detail fragment so the wait can tell when the reload has replaced it.
        Fragment before = series.getSupportFragmentManager().findFragmentById(R.id.fs);
        // Delivers the purchase result to the series screen as if PurchaseActivity had returned.
        shadowOf(series).receiveResult(purchase, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The reload counts as done only when a different fragment sits in fs and episodes are
        // listed again. The title and the two seasons must then be back.
        waitUntil("the reload", () -> series.getSupportFragmentManager().findFragmentById(R.id.fs) != before
                && episodeIds(series).size() > 0);
        assertNotSame(before, series.getSupportFragmentManager().findFragmentById(R.id.fs));
        assertEquals("North Wind", ((TextView) series.findViewById(R.id.fs).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, ((RadioGroup) series.findViewById(R.id.rgSeasons)).getChildCount());
    }
}
