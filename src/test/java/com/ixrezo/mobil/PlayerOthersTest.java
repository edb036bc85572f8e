/*
 * Covers the remaining players: PlayerNativeActivity on a VideoView, PlayerDrmActivity, and the
 * two live players PlayerOctoActivity and PlayerOctoNewActivity on MediaPlayer. It checks starting
 * from intents, closing without a ticket or release, episode buttons, the licence dialog,
 * 30-second replay and forward, quality switching to decoded URLs, a guide shown in local time,
 * reopening after a restart, and the time-shift clock stopping after destroy. Intents come from
 * PlayerTestBase's liveIntent, retargeted by startOcto. Every MediaPlayer stream is described by
 * the provider set in deviceMedia.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.IntSupplier;

public class PlayerOthersTest extends PlayerTestBase {

    /** The device plays any stream it is given (an hour long). */
    @Before
    public void deviceMedia() {
        // MediaInfo(3600000, 0) describes every data source as 3,600,000 ms (one hour) with no
        // preparation delay, so MediaPlayer-based players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @Test
    public void nativeAndDrmPlayersStartFromTheirIntents() throws Exception {
        login(MAIL, PASSWORD);
        // The product and release are fetched from the server and parsed with Gson, so the intent
        // carries the same objects the app passes to this player.
        String json = post(Global.URL_PRODUCT_BY_ID, new JSONObject().put("productId", "1041"));
        Product product = new Gson().fromJson(new JSONObject(json).getJSONArray("Products").getJSONObject(0).toString(), Product.class);
        ReleaseData release = new Gson().fromJson(post(Global.URL_GET_RELEASE,
                new JSONObject().put("entityId", "1041").put("releaseId", "R1041").put("codecType", "2")), ReleaseData.class);
        Intent intent = new Intent(app, PlayerNativeActivity.class)
                .putExtra(Global.INTENT_EXTRA_TICKET_URL, release.getUrl())
                .putExtra("com.ixrezo.dxcastupticket", release.getDxCustomData())
                .putExtra("com.ixrezo.dxmediaName", product.getTitleOriginal())
                .putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "1041")
                .putExtra("isSeries", false)
                .putExtra(Global.INTENT_EXTRA_PRODUCT, product)
                .putExtra(Global.INTENT_EXTRA_RELEASE_ID, release.getReleaseID());
        ActivityController<PlayerNativeActivity> controller = Robolectric.buildActivity(PlayerNativeActivity.class, intent).setup();
        ShadowVideoView video = shadowOf(controller.get().mVideoView);
        // The video path must become exactly the release URL, and the VideoView must be in the
        // START state.
        waitUntil("video path set", () -> release.getUrl().equals(video.getVideoPath()));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The shadow VideoView gets a one-hour duration before the player is torn down.
        video.setDuration(3600000);
        controller.pause().stop().destroy();

        Activity drm = Robolectric.buildActivity(PlayerDrmActivity.class).setup().get();
        // The DRM player built with no extras stays open.
        assertFalse(drm.isFinishing());
    }

    @Test
    public void nativePlayerWithoutTicketUrlCloses() {
        ActivityController<PlayerNativeActivity> controller = Robolectric.buildActivity(PlayerNativeActivity.class,
                new Intent(app, PlayerNativeActivity.class)).setup();
        // With no ticket URL, the native player finishes during setup.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void nativeEpisodeButtonsRequestTheirOwnCodecs() throws Exception {
        login(MAIL, PASSWORD);
        Product product = new Gson().fromJson(new JSONObject(post(Global.URL_PRODUCT_BY_ID, new JSONObject().put("productId", "1001")))
                .getJSONArray("Products").getJSONObject(0).toString(), Product.class);
        assertEquals(3, product.getButtons().size());
        // The single-product episode list makes guide row 0 show this product's three buttons.
        Global.setEpisodes(java.util.Collections.singletonList(product));
        Intent intent = new Intent(app, PlayerNativeActivity.class)
                .putExtra(Global.INTENT_EXTRA_TICKET_URL, server.prefix().replace("/api", "/media/stream/1001/R1001H.m3u8"))
                .putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "1001")
                .putExtra("isSeries", true)
                .putExtra(Global.INTENT_EXTRA_PRODUCT, product);
        ActivityController<PlayerNativeActivity> controller = Robolectric.buildActivity(PlayerNativeActivity.class, intent).setup();
        android.widget.ListView list = controller.get().findViewById(R.id.lstGuide);
        // Button btn2 of the first row must start a new PlayerNativeActivity for release R1001H.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn2).performClick();
        Intent[] next = new Intent[1];
        waitUntil("HLS release started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(PlayerNativeActivity.class.getName()));
        assertEquals("R1001H", next[0].getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        shadowOf(controller.get().mVideoView).setDuration(3600000);
        controller.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> startOcto(Class<T> player, Channel channel, ReleaseData release) {
        // liveIntent's intent is retargeted to the given player class, so both live players
        // receive the same extras; a null channel or release is passed straight through.
        return Robolectric.buildActivity(player, liveIntent(channel, release).setClass(app, player)).setup();
    }

    private static AlertDialog eula() {
        // This file uses the platform AlertDialog, so a dialog of any other kind, or no dialog,
        // gives null.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void octoshapePlayersShowTheEulaOnceAndPlayTheChannel() throws Exception {
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        ReleaseData release = release("103", 1);
        String stream = server.prefix().replace("/api", "/media/stream/103/L103");

        ActivityController<PlayerOctoActivity> octo = startOcto(PlayerOctoActivity.class, channels.get(2), release);
        AlertDialog dialog = eula();
        assertEquals(app.getString(R.string.info_octo_license_dialog_title), shadowOf(dialog).getTitle().toString());
        // Accepting the licence dialog with the positive button lets the player start the stream.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("octo player playing", () -> octo.get().mMediaPlayer != null && octo.get().mMediaPlayer.isPlaying());
        assertTrue(octo.get().streamUrl.startsWith(stream));
        octo.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<PlayerOctoNewActivity> octoNew = startOcto(PlayerOctoNewActivity.class, channels.get(2), release);
        // After the licence was accepted once, the second player class must not ask again.
        assertNull(eula());
        waitUntil("new octo player playing", () -> octoNew.get().mMediaPlayer != null && octoNew.get().mMediaPlayer.isPlaying());
        assertTrue(octoNew.get().streamUrl.startsWith(stream));
        octoNew.pause().stop().destroy();
    }

    @Test
    public void closingTheEulaLeavesThePlayerAndAsksAgainNextTime() throws Exception {
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        ReleaseData release = release("103", 1);
        ActivityController<PlayerOctoNewActivity> first = startOcto(PlayerOctoNewActivity.class, channels.get(2), release);
        // Declining closes the player and is not remembered, so the next start shows the licence
        // dialog again.
        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("player closed", () -> first.get().isFinishing());

        ShadowDialog.reset();
        ActivityController<PlayerOctoNewActivity> second = startOcto(PlayerOctoNewActivity.class, channels.get(2), release);
        assertEquals(app.getString(R.string.info_octo_license_dialog_title), shadowOf(eula()).getTitle().toString());
        second.pause().stop().destroy();
        first.pause().stop().destroy();
    }

    @Test
    public void octoshapePlayersWithoutAReleaseShowTheErrorInsteadOfCrashing() {
        for (Class<? extends Activity> player : Arrays.asList(PlayerOctoActivity.class, PlayerOctoNewActivity.class)) {
            // Both classes, started with no channel and no release, must show a DP5001 error
            // dialog instead of failing.
            ActivityController<? extends Activity> controller = startOcto(player, null, null);
            String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
            assertTrue(message, message.startsWith("DP5001"));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void octoshapePlayersGoBackThirtySecondsAndForwardToLive() throws Exception {
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        ReleaseData release = release("103", 1);
        PlayerOctoActivity octo = startOcto(PlayerOctoActivity.class, channels.get(2), release).get();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("octo player playing", () -> octo.mMediaPlayer != null && octo.mMediaPlayer.isPlaying());
        octo.mBtnReplay.performClick();
        // In the older player, replay sets seekOffset to 30000 at once, and forward brings it back
        // to 0 (live).
        assertEquals(30000, octo.seekOffset);
        waitUntil("30 s behind live", () -> octo.mSeekbar.getProgress() == octo.mSeekbar.getMax() - 30000);
        octo.mBtnForward.performClick();
        assertEquals(0, octo.seekOffset);

        PlayerOctoNewActivity octoNew = startOcto(PlayerOctoNewActivity.class, channels.get(2), release).get();
        waitUntil("new octo player playing", () -> octoNew.mMediaPlayer != null && octoNew.mMediaPlayer.isPlaying());
        octoNew.mBtnReplay.performClick();
        // The newer player applies the replay after main-looper time passes. Two replays, each 30
        // s, add up to 60000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("30 s behind live", () -> octoNew.mSeekbar.getProgress() == octoNew.mSeekbar.getMax() - 30000);
        octoNew.mBtnReplay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(60000, octoNew.seekOffset);
    }

    @Test
    public void octoshapePlayersSwitchQualityToTheDecodedStream() throws Exception {
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        ReleaseData release = release("103", 1);
        String hd = release.getUrlHD();
        // The stored URLs are encoded; after a quality switch, strPlayerStream must hold the
        // decoded HD URL.
        release.setUrl(URLEncoder.encode(release.getUrl(), "UTF-8"));
        release.setUrlHD(URLEncoder.encode(hd, "UTF-8"));
        PlayerOctoActivity octo = startOcto(PlayerOctoActivity.class, channels.get(2), release).get();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(octo).clickMenuItem(R.id.action_quality);
        assertEquals(hd, octo.strPlayerStream);

        PlayerOctoNewActivity octoNew = startOcto(PlayerOctoNewActivity.class, channels.get(2), release).get();
        shadowOf(octoNew).clickMenuItem(R.id.action_quality);
        assertEquals(hd, octoNew.strPlayerStream);
    }

    /** Gives the player a guide in UTC, as the server sends it, with a programme that began 45 minutes ago. */
    private void guideInIstanbul(Activity player, NetworkRequestListener listener, IntSupplier seekOffset) throws Exception {
        // Waits for the guide adapter, then feeds the player's own listener a one-programme reply,
        // as the server would send it.
        ListView guide = player.findViewById(R.id.lstGuide);
        waitUntil("guide", () -> guide.getAdapter() != null);
        // The default time zone is changed for the whole JVM, which also changes how the app
        // formats the times below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The programme started 45 minutes ago and ends 15 minutes from now (start + 3,600,000
        // ms).
        long start = System.currentTimeMillis() - 45 * 60000;
        listener.onCompleted(new JSONObject().put("BChannels", new JSONArray().put(new JSONObject().put("CPrograms", new JSONArray().put(
                new JSONObject().put("PName", "Haberler").put("PStartTime", utc.format(start)).put("PEndTime", utc.format(start + 3600000)))))).toString());
        TextView row = guide.getAdapter().getView(0, null, guide).findViewById(R.id.tvProgram);
        // A new SimpleDateFormat now uses the Istanbul default, so the row must show the local
        // start time, five spaces and the programme name.
        assertEquals(new SimpleDateFormat("HH:mm").format(start) + "     Haberler", row.getText().toString());
        guide.performItemClick(null, 0, 0);
        // Tapping the programme seeks back to its start: about 45 × 60000 = 2700000 ms, within 5
        // s.
        assertTrue("offset " + seekOffset.getAsInt(), Math.abs(seekOffset.getAsInt() - 45 * 60000) < 5000);
    }

    @Test
    public void octoshapePlayersShowTheGuideInLocalTimeAndReplayATappedProgramme() throws Exception {
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        ReleaseData release = release("103", 1);
        PlayerOctoActivity octo = startOcto(PlayerOctoActivity.class, channels.get(2), release).get();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each player is also its own NetworkRequestListener, so the activity is passed twice.
        guideInIstanbul(octo, octo, () -> octo.seekOffset);

        PlayerOctoNewActivity octoNew = startOcto(PlayerOctoNewActivity.class, channels.get(2), release).get();
        // The newer player shows no licence dialog because the first one was accepted in this
        // test.
        guideInIstanbul(octoNew, octoNew, () -> octoNew.seekOffset);
    }

    @Test
    public void newOctoshapePlayerReopensTheChannelWhenTheUserComesBack() throws Exception {
        login(MAIL, PASSWORD);
        ActivityController<PlayerOctoNewActivity> octoNew = startOcto(PlayerOctoNewActivity.class, channels("141").get(2), release("103", 1));
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("new octo player playing", () -> octoNew.get().mMediaPlayer != null && octoNew.get().mMediaPlayer.isPlaying());
        // Pause, stop, restart and resume follow the path of a user leaving and returning; the
        // player must be playing again afterwards.
        octoNew.pause().stop().restart().resume();
        waitUntil("playing again", () -> octoNew.get().mMediaPlayer != null && octoNew.get().mMediaPlayer.isPlaying());
        octoNew.pause().stop().destroy();
    }

    @Test
    public void octoshapePlayerStopsItsTimeShiftedClockWhenDestroyed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 0);
            // A rendering-start info event 1 ms into playback lets the player react as if video
            // frames had begun.
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        login(MAIL, PASSWORD);
        ActivityController<PlayerOctoActivity> octo = startOcto(PlayerOctoActivity.class, channels("141").get(2), release("103", 1));
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("octo player playing", () -> octo.get().mMediaPlayer != null && octo.get().mMediaPlayer.isPlaying());
        octo.get().mBtnReplay.performClick();
        waitUntil("30 s behind live", () -> octo.get().mSeekbar.getProgress() == octo.get().mSeekbar.getMax() - 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String clock = octo.get().mTvTime.getText().toString();
        // The time-shifted clock is shown as hours, minutes and seconds, two digits each.
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d:\\d\\d"));
        octo.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after destroy the clock text must not have changed, so its updates have
        // stopped.
        assertEquals(clock, octo.get().mTvTime.getText().toString());
    }
}
