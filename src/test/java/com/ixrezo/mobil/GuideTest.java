/*
 * Tests the channel guide opened from the home's live TV row: CategoryActivity pages one day at a
 * time over seven days, each page a GuideFragment with a ListView of programmes. The first test
 * finds the programme on air by comparing end times with the clock, clicks it, and checks that the
 * live player is started with a seek offset back to that programme's start. The second reruns it
 * in a non-UTC zone, and the third checks that a programme of tomorrow starts nothing.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrezo.mobil.adapters.SlideFragmentAdapter;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Program;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/** The TV guide of a channel, a page a day, and catch-up of a programme that already started. */
public class GuideTest extends AppTestBase {

    /**
     * Parses programme start and end strings as UTC instants; the static block below fixes its
     * zone once for every test.
     */
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Kanal Bir's programme titles, used to check a row without depending on which programme falls
     * at a given time.
     */
    static final List<String> KANAL_BIR = List.of("Haber Saati", "Günün Dizisi", "Kısa Haberler", "Yemek Saati",
            "Belgesel Kuşağı", "Ana Haber", "Bilgi Yarışması", "Sinema Kuşağı");

    /**
     * Waits only for the default packet to be set, not for any row to render, so later steps wait
     * for the views they need.
     */
    MainActivity openPacketHome() {
        LoginActivity login = login(MAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitUntil("the packet home", () -> Global.getDefaultPacket(app) != null);
        return main;
    }

    /** Taps the guide button of the first channel in the home's live TV row. */
    CategoryActivity openChannelGuide() {
        MainActivity main = openPacketHome();
        // The wait is for the view to exist, since the live TV row is filled in after the packet
        // loads; findViewById returns the first match, taken to be the first channel's button.
        waitUntil("the live TV row", () -> main.findViewById(R.id.imgMenu) != null);
        main.findViewById(R.id.imgMenu).performClick();
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("101", ((Channel) guideIntent.getSerializableExtra(Global.INTENT_EXTRA_CHANNEL)).getID());
        return Robolectric.buildActivity(CategoryActivity.class, guideIntent).setup().get();
    }

    static ListView dayList(CategoryActivity guide, int day) {
        // The day index counts from today, 0 being "Bugün" and 1 "Yarın" as the title checks show;
        // the fragment's view must already exist.
        GuideFragment page = (GuideFragment) ((SlideFragmentAdapter) ((ViewPager) guide.findViewById(R.id.pagerCategory)).getAdapter()).getItem(day);
        ListView list = page.getView().findViewById(R.id.lvGuide);
        waitUntil("the day's programmes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void channelGuideListsTheDayAndAStartedProgrammePlaysFromItsStart() throws Exception {
        CategoryActivity guide = openChannelGuide();
        assertEquals("Kanal Bir / Bugün", ((TextView) guide.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(7, ((ViewPager) guide.findViewById(R.id.pagerCategory)).getAdapter().getCount());

        ListView today = dayList(guide, 0);
        // A row's text is a five-character time followed by the title, so substring(5).trim()
        // leaves the title, e.g. "00:00 Haber Saati" gives "Haber Saati".
        String first = ((TextView) today.getAdapter().getView(0, null, today)).getText().toString();
        assertTrue(first, first.startsWith("00:00") && KANAL_BIR.contains(first.substring(5).trim()));

        // Walks the day in order and stops at the first programme whose end lies after now; with
        // rows in time order that is the one on air, and onAir stays -1 if none is found.
        int onAir = -1;
        long now = System.currentTimeMillis(), start = 0;
        for (int i = 0; i < today.getAdapter().getCount() && onAir < 0; i++) {
            Program p = (Program) today.getAdapter().getItem(i);
            if (TIME.parse(p.getPEndTime()).getTime() > now) {
                onAir = i;
                start = TIME.parse(p.getPStartTime()).getTime();
            }
        }
        // onAir is passed as both position and id of the clicked row.
        today.performItemClick(today.getAdapter().getView(onAir, null, today), onAir, onAir);
        waitUntil("the live player", () -> shadowOf(guide).peekNextStartedActivity() != null);

        Intent player = shadowOf(guide).getNextStartedActivity();
        assertEquals(PlayerLiveTvActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("101", ((Channel) player.getSerializableExtra(Global.INTENT_EXTRA_CHANNEL)).getID());
        assertEquals(Enums.FragmentType.Guide.getCode(), player.getIntExtra(Global.INTENT_EXTRA_STREAM_TYPE, -1));
        // The offset must equal the time since the programme began, within a minute to allow for
        // the gap between the two clock readings; e.g. a start 10 minutes ago gives about 600000
        // ms.
        long offset = player.getLongExtra(Global.INTENT_EXTRA_SEEKOFFSET, -1);
        assertTrue("offset " + offset, Math.abs(offset - (System.currentTimeMillis() - start)) < 60000);
    }

    @Test
    public void outsideUtcTheGuideShowsLocalTimesAndPlaysFromTheProgrammesStart() throws Exception {
        // Changing the default zone and running the first test again means the first row must
        // still read 00:00 in local time, while the offset, worked out from UTC instants, must
        // come out the same.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        channelGuideListsTheDayAndAStartedProgrammePlaysFromItsStart();
    }

    /**
     * Tomorrow's first programme has not started, so clicking it must start no activity.
     */
    @Test
    public void aProgrammeThatHasNotStartedDoesNothing() {
        CategoryActivity guide = openChannelGuide();
        ((ViewPager) guide.findViewById(R.id.pagerCategory)).setCurrentItem(1);
        // Moving the pager to page 1 changes the title from today's to tomorrow's.
        assertEquals("Kanal Bir / Yarın", ((TextView) guide.findViewById(R.id.tvCategory)).getText().toString());
        ListView tomorrow = dayList(guide, 1);
        tomorrow.performItemClick(tomorrow.getAdapter().getView(0, null, tomorrow), 0, 0);
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
