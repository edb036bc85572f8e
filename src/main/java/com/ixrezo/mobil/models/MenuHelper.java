package com.ixrezo.mobil.models;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixrezo.mobil.R;
import com.ixrezo.mobil.utils.Global;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers shared by the screens: text checks, dp to px, names compared with link segments,
 * the TV guide's day list, system bars and small parsers.
 */
public class MenuHelper {

    static final Locale TR = new Locale("tr", "TR");

    /** Days the TV guide offers, today first. */
    static final int GUIDE_DAY_COUNT = 7;

    public static boolean IsNullOrWhiteSpace(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static int CalculatePixel(Context c, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /**
     * Reduces a name or a link segment to lower-case ASCII letters and digits, so "Dizi & Film"
     * and "dizi-film" compare equal.
     */
    public static String convertString(String s) {
        String lower = s.toLowerCase(TR);
        StringBuilder sb = new StringBuilder();
        for (char ch : lower.toCharArray()) {
            int i = "çğıöşü".indexOf(ch);
            if (i >= 0) ch = "cgiosu".charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) sb.append(ch);
        }
        return sb.toString();
    }

    public static boolean checkPlayServices(Context c) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c) == ConnectionResult.SUCCESS;
    }

    /** Index of the category with this name, or -1. */
    public static int getSelectedCategory(List<Category> categories, String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    /** Index of the category with this id, or -1. */
    public static int getSelectedCategoryById(List<Category> categories, String id) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getID().equals(id)) return i;
        }
        return -1;
    }

    /**
     * One label per guide page: position k is today plus k days (GuideFragment's index), each
     * labelled with the channel's title.
     */
    public static ArrayAdapter<String> getGuideScreenCategoriesAsArrayAdapter(Context c, String channelTitle) {
        List<String> days = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("d MMMM EEEE", TR);
        Calendar cal = Calendar.getInstance();
        for (int k = 0; k < GUIDE_DAY_COUNT; k++) {
            String day = (k == 0) ? "Bugün" : (k == 1) ? "Yarın" : format.format(cal.getTime());
            days.add(channelTitle + " / " + day);
            cal.add(Calendar.DATE, 1);
        }
        return new ArrayAdapter<>(c, Global.isStoreActive(c) ? R.layout.store_spinner_item_category : R.layout.spinner_item_category, days);
    }

    /** Full screen: status and navigation bars hidden until the user swipes. */
    public static void hideSystemUI(View v, Context c) {
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /** Bars back, with the layout kept where hideSystemUI put it. */
    public static void showSystemUI(View v) {
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static int getActionBarHeight(Context c) {
        TypedValue tv = new TypedValue();
        if (c.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, c.getResources().getDisplayMetrics());
        return 0;
    }

    /**
     * The given attribute of each itemTag element inside the first rootTag element, in document
     * order: for "<umeta><parameter value="60"/><parameter value="UR"/></umeta>" with "umeta",
     * "parameter", "value" it gives {"60", "UR"}.
     */
    public static String[] parseXMLByDOM(String xml, String rootTag, String itemTag, String attribute) throws Exception {
        Element root = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(rootTag).item(0);
        NodeList items = root.getElementsByTagName(itemTag);
        String[] values = new String[items.getLength()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Element) items.item(i)).getAttribute(attribute);
        }
        return values;
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    public static Message createMessage(int what, Object obj) {
        return Message.obtain(null, what, obj);
    }
}
