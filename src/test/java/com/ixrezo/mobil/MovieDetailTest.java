/*
 * Exercises MovieDetailActivity against the test server: product details, the watched-progress
 * marker, footer buttons, recommendations, and the player intents that play and trailer buttons
 * start. It also covers error dialogs for a missing login and an unknown product, a detail
 * arriving while the screen is paused, and a recommended series opening its own screen. The
 * helpers open, button, playerIntent and alertMessage are shared by the tests.
 * MovieDetailTest.playerIntent and alertMessage are static so other tests can call them too.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MovieDetailTest extends AppTestBase {

    /**
     * The category id is fixed to "111". The wait on tvTitle is needed because the detail layout
     * only exists once the product reply has been applied.
     */
    private MovieDetailActivity open(String productId) {
        Intent intent = new Intent(app, MovieDetailActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, productId);
        intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, "111");
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        waitUntil("the detail", () -> detail.findViewById(R.id.tvTitle) != null);
        return detail;
    }

    static Button button(View root, String text) {
        // Depth-first search for the first Button whose text equals the given text exactly; null
        // if the tree has none.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /** The next player started, passing over the screens started before it (the home after login). */
    static Intent playerIntent(android.app.Activity from) {
        // The one-element array lets the lambda hand back the intent it read. Each poll consumes
        // one started intent, so earlier screens, such as the home after login, are drained until
        // a PlayerExoActivity intent appears.
        Intent[] next = new Intent[1];
        waitUntil("the player", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(PlayerExoActivity.class.getName()));
        return next[0];
    }

    @Test
    public void detailShowsTheProductAndPlayOpensThePlayerWithTheServersRelease() {
        login(MAIL, PASSWORD);
        MovieDetailActivity detail = open("1003");
        View fs = detail.findViewById(R.id.fs);

        List<String> texts = visibleTexts(fs);
        assertTrue(texts.toString(), texts.contains("Son Konvoy\nThe Last Convoy"));
        assertTrue(texts.contains("Yıl: 2012"));
        assertTrue(texts.contains("Yönetmen: Mert Öztürk"));
        // The "25:00" marker is the watched position of product 1003 as the server reports it.
        assertTrue(texts.contains("25:00 DK İzlediniz."));
        assertTrue(texts.contains("Çölde mahsur kalan bir konvoy, yardım gelene kadar ayakta kalmaya çalışır."));
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.llSmartSigns)).getChildCount());
        assertEquals("Fragman", ((Button) detail.findViewById(R.id.btnFragment)).getText().toString());
        RecyclerView recs = detail.findViewById(R.id.ff).findViewById(R.id.rwList);
        waitUntil("the recommendations", () -> recs.getAdapter() != null && recs.getAdapter().getItemCount() > 0);
        assertTrue(visibleTexts(recs).contains("Çelik Liman"));

        button(fs, "İzle").performClick();
        Intent player = playerIntent(detail);
        // The stream URL is the server prefix without "/api", then the media path for release
        // R1003, then a query string.
        assertTrue(player.getStringExtra(Global.INTENT_EXTRA_TICKET_URL)
                .startsWith(server.prefix().replace("/api", "") + "/media/stream/1003/R1003.mp4?"));
        assertEquals("1003", player.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
        assertEquals("R1003", player.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        // 1500 is the 25:00 marker in seconds: 25 × 60 = 1500. It is passed so the player resumes
        // where the viewer stopped.
        assertEquals(1500L, player.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, -1));
    }

    @Test
    public void withoutAMarkerTheBarIsHiddenLicencesComeFirstAndTheTrailerPlaysFromTheStart() {
        login(MAIL, PASSWORD);
        MovieDetailActivity detail = open("1001");

        // Product 1001 has no watched marker, so both the timeline bar and its label stay GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.pbTimeLine).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvProgress).getVisibility());
        ViewGroup footer = detail.findViewById(R.id.llFooter);
        // The footer lists the rent and buy licences before the play button, with prices formatted
        // as "9,90 TL". It also holds a fourth child.
        assertEquals("Kirala 9,90 TL", ((Button) footer.getChildAt(0)).getText().toString());
        assertEquals("Satın Al 24,90 TL", ((Button) footer.getChildAt(1)).getText().toString());
        assertEquals("İzle", ((Button) footer.getChildAt(2)).getText().toString());
        assertEquals(4, footer.getChildCount());

        detail.findViewById(R.id.btnFragment).performClick();
        Intent player = playerIntent(detail);
        assertEquals("T1001", player.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        // The trailer plays release T1001 from 0, not from any watched position.
        assertEquals(0L, player.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, -1));
    }

    static String alertMessage() {
        // Only a support-library AlertDialog counts, and the message is read from the platform's
        // android.R.id.message view.
        waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void serverErrorsShowTheirMessageAndStartNothing() {
        MovieDetailActivity detail = open("1003");
        button(detail.findViewById(R.id.fs), "İzle").performClick();
        // Without a login, play shows the server's login-required message and starts no activity.
        assertEquals("Bu işlem için lütfen giriş yapınız.", alertMessage());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Resetting the dialog record keeps alertMessage from returning the previous error.
        ShadowDialog.reset();
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "9999");
        MovieDetailActivity missing = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        assertEquals("İçerik bulunamadı.", alertMessage());
        // For unknown product 9999 no detail layout is inflated, and the first shown dialog (the
        // progress dialog) must have been dismissed.
        assertNull(missing.findViewById(R.id.tvTitle));
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void aDetailThatArrivesWhilePausedShowsOnResume() {
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "1003");
        ActivityController<MovieDetailActivity> screen = Robolectric.buildActivity(MovieDetailActivity.class, intent);
        // setup and pause run through answerAfter. The test then resumes and expects the title to
        // appear, so a detail delivered during the pause has to be applied on resume.
        answerAfter(() -> screen.setup().pause());
        MovieDetailActivity detail = screen.resume().get();
        waitUntil("the detail", () -> detail.findViewById(R.id.tvTitle) != null);
    }

    @Test
    public void aRecommendedSeriesOpensTheSeriesScreen() {
        MovieDetailActivity detail = open("1031");
        RecyclerView recs = detail.findViewById(R.id.ff).findViewById(R.id.rwList);
        waitUntil("the recommendations", () -> recs.getAdapter() != null && recs.getAdapter().getItemCount() > 0);
        // The RecyclerView creates child views only after measure and layout; the wide 4000 by
        // 1000 box lets the cards be laid out as children.
        recs.measure(0, 0);
        recs.layout(0, 0, 4000, 1000);
        View series = null;
        for (int i = 0; i < recs.getChildCount(); i++)
            if (visibleTexts(recs.getChildAt(i)).contains("Kuzey Rüzgârı")) series = recs.getChildAt(i);
        series.findViewById(R.id.imgCard).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3001", next.getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
        // Opening a series passes product 3001 to SeriesDetailActivity and finishes the movie
        // screen.
        assertTrue(detail.isFinishing());
    }
}
