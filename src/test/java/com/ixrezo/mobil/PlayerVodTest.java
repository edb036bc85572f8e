/*
 * Robolectric tests that drive the VOD player end to end against the test server: movie detail
 * screen, PlayerExoActivity, follow-me markers, the session checker and the episode guide. Most
 * tests get the player intent by tapping the release's play button on MovieDetailActivity, then
 * build the player from that intent. Because the main looper is advanced by hand, playback time,
 * report timers and delayed checks only move when advance() is called. Waits for asynchronous
 * network work go through waitUntil.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerVodTest extends PlayerTestBase {

    /** Play on a movie's detail screen and hand back the intent it starts the VOD player with. */
    private Intent playIntentFromDetail(String productId, String releaseId) {
        Intent open = new Intent(app, MovieDetailActivity.class).putExtra(Global.INTENT_EXTRA_PRODUCT_ID, productId);
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, open).setup().get();
        Button[] play = new Button[1];
        // The button may be added only after the detail's data loads, so the view tree is searched
        // again on each poll. The assignment inside the condition keeps the button that was found.
        waitUntil("play button", () -> (play[0] = findByTag(detail.getWindow().getDecorView(), releaseId)) != null);
        play[0].performClick();
        Intent[] started = new Intent[1];
        // Earlier started activities are drained one per poll until one targets PlayerExoActivity.
        waitUntil("player intent", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(PlayerExoActivity.class.getName()));
        return started[0];
    }

    /**
     * Depth-first, pre-order search of the view tree for a Button whose tag under R.id.buttonId
     * equals the id. It returns the first match, or null when no view in the tree matches.
     */
    private static Button findByTag(View v, String buttonId) {
        if (v instanceof Button && buttonId.equals(v.getTag(R.id.buttonId))) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findByTag(((ViewGroup) v).getChildAt(i), buttonId);
                if (b != null) return b;
            }
        return null;
    }

    private static void advance(Duration d) {
        // Moves the main looper's clock forward by d and runs every task that falls due in that
        // time. This is how playback and the player's timers progress in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsReleaseResumesAtMarkerAndReportsFollowMe() {
        login(MAIL, PASSWORD);
        Intent intent = playIntentFromDetail("1003", "R1003");
        Uri stream = Uri.parse(intent.getStringExtra(Global.INTENT_EXTRA_TICKET_URL));
        // Only the path is compared because the ticket URL's query string varies. The expected URL
        // is the test server's address with its "/api" part swapped for the media path.
        assertEquals(server.prefix().replace("/api", "/media/stream/1003/R1003.mp4"), stream.buildUpon().clearQuery().build().toString());
        // The marker is 1500 s of viewing. The assertion below expects the player to land at
        // 1,500,000 ms, with a 5 s window.
        assertEquals(1500L, intent.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0));

        ActivityController<PlayerExoActivity> controller = Robolectric.buildActivity(PlayerExoActivity.class, intent).setup();
        PlayerExoActivity player = controller.get();
        AlertDialog resume = latestAlert();
        assertTrue(visibleTexts(resume.getWindow().getDecorView()).contains("Kaldığınız yerden izlemeye devam etmek istiyor musunuz?"));
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // mNewActivity turning false is used as the sign that the stream is ready and has sought
        // to the marker.
        waitUntil("ready and seeked to the marker", () -> !player.mNewActivity);
        long position = player.mPlayer.getPlayer().getCurrentPosition();
        assertTrue("at " + position, position >= 1500000L && position < 1505000L);
        // 6,600,000 ms, that is 110 minutes.
        assertEquals(6600000L, player.mPlayer.getPlayer().getDuration());

        advance(Duration.ofMinutes(2));
        // Two minutes of play from 1500 s should give a reported marker of 1620 s, within 2 s
        // either way.
        waitUntil("timer report", () -> Math.abs(server.followMeMarkers(MAIL).get("1003") - 1620) <= 2);

        advance(Duration.ofSeconds(30));
        controller.pause().stop();
        // 30 s more, then a pause, gives 1500 + 120 + 30 = 1650 s.
        waitUntil("report on pause", () -> Math.abs(server.followMeMarkers(MAIL).get("1003") - 1650) <= 2);
        int marker = server.followMeMarkers(MAIL).get("1003");

        Intent again = playIntentFromDetail("1003", "R1003");
        // A second open of the same release carries the marker the server stored into the player
        // intent.
        assertEquals(marker, again.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0));
    }

    @Test
    public void answeringNoOnceTheStreamIsReadyPlaysFromTheStartAndAPauseKeepsThePlace() {
        login(MAIL, PASSWORD);
        ActivityController<PlayerExoActivity> controller = Robolectric.buildActivity(PlayerExoActivity.class,
                playIntentFromDetail("1003", "R1003")).setup();
        PlayerExoActivity player = controller.get();
        AlertDialog resume = latestAlert();
        // The test waits until the player is ready before answering No. This checks that a late No
        // still restarts the stream from the start and not from 1500 s.
        waitUntil("ready and seeked to the marker", () -> !player.mNewActivity);
        resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(Duration.ofSeconds(40));
        long position = player.mPlayer.getPlayer().getCurrentPosition();
        // About 40 s from the start means the marker was dropped. A position near 1500 s would
        // fail this check.
        assertTrue("at " + position, position > 35000L && position < 45000L);

        // A pause and resume must not move the position.
        controller.pause().resume();
        position = player.mPlayer.getPlayer().getCurrentPosition();
        assertTrue("resumed at " + position, position > 35000L && position < 45000L);
        controller.pause().stop().destroy();
    }

    @Test
    public void secondLoginElsewhereStopsPlaybackWithMultiLoginDialog() throws Exception {
        login(MAIL, PASSWORD);
        Intent intent = playIntentFromDetail("1002", "R1002");
        ActivityController<PlayerExoActivity> controller = Robolectric.buildActivity(PlayerExoActivity.class, intent).setup();
        PlayerExoActivity player = controller.get();
        waitUntil("playing", () -> player.mPlayer.getPlayer().getCurrentPosition() >= 0 && player.mTracksAudio != null);
        // Robolectric does not run started services on its own, so the test takes the start intent
        // the player issued and drives SessionChecker itself.
        Intent service = shadowOf(player).getNextStartedService();
        assertEquals(SessionChecker.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SessionChecker.class, service).create().startCommand(0, 1);

        // A second login made outside the app with the same account. The app's own session stays
        // as it was on the device.
        HttpResponse<String> other = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Global.URL_LOGIN))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"Email\":\"" + MAIL + "\",\"Password\":\"" + PASSWORD + "\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(other.body().contains("\"Success\":true"));

        // 150 s of looper time lets the checker's delayed check run and see the other login.
        advance(Duration.ofSeconds(150));
        // ProgressDialog is also an AlertDialog, so a progress spinner is excluded from the match.
        waitUntil("multi-login dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.alert_multilogin), shadowOf(dialog).getMessage().toString());
        long stoppedAt = player.mPlayer.getPlayer().getCurrentPosition();
        advance(Duration.ofSeconds(10));
        // An unchanged position after 10 s shows that playback was stopped, not just hidden behind
        // the dialog.
        assertEquals(stoppedAt, player.mPlayer.getPlayer().getCurrentPosition());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("player closed", player::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void sessionCheckerStoppedDuringACheckChecksNoMore() {
        login(MAIL, PASSWORD);
        AtomicInteger sent = new AtomicInteger(), finished = new AtomicInteger();
        // The listener counts only the multi-login check requests on the app's Volley queue: one
        // count when a request is queued and one when it finishes.
        DigiPlayApp.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (!request.getUrl().equals(Global.URL_CHECK_MULTILOGIN)) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
        ServiceController<SessionChecker> checker = Robolectric.buildService(SessionChecker.class).create().startCommand(0, 1);
        waitUntil("the check sent", () -> sent.get() == 1);
        // The service is destroyed while its first check is still in flight. The test then lets
        // that request finish.
        checker.destroy();
        waitUntil("the check over", () -> finished.get() == 1);
        advance(Duration.ofSeconds(150));
        // After 150 s more, the count is still one, so no later check was scheduled.
        assertEquals(1, sent.get());
    }

    @Test
    public void subtitleWithoutLanguageTagInADualAudioStream() {
        login(MAIL, PASSWORD);
        Intent intent = playIntentFromDetail("1001", "R1001");
        // The subtitle language is cleared in the ticket URL's query string, so the stream's text
        // track has no language tag.
        intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, intent.getStringExtra(Global.INTENT_EXTRA_TICKET_URL).replace("&text=tr", "&text="));
        ActivityController<PlayerExoActivity> controller = Robolectric.buildActivity(PlayerExoActivity.class, intent).setup();
        PlayerExoActivity player = controller.get();
        waitUntil("tracks", () -> player.mTracksAudio != null && !player.mTracksAudio.isEmpty());
        assertEquals(2, player.mTracksAudio.size());
        assertTrue("dubbed by default", player.mDubActive);
        controller.pause().stop().destroy();
    }

    @Test
    public void sizeInMegabytesIsAMillionBytesEach() {
        // Megabytes are decimal here: 300 MB gives 300 × 1,000,000 bytes, not 300 × 1,048,576 =
        // 314,572,800.
        assertEquals(300000000L, com.ixrezo.mobil.digimultidrmlibrary.Utils.calculateSizeAsByte(300));
    }

    /**
     * Finds the row in the release popup whose title text equals text exactly. It returns null
     * when the popup has no such row.
     */
    private static View releaseItem(PlayerExoActivity player, String text) {
        ViewGroup items = player.mPopup.getContentView().findViewById(R.id.rlContainer);
        for (int i = 0; i < items.getChildCount(); i++)
            if (text.equals(((android.widget.TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
                return items.getChildAt(i);
        return null;
    }

    @Test
    public void switchesDubAndSubtitleInStreamAndOtherReleasesThroughTheServer() {
        login(MAIL, PASSWORD);
        ActivityController<PlayerExoActivity> dual = Robolectric.buildActivity(PlayerExoActivity.class,
                playIntentFromDetail("1001", "R1001")).setup();
        PlayerExoActivity player = dual.get();
        waitUntil("tracks", () -> player.mTracksAudio != null && !player.mTracksAudio.isEmpty());
        assertEquals(2, player.mTracksAudio.size());
        assertEquals(1, player.mTracksText.size());
        assertTrue("dubbed by default", player.mDubActive);
        shadowOf(player).clickMenuItem(R.id.action_release);
        assertNotNull(releaseItem(player, "Dublajlı"));
        // The dual-audio stream switches from dub to subtitle within the same stream. The popup
        // closes and no new activity is needed.
        releaseItem(player, "Altyazılı").performClick();
        assertFalse(player.mDubActive);
        assertFalse(player.mPopup.isShowing());
        dual.pause().stop().destroy();

        // On a device the menu is drawn while the stream still loads.
        ActivityController<PlayerExoActivity> single = Robolectric.buildActivity(PlayerExoActivity.class,
                playIntentFromDetail("1001", "R1001H")).create().start().postCreate(null).visible();
        advance(Duration.ofMillis(100));
        single.resume().postResume();
        PlayerExoActivity hls = single.get();
        waitUntil("tracks", () -> hls.mTracksAudio != null && !hls.mTracksAudio.isEmpty());
        advance(Duration.ofSeconds(60));
        shadowOf(hls).clickMenuItem(R.id.action_release);
        // The menu lists the HLS release itself and the other release, with no trailer entry.
        assertNotNull(releaseItem(hls, "İzle (HLS/DASH)"));
        assertNull(releaseItem(hls, "Fragman"));
        // Picking a release outside this stream restarts the player through the server with a new
        // intent.
        releaseItem(hls, "İzle").performClick();
        Intent[] next = new Intent[1];
        waitUntil("switched release", () -> (next[0] = shadowOf(hls).getNextStartedActivity()) != null);
        assertEquals("R1001", next[0].getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        // 60 s of play on the first release carries over as the watched duration. The follow-me
        // prompt is turned off for the switch.
        assertEquals(60L, next[0].getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0));
        assertFalse(next[0].getBooleanExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, true));
        assertTrue(hls.isFinishing());
        single.pause().stop().destroy();
    }

    @Test
    public void episodeListPlaysTheTappedEpisodeFromItsMarker() throws Exception {
        login(MAIL, PASSWORD);
        // The episodes of series 3101 come from the sub-products endpoint (page 1, up to 20 per
        // page). They are stored globally, where the player's guide list reads them.
        List<Product> episodes = Arrays.asList(new Gson().fromJson(new JSONObject(post(Global.URL_SUB_PRODUCTS,
                new JSONObject().put("parentProductId", "3101").put("pageId", 1).put("pageSize", 20)))
                .getJSONArray("Products").toString(), Product[].class));
        Global.setEpisodes(episodes);
        ReleaseData release = new Gson().fromJson(post(Global.URL_GET_RELEASE,
                new JSONObject().put("entityId", "3111").put("releaseId", "R3111").put("codecType", "11")), ReleaseData.class);
        // The player intent is built by hand from the release of episode 3111, with series and
        // follow-me flags set.
        Intent intent = new Intent(app, PlayerExoActivity.class)
                .putExtra(Global.INTENT_EXTRA_TICKET_URL, release.getUrl())
                .putExtra("com.ixrezo.dxmediaName", episodes.get(0).getTitleOriginal())
                .putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "3111")
                .putExtra("isSeries", true)
                .putExtra(Global.INTENT_EXTRA_RELEASE_ID, release.getReleaseID())
                .putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0L)
                .putExtra(Global.INTENT_EXTRA_PRODUCT, episodes.get(0))
                .putExtra(Global.INTENT_EXTRA_RIGHTS_URL, release.getDrmRightsURL())
                .putExtra(Global.INTENT_EXTRA_PROXY_URL, release.getProxyUrl())
                .putExtra(Global.INTENT_EXTRA_TOKEN, release.getDrmToken())
                .putExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, true);
        ActivityController<PlayerExoActivity> controller = Robolectric.buildActivity(PlayerExoActivity.class, intent).setup();
        PlayerExoActivity player = controller.get();
        waitUntil("playing", () -> player.mTracksAudio != null);

        player.findViewById(R.id.btnGuide).performClick();
        android.widget.ListView list = player.findViewById(R.id.lstGuide);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three episodes are listed. Row index 1 is the second episode.
        assertEquals(3, list.getAdapter().getCount());
        // The row is built straight from the adapter. Clicks on it use the same listeners the
        // adapter sets on rows it shows.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2. Bölüm", ((android.widget.TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.tvTitle).performClick();
        // Tapping a title shows that row's buttons. btn1 on the next line plays the episode.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llButtons).getVisibility());
        row.findViewById(R.id.btn1).performClick();

        Intent[] next = new Intent[1];
        waitUntil("episode started", () -> (next[0] = shadowOf(player).getNextStartedActivity()) != null);
        assertEquals("3112", next[0].getStringExtra(Global.INTENT_EXTRA_PRODUCT_ID));
        assertEquals("R3112", next[0].getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        assertEquals("3112", ((Product) next[0].getSerializableExtra(Global.INTENT_EXTRA_PRODUCT)).getID());
        // The new intent starts episode 3112 at its own stored marker of 600 s and asks for the
        // follow-me prompt.
        assertEquals(600L, next[0].getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0));
        assertTrue(next[0].getBooleanExtra(Global.INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG, false));
        controller.pause().stop().destroy();
    }
}
