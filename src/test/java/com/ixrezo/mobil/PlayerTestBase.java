/*
 * Helpers for player tests that fetch data through the app's own network classes and block until
 * the asynchronous reply arrives. Each fetch stores its callback result in a one-element array and
 * waits for that entry to be non-null. It then parses the entry with Gson or returns it as it
 * stands. liveIntent packs a fetched channel and release into the extras that PlayerLiveTvActivity
 * is started with.
 */
package com.ixrezo.mobil;


import android.content.Intent;

import com.google.gson.Gson;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.OctoHelper;
import com.ixrezo.mobil.interfaces.OctoCallbackInterface;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** Gets channels and releases as the live players' callers do, and builds the intent they start them with. */
public abstract class PlayerTestBase extends AppTestBase {

    /** The channels of a category as TvFragment keeps them (Global.setChannelList). */
    protected List<Channel> channels(String categoryId) throws Exception {
        // A one-element array is used because the anonymous listener can capture only effectively
        // final locals. A non-null entry is the signal the wait below looks for.
        String[] reply = new String[1];
        new NetworkHelper().requestJsonPost(Global.URL_CHANNELS, new JSONObject().put("categoryId", categoryId),
                new NetworkRequestListener() {
                    public void onCompleted(String result) {
                        reply[0] = result;
                    }

                    public void onServerError(ServiceError error) {
                        // A server error still sets a non-null value so the wait ends. Parsing
                        // "error" as a JSON object on the next line then throws, so the caller
                        // gets an exception instead of a list.
                        reply[0] = "error";
                    }
                });
        waitUntil("channels", () -> reply[0] != null);
        List<Channel> list = Arrays.asList(new Gson().fromJson(new JSONObject(reply[0]).getJSONArray("Channels").toString(), Channel[].class));
        // The list is stored globally before it is returned, so app code that reads the channel
        // list sees the same channels the test holds.
        Global.setChannelList(list);
        return list;
    }

    /** The release as the callers of the live player get it (OctoHelper.getOctoRelease). */
    protected ReleaseData release(String entityId, int codecType) {
        JSONObject[] reply = new JSONObject[1];
        new OctoHelper().getOctoRelease(app, entityId, codecType, "", new OctoCallbackInterface() {
            public void OctoReleaseRetrieved(JSONObject obj) {
                reply[0] = obj;
            }

            public void OctoError(ServiceError error) {
            }
        });
        waitUntil("release", () -> reply[0] != null);
        // The callback's JSONObject is turned back into text and parsed by Gson into the release
        // model.
        return new Gson().fromJson(reply[0].toString(), ReleaseData.class);
    }

    protected Intent liveIntent(Channel channel, ReleaseData release) {
        return new Intent(app, PlayerLiveTvActivity.class)
                .putExtra(Global.INTENT_EXTRA_SEEKOFFSET, 0L)
                .putExtra(Global.INTENT_EXTRA_STREAM_TYPE, Enums.FragmentType.Tv.getCode())
                .putExtra(Global.INTENT_EXTRA_CHANNEL, channel)
                .putExtra(Global.INTENT_EXTRA_RELEASE_DATA, release);
    }

    /** A JSON POST through the app's NetworkHelper: the reply, or the error code. */
    protected String post(String url, JSONObject body) {
        String[] reply = new String[1];
        new NetworkHelper().requestJsonPost(url, body, new NetworkRequestListener() {
            public void onCompleted(String result) {
                reply[0] = result;
            }

            public void onServerError(ServiceError error) {
                // Unlike channels(), a failure here returns the service's error code itself, so a
                // test can assert on it like any other reply.
                reply[0] = error.getErrorCode();
            }
        });
        waitUntil(url, () -> reply[0] != null);
        return reply[0];
    }
}
