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

import com.google.gson.Gson;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.utils.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

public class PlayerOthersTest extends PlayerTestBase {

    /** The device plays any stream it is given (an hour long). */
    @Before
    public void deviceMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @Test
    public void nativeAndDrmPlayersStartFromTheirIntents() throws Exception {
        login(MAIL, PASSWORD);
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
        waitUntil("video path set", () -> release.getUrl().equals(video.getVideoPath()));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.setDuration(3600000);
        controller.pause().stop().destroy();

        Activity drm = Robolectric.buildActivity(PlayerDrmActivity.class).setup().get();
        assertFalse(drm.isFinishing());
    }

    @Test
    public void nativePlayerWithoutTicketUrlCloses() {
        ActivityController<PlayerNativeActivity> controller = Robolectric.buildActivity(PlayerNativeActivity.class,
                new Intent(app, PlayerNativeActivity.class)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void nativeEpisodeButtonsRequestTheirOwnCodecs() throws Exception {
        login(MAIL, PASSWORD);
        Product product = new Gson().fromJson(new JSONObject(post(Global.URL_PRODUCT_BY_ID, new JSONObject().put("productId", "1001")))
                .getJSONArray("Products").getJSONObject(0).toString(), Product.class);
        assertEquals(3, product.getButtons().size());
        Global.setEpisodes(java.util.Collections.singletonList(product));
        Intent intent = new Intent(app, PlayerNativeActivity.class)
                .putExtra(Global.INTENT_EXTRA_TICKET_URL, server.prefix().replace("/api", "/media/stream/1001/R1001H.m3u8"))
                .putExtra(Global.INTENT_EXTRA_PRODUCT_ID, "1001")
                .putExtra("isSeries", true)
                .putExtra(Global.INTENT_EXTRA_PRODUCT, product);
        ActivityController<PlayerNativeActivity> controller = Robolectric.buildActivity(PlayerNativeActivity.class, intent).setup();
        android.widget.ListView list = controller.get().findViewById(R.id.lstGuide);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn2).performClick();
        Intent[] next = new Intent[1];
        waitUntil("HLS release started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(PlayerNativeActivity.class.getName()));
        assertEquals("R1001H", next[0].getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        shadowOf(controller.get().mVideoView).setDuration(3600000);
        controller.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> startOcto(Class<T> player, Channel channel, ReleaseData release) {
        return Robolectric.buildActivity(player, liveIntent(channel, release).setClass(app, player)).setup();
    }

    private static AlertDialog eula() {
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("octo player playing", () -> octo.get().mMediaPlayer != null && octo.get().mMediaPlayer.isPlaying());
        assertTrue(octo.get().streamUrl.startsWith(stream));
        octo.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<PlayerOctoNewActivity> octoNew = startOcto(PlayerOctoNewActivity.class, channels.get(2), release);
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
        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("player closed", () -> first.get().isFinishing());

        ShadowDialog.reset();
        ActivityController<PlayerOctoNewActivity> second = startOcto(PlayerOctoNewActivity.class, channels.get(2), release);
        assertEquals(app.getString(R.string.info_octo_license_dialog_title), shadowOf(eula()).getTitle().toString());
        second.pause().stop().destroy();
        first.pause().stop().destroy();
    }
}
