/*
 * Drives the category screens under Robolectric: each test logs in, builds MainActivity from the
 * intent the login started, then builds CategoryActivity either from an intent the home started or
 * from one built with a featured category of the default packet. The helpers reach a pager page's
 * grid through the pager adapter, force a RecyclerView or GridView through layout after a scroll
 * or selection so the new position takes effect, and read a TextView's text. The tests cover the
 * sub-category list and two-page film grid, channel and match rows, asking again for a page that
 * failed, a continue item with no playable release, and local display of a match start.
 */
package com.ixrezo.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Category pages: sub-category list, paged film grid, TV channels and sport matches. */
public class CategoryPageTest extends AppTestBase {

    /**
     * Builds the activity the login screen started as MainActivity and waits for the channel
     * "Kanal Bir" to be rendered, which the tests take as the sign that the home rows have loaded.
     */
    MainActivity openHome() {
        Intent home = shadowOf(login(MAIL, PASSWORD)).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitUntil("the home", () -> visibleTexts(main.getWindow().getDecorView()).contains("Kanal Bir"));
        return main;
    }

    /**
     * Gets the page's fragment from the pager adapter rather than from the view tree, so a page
     * that is not current can still be reached; the fragment's view must already exist, or
     * getView() returns null.
     */
    static GridView grid(CategoryActivity page, int index) {
        Fragment f = (Fragment) ((ViewPager) page.findViewById(R.id.pagerCategory)).getAdapter()
                .instantiateItem(page.findViewById(R.id.pagerCategory), index);
        return f.getView().findViewById(R.id.gvGallery);
    }

    static CategoryActivity openCategory(MainActivity main, String name) {
        Category category = null;
        // Keeps the last featured category whose name matches; if none matches, category stays
        // null and a null extra goes into the intent.
        for (Category c : Global.getDefaultPacket(main).getFeaturedCategories()) if (c.getName().equals(name)) category = c;
        Intent intent = new Intent(main, CategoryActivity.class).putExtra(Global.INTENT_EXTRA_CATEGORY, category);
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    /**
     * scrollToPosition only records the target; measuring at the list's current size and laying it
     * out again binds the rows around that position, as a real layout pass would.
     */
    static void scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * setSelection on a GridView takes effect on the next layout, so the grid is laid out again at
     * its own size right after.
     */
    static void select(GridView grid, int position) {
        grid.setSelection(position);
        grid.layout(0, 0, grid.getWidth(), grid.getHeight());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Opens the action films from the second headline and checks the title, three sub-categories,
     * a 20-item first page that grows to 22, and that picking the second sub-category moves both
     * title and pager.
     */
    @Test
    public void headlineOpensTheFilmPageWithSubCategoriesAndPagedGrid() {
        MainActivity main = openHome();
        ViewPager headline = main.findViewById(R.id.vpHeadline);
        // Selecting page 1 and waiting for its title makes sure the click below hits the fragment
        // that shows "Aksiyon Dolu Geceler".
        headline.setCurrentItem(1);
        waitUntil("the second headline", () -> "Aksiyon Dolu Geceler".equals(text(main.getWindow().getDecorView(), R.id.tvHeadTitle)));
        ((Fragment) headline.getAdapter().instantiateItem(headline, 1)).getView().findViewById(R.id.imgCardHeadLine).performClick();

        // The click only queued an intent on the home; building CategoryActivity from it makes the
        // page read the category extra the home put in.
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Filmler / Aksiyon", text(page.getWindow().getDecorView(), R.id.tvCategory));
        ListView subCategories = page.findViewById(R.id.listCategory);
        assertEquals(3, subCategories.getAdapter().getCount());
        assertEquals("Dram", subCategories.getAdapter().getItem(2));

        GridView films = grid(page, 0);
        // The wait accepts 20 or more so that a bigger first page fails on the assertion below
        // instead of running into the wait.
        waitUntil("the first page", () -> films.getAdapter() != null && films.getAdapter().getCount() >= 20);
        assertEquals(20, films.getAdapter().getCount());
        // Index 19 is the last item of the 20-item first page; selecting it and laying out the
        // grid brings in the next page, 2 items more for a total of 22.
        films.setSelection(19);
        films.layout(0, 0, films.getWidth(), films.getHeight());
        waitUntil("the second page", () -> films.getAdapter().getCount() == 22);

        // The title is tapped first, then item 1, "Komedi", is clicked in the sub-category list;
        // the pager must follow to the same index, so the comedy grid is page 1.
        page.findViewById(R.id.tvCategory).performClick();
        subCategories.performItemClick(subCategories.getChildAt(1), 1, subCategories.getAdapter().getItemId(1));
        assertEquals("Filmler / Komedi", text(page.getWindow().getDecorView(), R.id.tvCategory));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pagerCategory)).getCurrentItem());
        GridView comedies = grid(page, 1);
        waitUntil("the comedies", () -> visibleTexts(comedies).containsAll(Arrays.asList("Şanslı Komşular", "Yanlış Otobüs")));
    }

    /**
     * Checks the live TV category, opened from the featured categories, for channel rows with
     * current and next programmes, and the basketball page, opened from the drawer, for a single
     * match row.
     */
    @Test
    public void tvPageListsChannelsWithProgrammesAndSportPageListsMatches() {
        MainActivity main = openHome();
        Category tv = null;
        for (Category c : Global.getDefaultPacket(main).getFeaturedCategories()) if (c.getName().equals("Canlı TV")) tv = c;
        // The intent is built on the application context; the activity only needs its component
        // and the category extra.
        Intent tvIntent = new Intent(app, CategoryActivity.class).putExtra(Global.INTENT_EXTRA_CATEGORY, tv);
        CategoryActivity tvPage = Robolectric.buildActivity(CategoryActivity.class, tvIntent).setup().get();
        assertEquals("Canlı TV / Ulusal", text(tvPage.getWindow().getDecorView(), R.id.tvCategory));
        GridView channels = grid(tvPage, 0);
        waitUntil("the channels", () -> visibleTexts(channels).containsAll(Arrays.asList("Kanal Bir", "Kanal İki", "Haber Üç")));
        // Which programme is on now depends on the clock, so the first row's current and next
        // titles are only checked to be among Kanal Bir's programmes.
        List<String> kanalBir = Arrays.asList("Haber Saati", "Günün Dizisi", "Kısa Haberler", "Yemek Saati",
                "Belgesel Kuşağı", "Ana Haber", "Bilgi Yarışması", "Sinema Kuşağı");
        View first = channels.getChildAt(0);
        assertEquals("Kanal Bir", text(first, R.id.tvTitle));
        // The current title doubles as the assertion message, so a failure shows the text that was
        // found.
        assertTrue(text(first, R.id.tvCurrent), kanalBir.contains(text(first, R.id.tvCurrent)));
        assertTrue(kanalBir.contains(text(first, R.id.tvNext)));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_main)).getMenu();
        // The drawer's item ids are taken to equal their positions, so the index from menuIndex is
        // passed as the id.
        menu.performIdentifierAction(HomeTest.menuIndex(menu, "Basketbol"), 0);
        CategoryActivity sportPage = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Basketbol", text(sportPage.getWindow().getDecorView(), R.id.tvCategory));
        GridView matches = grid(sportPage, 0);
        waitUntil("the match", () -> visibleTexts(matches).containsAll(Arrays.asList("Marmara Basket", "Fırat Basket")));
        // Both team names sit in one row: the adapter must hold exactly one match.
        assertEquals(1, matches.getAdapter().getCount());
    }

    /**
     * Both paging views, the category's film grid and a MovieFragment list of its first
     * sub-category, must still reach 22 items after the request for their second page fails; the
     * helper gets the progress bar, a move to item 19 and a move back to item 0.
     */
    @Test
    public void filmGridAndMovieListAskAgainForAPageThatFailed() {
        MainActivity main = openHome();
        CategoryActivity page = openCategory(main, "Filmler");
        GridView films = grid(page, 0);
        waitUntil("the first page", () -> films.getAdapter() != null && films.getAdapter().getCount() == 20);
        failThenScrollAgain(((View) films.getParent()).findViewById(R.id.pbSubCategory), () -> select(films, 19), () -> select(films, 0));
        waitUntil("the second page", () -> films.getAdapter().getCount() == 22);

        // The list is built for the first child of the category in the page's own intent and added
        // to the content view with commitNow, so its view exists as soon as the call returns.
        MovieFragment list = MovieFragment.newInstance(((Category) page.getIntent().getSerializableExtra(Global.INTENT_EXTRA_CATEGORY)).getChildCategories().get(0));
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView action = list.getView().findViewById(R.id.cardList);
        waitUntil("the action films", () -> action.getAdapter() != null && action.getAdapter().getItemCount() == 20);
        failThenScrollAgain(list.getView().findViewById(R.id.pbSubCategory), () -> scroll(action, 19), () -> scroll(action, 0));
        waitUntil("their second page", () -> action.getAdapter().getItemCount() == 22);
    }

    /**
     * Each product is clicked through onProductClick, first with no buttons and then with one
     * button, and after each click the latest dialog must not be showing.
     */
    @Test
    public void continueItemWithoutAPlayableReleaseLeavesNoProgressShowing() {
        CategoryActivity page = openCategory(openHome(), "İzlemeye Devam Et");
        for (String json : new String[]{"{'ID':'1003','ProductType':'0'}",
                "{'ID':'1003','ProductType':'0','Buttons':[{'ID':'T1003','CodecType':11,'ButtonType':2}]}"}) {
            // Gson's fromJson reads leniently, which lets it accept these single-quoted JSON
            // strings.
            page.onProductClick(Enums.FragmentType.Film, "12", new Gson().fromJson(json, Product.class), null, Enums.ServiceProductType.SINGLE);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * With a non-UTC default zone set before the activity starts, the match row must show the
     * event start converted to that zone.
     */
    @Test
    public void sportPageShowsTheMatchStartInTheDeviceZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        MainActivity main = openHome();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_main)).getMenu();
        menu.performIdentifierAction(HomeTest.menuIndex(menu, "Basketbol"), 0);
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView matches = grid(page, 0);
        waitUntil("the match", () -> matches.getChildCount() == 1);
        // The start is a UTC string with milliseconds; parsed as UTC and formatted as HH:mm in the
        // default zone it gives the expected row text, e.g. a start of 17:00:00.000Z reads 20:00
        // in a zone three hours ahead of UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = ((Product) matches.getAdapter().getItem(0)).getEventStartDate();
        assertEquals(new SimpleDateFormat("HH:mm").format(utc.parse(start)), text(matches.getChildAt(0), R.id.tvInfo3));
    }
}
