/*
 * Tests PlayerLiveTvActivity against the test server's channels of category "141". It covers
 * playing and zapping between channels, SD to HD switching, DVR seeking and the replay jump, a
 * session-message broadcast and a missing release. It also drives the standalone
 * DigiLiveTvControlPanelView and the programme guide. Each test builds the activity with
 * liveIntent, channels and release from PlayerTestBase, then polls the player's fields with
 * waitUntil. Most tests end with pause, stop and destroy, so the player is torn down before the
 * next test.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixrezo.mobil.digimultidrmlibrary.ViewListener;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Program;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.utils.Global;
import com.ixrezo.mobil.views.DigiLiveTvControlPanelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerLiveTest extends PlayerTestBase {

    /**
     * Counts as playing only when the ExoPlayer wrapper and its inner player exist, the content
     * URI has the expected prefix, and the loading spinner is GONE.
     */
    private static boolean playing(PlayerLiveTvActivity live, String streamPrefix) {
        return live.mPlayer != null && live.mPlayer.getPlayer() != null
                && live.mPlayer.getContentUri().toString().startsWith(streamPrefix)
                && live.mProgressLiveTv.getVisibility() == View.GONE;
    }

    /** Logged in, the live player on the TV category's channel at that index with its release. */
    private ActivityController<PlayerLiveTvActivity> startLive(int index, String channelId, int codec) throws Exception {
        // The index into the channel list and channelId must name the same channel. In this data,
        // index 0 is channel 101 and index 2 is channel 103.
        login(MAIL, PASSWORD);
        List<Channel> channels = channels("141");
        return Robolectric.buildActivity(PlayerLiveTvActivity.class,
                liveIntent(channels.get(index), release(channelId, codec))).setup();
    }

    @Test
    public void channelPlaysAndZapsToAnOctoshapeChannelFromTheList() throws Exception {
        ActivityController<PlayerLiveTvActivity> controller = startLive(0, "101", 4);
        PlayerLiveTvActivity live = controller.get();
        // Streams are served under the server prefix with "/api" replaced by "/media/stream/",
        // followed by the channel id.
        String media = server.prefix().replace("/api", "/media/stream/");
        waitUntil("channel 101 playing", () -> playing(live, media + "101/L101"));

        live.findViewById(R.id.btnChannelList).performClick();
        RecyclerView list = live.findViewById(R.id.rwChannelList);
        // At least three rows are needed so that row 2, channel 103, exists.
        waitUntil("channel list shown", () -> list.getChildCount() >= 3);
        ((View) list.getChildAt(2).findViewById(R.id.imgCard)).performClick();
        Intent[] zap = new Intent[1];
        // The zap intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        waitUntil("zap intent", () -> (zap[0] = shadowOf(app).getNextStartedActivity()) != null
                && zap[0].getComponent().getClassName().equals(PlayerLiveTvActivity.class.getName()));
        assertEquals("103", ((Channel) zap[0].getSerializableExtra(Global.INTENT_EXTRA_CHANNEL)).getID());

        // The zap reaches the same activity through newIntent, wrapped in pause and resume as the
        // system does, instead of building a new activity.
        controller.pause().newIntent(zap[0]).resume();
        waitUntil("channel 103 playing through Octoshape", () -> playing(live, media + "103/L103"));
        // The ticket starts with the user's unique id from the stored user data.
        assertTrue(live.mTicket, live.mTicket.startsWith("unique=OCT-1001,hardexpire="));
        assertNotNull(live.mMd5HashSum);
        controller.pause().stop().destroy();
    }

    @Test
    public void octoshapeChannelShowsWatermarkSwitchesToHdAndSeeksInTheDvrWindow() throws Exception {
        ActivityController<PlayerLiveTvActivity> controller = startLive(2, "103", 1);
        PlayerLiveTvActivity live = controller.get();
        String media = server.prefix().replace("/api", "/media/stream/103/");
        // The test device is not on Wi-Fi, so the SD stream (L103.m3u8) is chosen first and isHD
        // is false.
        waitUntil("SD stream playing off Wi-Fi", () -> playing(live, media + "L103.m3u8"));
        assertFalse(live.isHD);
        assertEquals("OCT-1001", live.mUSerId);

        shadowOf(live).clickMenuItem(R.id.action_quality);
        waitUntil("HD stream playing", () -> playing(live, media + "L103-hd.m3u8"));
        assertTrue(live.isHD);

        SeekBar bar = live.mSeekbar;
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        // Progress is set to max minus 10 × 60 × 1000 = 600000 ms. A user-made change labels it
        // "-10 dk.", and stopping the touch commits seekOffset = max − progress = 600000.
        bar.setProgress(bar.getMax() - 10 * 60 * 1000);
        touch.onProgressChanged(bar, bar.getProgress(), true);
        assertEquals("-10 dk.", live.mTvSeekbar.getText().toString());
        touch.onStopTrackingTouch(bar);
        assertEquals(10 * 60 * 1000, live.seekOffset);
        waitUntil("playing 10 minutes behind live", () -> playing(live, media + "L103-hd.m3u8")
                && bar.getProgress() == bar.getMax() - 10 * 60 * 1000);
        controller.pause().stop().destroy();
    }

    @Test
    public void encodedHdUrlPlaysAndAJumpBackNearLiveGoesBackUntilThePlayerIsDestroyed() throws Exception {
        login(MAIL, PASSWORD);
        ReleaseData release = release("103", 1);
        // The release URLs are percent-encoded, so the player must decode them to play the plain
        // stream paths checked below.
        release.setUrl(URLEncoder.encode(release.getUrl(), "UTF-8"));
        release.setUrlHD(URLEncoder.encode(release.getUrlHD(), "UTF-8"));
        ActivityController<PlayerLiveTvActivity> controller = Robolectric.buildActivity(PlayerLiveTvActivity.class,
                liveIntent(channels("141").get(2), release)).setup();
        PlayerLiveTvActivity live = controller.get();
        String media = server.prefix().replace("/api", "/media/stream/103/");
        waitUntil("SD stream playing", () -> playing(live, media + "L103.m3u8"));
        shadowOf(live).clickMenuItem(R.id.action_quality);
        waitUntil("HD stream playing", () -> playing(live, media + "L103-hd.m3u8"));

        SeekBar bar = live.mSeekbar;
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() - 20 * 1000);
        touch.onStopTrackingTouch(bar);
        // Only the channel's directory prefix is checked here, so either the SD or the HD stream
        // passes.
        waitUntil("20 seconds behind live", () -> playing(live, media) && bar.getProgress() == bar.getMax() - 20 * 1000);
        live.findViewById(R.id.btnReplay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Replay adds 30 s to the 20 s offset: 20000 + 30000 = 50000. The one-second idle lets the
        // delayed handler work run.
        assertEquals(50 * 1000, live.seekOffset);
        waitUntil("50 seconds behind live", () -> playing(live, media) && bar.getProgress() == bar.getMax() - 50 * 1000);

        controller.pause().stop().destroy();
        String clock = live.mTvTime.getText().toString();
        // After destroy, three more seconds of main-looper time must leave the clock label
        // unchanged, so its updates have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(clock, live.mTvTime.getText().toString());
    }

    @Test
    public void sessionMessageStopsThePlayerBehindItsDialog() throws Exception {
        PlayerLiveTvActivity live = startLive(0, "101", 4).get();
        waitUntil("channel playing", () -> playing(live, server.prefix().replace("/api", "/media/stream/101/L101")));
        // A local broadcast carrying "MULTILOGIN" raises a dialog, and the player's position must
        // stay frozen over 10 idle seconds.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("DT-BROADCAST-EVENTS").putExtra("DT-BROADCAST-MESSAGE", "MULTILOGIN"));
        waitUntil("multi-login dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        long stoppedAt = live.mPlayer.getPlayer().getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(stoppedAt, live.mPlayer.getPlayer().getCurrentPosition());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("player closed", live::isFinishing);
    }

    @Test
    public void withoutReleaseDataTheErrorDialogClosesThePlayer() {
        ActivityController<PlayerLiveTvActivity> controller = Robolectric.buildActivity(PlayerLiveTvActivity.class,
                new Intent(app, PlayerLiveTvActivity.class).putExtra(Global.INTENT_EXTRA_STREAM_TYPE, 0)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without release data, setup already shows an error whose message starts with DP5001; its
        // negative button closes the player.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("DP5001"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("player closed", controller.get()::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void dvrPanelForwardStopsAtTheLiveEdge() {
        List<Object> offsets = new ArrayList<>();
        DigiLiveTvControlPanelView panel = new DigiLiveTvControlPanelView(app);
        // Only do-DVR messages are recorded, by the offset carried in message.obj.
        panel.setMessageHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                if (message.what == R.string.handler_do_dvr) offsets.add(message.obj);
            }
        });
        panel.setVisibilityListener(new ViewListener() {
            public void onClickListener(int buttonCode) {
            }

            public void resizeScreen(boolean isFullScreen) {
            }

            public void onVisibilityChange(int visibility) {
            }
        });
        // At the live edge, forward twice keeps the offset at 0 and backward moves it 30 s, giving
        // [0, 0, 30000].
        panel.findViewById(R.id.btnForward).performClick();
        panel.findViewById(R.id.btnForward).performClick();
        panel.findViewById(R.id.btnBackward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 0, 30000), offsets);
    }

    @Test
    public void channelGuideListsTheDayAndATappedProgrammeSetsItsOffset() throws Exception {
        ActivityController<PlayerLiveTvActivity> controller = startLive(0, "101", 4);
        PlayerLiveTvActivity live = controller.get();
        live.findViewById(R.id.btnGuide).performClick();
        ListView guide = live.findViewById(R.id.lstGuide);
        waitUntil("guide", () -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertTrue(live.mListProgram.stream().anyMatch(p -> p.getPName().equals("Sinema Kuşağı")));

        // Programme times are strings in this pattern with a literal Z, parsed here in the default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long now = System.currentTimeMillis();
        int current = -1;
        // The current programme is the first one whose end time is after now.
        for (int i = 0; i < guide.getAdapter().getCount() && current < 0; i++)
            if (format.parse(((Program) guide.getAdapter().getItem(i)).getPEndTime()).getTime() > now) current = i;
        long start = format.parse(((Program) guide.getAdapter().getItem(current)).getPStartTime()).getTime();
        // Tapping the next programme, which has not started, must leave seekOffset at 0.
        if (current + 1 < guide.getAdapter().getCount()) {
            guide.performItemClick(null, current + 1, current + 1);
            assertEquals("a programme still to come is not played", 0, live.seekOffset);
        }
        guide.performItemClick(null, current, current);
        // Tapping the current programme sets seekOffset to the time since it began, within 5 s.
        // For a programme started 40 minutes ago that is about 2400000 ms.
        assertTrue("offset " + live.seekOffset, Math.abs(live.seekOffset - (now - start)) < 5000);
        controller.pause().stop().destroy();
    }
}
