/*
 * Checks the packet home that MainActivity builds after login: headline pager, featured rows,
 * drawer menu, analytics screen name and ad view. It also covers switching to another packet
 * through the drawer header, a packet the account may not use, the player intent from the continue
 * row, rebuilding the home when no packet is stored, and asking again for a film row page that
 * failed. openHome builds MainActivity from whatever the login screen started; switchPacket drives
 * the drawer and returns the next intent, which the tests build into a second MainActivity.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The packet home: headline, featured rows, drawer menu, packet switch and the unauthorized packet. */
public class HomeTest extends AppTestBase {

    /**
     * Waits for nothing, so each test waits for the text it needs before checking the home.
     */
    MainActivity openHome(String mail, String password) {
        Intent home = shadowOf(login(mail, password)).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    static List<String> menuTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Position of the first item with exactly this title, -1 when absent, which the tests use to
     * show that a packet is not in the menu.
     */
    static int menuIndex(Menu menu, String title) {
        return menuTitles(menu).indexOf(title);
    }

    /** Opens the packet list from the drawer header and picks a packet, as the user does. */
    static Intent switchPacket(MainActivity main, String packet) {
        NavigationView drawer = main.findViewById(R.id.nav_main);
        drawer.getHeaderView(0).findViewById(R.id.tvChange).performClick();
        Menu menu = drawer.getMenu();
        // The item id is read from the item at the title's position and the packet is then chosen
        // by that id.
        menu.performIdentifierAction(menu.getItem(menuIndex(menu, packet)).getItemId(), 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsHeadlineRowsAndDrawerOfThePacket() {
        MainActivity main = openHome(MAIL, PASSWORD);
        View root = main.getWindow().getDecorView();
        List<String> expected = Arrays.asList("Haftanın Filmi: Çelik Liman", "Filmler", "Gece Koşucusu",
                "İzlemeye Devam Et", "The Last Convoy", "North Wind S1E2", "Sizin İçin Seçtiklerimiz", "Kuzey Rüzgârı",
                "Canlı TV", "Kanal Bir", "Haber Üç", "Süper Lig", "Basketbol", "Anadolu SK", "Ege Spor");
        // The headline title, every row title and items of each row all have to appear; their
        // order is not checked.
        waitUntil("the rows", () -> visibleTexts(root).containsAll(expected));

        ViewPager headline = root.findViewById(R.id.vpHeadline);
        assertEquals(3, headline.getAdapter().getCount());
        assertTrue(headline.getAdapter().instantiateItem(headline, 0) instanceof HeadlineFragment);
        // With three headlines, cpiHeadline must be visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.cpiHeadline).getVisibility());

        assertEquals("Eğlence Paketi", ((android.widget.TextView) root.findViewById(R.id.tvType)).getText().toString());
        List<String> menu = menuTitles(((NavigationView) root.findViewById(R.id.nav_main)).getMenu());
        assertEquals(Arrays.asList("Diziler", "Süper Lig", "Basketbol", "Ana Sayfa", "Arama", "Ayarlar"), menu);
        // The tracker's "&cd" field, the Google Analytics screen name, must include the packet
        // name.
        assertTrue(DigiPlayApp.getInstance().getTracker().get("&cd").contains("Eğlence Paketi"));
        // The first child of the ad container must be a PublisherAdView from Google Mobile Ads.
        assertTrue(((android.view.ViewGroup) root.findViewById(R.id.adContainer)).getChildAt(0)
                instanceof com.google.android.gms.ads.doubleclick.PublisherAdView);
    }

    @Test
    public void switchingPacketShowsTheOtherPacketInStoreLayout() {
        MainActivity main = openHome(MAIL, PASSWORD);
        waitUntil("the home", () -> visibleTexts(main.getWindow().getDecorView()).contains("Kanal Bir"));
        // Spor Ekstra is not in the packet's own drawer menu; it is reached through the list that
        // the header's change button opens.
        assertEquals(-1, menuIndex(((NavigationView) main.findViewById(R.id.nav_main)).getMenu(), "Spor Ekstra"));

        MainActivity other = Robolectric.buildActivity(MainActivity.class, switchPacket(main, "Spor Ekstra")).setup().get();
        View root = other.getWindow().getDecorView();
        waitUntil("the other packet", () -> visibleTexts(root).containsAll(Arrays.asList(
                "Parkenin Efsaneleri", "Spor Kanalları", "Spor 1", "Spor Belgeselleri", "Maraton Yürekleri")));
        // The other packet is drawn in the store layout, checked by the toolbar background
        // equalling storeColorNavigationBackground.
        assertEquals(other.getResources().getColor(R.color.storeColorNavigationBackground),
                ((ColorDrawable) root.findViewById(R.id.tbar).getBackground()).getColor());
        assertTrue(visibleTexts(root).contains("Spor Ekstra"));
        // Kanal Bir belongs to the first packet and must not show up here.
        assertEquals(-1, visibleTexts(root).indexOf("Kanal Bir"));
    }

    @Test
    public void unauthorizedPacketShowsItsWebPageWithThePacketMenu() {
        // A second account, for which Spor Ekstra is not authorized: the switched home must put a
        // WebPageFragment under tag "0" and list both packets and settings in the drawer.
        MainActivity main = openHome("mehmet@ornek.com", "Mehmet.5678");
        waitUntil("the home", () -> visibleTexts(main.getWindow().getDecorView()).contains("Kanal Bir"));

        MainActivity other = Robolectric.buildActivity(MainActivity.class, switchPacket(main, "Spor Ekstra")).setup().get();
        waitUntil("the page", () -> other.getSupportFragmentManager().findFragmentByTag("0") != null);
        assertTrue(other.getSupportFragmentManager().findFragmentByTag("0") instanceof WebPageFragment);
        List<String> menu = menuTitles(((NavigationView) other.findViewById(R.id.nav_main)).getMenu());
        assertEquals(Arrays.asList("Eğlence Paketi", "Spor Ekstra", "Ayarlar"), menu);
    }

    @Test
    public void continueWatchingPlaysTheReleaseFromTheMarker() {
        MainActivity main = openHome(MAIL, PASSWORD);
        waitUntil("the continue row", () -> visibleTexts(main.getWindow().getDecorView()).contains("The Last Convoy"));
        // Rows are found by fragment tag; "2" holds the continue row here, and "1" the film row in
        // the last test.
        RecyclerView row = main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.rwList);
        // Clicks the card of every child that shows the title, so the row is expected to hold it
        // once.
        for (int i = 0; i < row.getChildCount(); i++)
            if (visibleTexts(row.getChildAt(i)).contains("The Last Convoy"))
                row.getChildAt(i).findViewById(R.id.card_view).performClick();
        waitUntil("the player", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerExoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("R1003", player.getStringExtra(Global.INTENT_EXTRA_RELEASE_ID));
        // The release's stored marker of 1500 must travel as the watched duration, and the ticket
        // URL must point at R1003's file under product 1003.
        assertEquals(1500L, player.getLongExtra(Global.INTENT_EXTRA_WATCHED_DURATION, 0));
        assertTrue(player.getStringExtra(Global.INTENT_EXTRA_TICKET_URL).contains("/1003/R1003.mp4?"));
    }

    @Test
    public void relaunchWithoutAStoredPacketBuildsTheHomeOnce() {
        MainActivity main = openHome(MAIL, PASSWORD);
        waitUntil("the home", () -> visibleTexts(main.getWindow().getDecorView()).contains("Kanal Bir"));
        // With no stored packet and the came-from-category flag set, MainActivity builds the home
        // itself; equal fragment counts show that the rows were added once, not twice.
        Global.setDefaultPacket(app, null);
        Intent again = new Intent(app, MainActivity.class).putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, true);
        MainActivity other = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        waitUntil("the home again", () -> visibleTexts(other.getWindow().getDecorView()).contains("Kanal Bir"));
        assertEquals(main.getSupportFragmentManager().getFragments().size(), other.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void filmRowAsksAgainForAPageThatFailed() {
        MainActivity main = openHome(MAIL, PASSWORD);
        waitUntil("the home", () -> visibleTexts(main.getWindow().getDecorView()).contains("Kanal Bir"));
        View row = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        RecyclerView films = row.findViewById(R.id.rwList);
        // The row's first page holds 20 films; after a failed request for the next page and the
        // scrolls to item 19 and back to 0, it must reach 29.
        assertEquals(20, films.getAdapter().getItemCount());
        failThenScrollAgain(row.findViewById(R.id.pbProduct), () -> CategoryPageTest.scroll(films, 19), () -> CategoryPageTest.scroll(films, 0));
        waitUntil("the second page", () -> films.getAdapter().getItemCount() == 29);
    }
}
