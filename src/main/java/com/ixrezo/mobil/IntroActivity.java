/*
 * Hosts a WebView intro page and a side navigation menu built from downloaded categories. On
 * resume, when no init data and no category tree are held, callInit posts device info to the init
 * endpoint. onCompleted parses the reply into InitData and either shows an error dialog or calls
 * continueLoadingScreen. Depending on the stored login state, that step either moves to
 * MainActivity or loads the default intro page and requests the categories. Completed parses the
 * reply into AppTree, and renderScreen and prepareMenu rebuild the drawer with one item per
 * category plus a settings item. The init data, the tree and the last loaded URL survive
 * recreation through the saved-instance bundle, and on API 23 and above init waits until onStart's
 * permission request is answered.
 */
package com.ixrezo.mobil;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.InitHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.InitData;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the NetworkRequestListener for the init request only; the categories request reports
 * to the separate networkRequestListener field, so the two replies reach different handlers.
 */
public class IntroActivity extends AppCompatActivity implements NetworkRequestListener {
    final String URL_INTRO = "http://www.streaming.example/Anasayfa/";

    NavigationView mLeftDrawer;
    DrawerLayout mDrawerLayout;
    View mDrawerHeader;
    ImageView mDrawerClose;
    TextView mDrawerChangeText, mMenuType;
    RelativeLayout mHeaderLogo, mHeaderType;

    Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;

    WebView mIntro;
    Context mContext;
    ProgressBar mPbIntro;
    ProgressDialog pd;

    /**
     * URL last sent to the WebView by link navigation, the menu or back handling; onResume reloads
     * it, onBackPressed compares against it, and it is kept across recreation.
     */
    String mLastRedirectedUrl;
    /**
     * Null until an init reply is accepted; onResume restarts init only when this and mAppTree are
     * both null.
     */
    InitData mInitData;
    /**
     * Null until a categories reply parses; prepareMenu indexes its category list by menu item id.
     */
    AppTree mAppTree;
    Category mDefaultPacket;
    List<Category> mMenuCategories;

    /**
     * On tablet layouts no DrawerLayout is looked up and mDrawerLayout stays null, so every drawer
     * call checks this flag or null first.
     */
    boolean isTabletViewActive = false;

    /**
     * Starts true, so init proceeds below API 23 or when nothing is missing; onStart clears it
     * while a permission request is open.
     */
    private boolean isPermissionOK = true;
    /**
     * True from callInit until either init callback runs; the login action shows a wait toast
     * instead of opening LoginActivity while it is set.
     */
    boolean isInitDataDownload = false;

    private Tracker mGaTracker;

    /**
     * Matched in onRequestPermissionsResult; any other request code goes to the superclass.
     */
    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);

        //Get saved instance
        if (savedInstanceState != null) {
            // These keys exist only if both objects were non-null at save time, so otherwise both
            // fields come back null and onResume runs init again.
            mInitData = (InitData) savedInstanceState.getSerializable("InitData");
            mAppTree = (AppTree) savedInstanceState.getSerializable("AppTree");
            mLastRedirectedUrl = savedInstanceState.getString("LastRedirection");
        }

        mIntro = (WebView) findViewById(R.id.wvIntro);
        mContext = this;
        //Setting Google Analytics Screen Name
        mGaTracker = ((DigiPlayApp)mContext.getApplicationContext()).getTracker();
        // A screen-view hit is sent on every creation, including recreation after a configuration
        // change.
        mGaTracker.setScreenName("/");
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Check if a link prefix was passed in
        String mLink = getIntent().getStringExtra(Global.INTENT_EXTRA_MW);
        // The global prefix is replaced only when the extra holds non-blank text; otherwise the
        // current prefix stays.
        if (!MenuHelper.IsNullOrWhiteSpace(mLink))
            Global.setPrefix(mLink);

        mPbIntro = (ProgressBar) findViewById(R.id.pbIntro);

        mLeftDrawer = (NavigationView) findViewById(R.id.nav_main);
        mLeftDrawer.setNavigationItemSelectedListener(mNavigationItemSelectedListener);

        // Index 0 is the drawer header view, which holds the logo, type and change views used
        // below.
        mDrawerHeader = mLeftDrawer.getHeaderView(0);
        mHeaderLogo = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderLogo);
        mHeaderType = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderType);
        mMenuType = (TextView) mDrawerHeader.findViewById(R.id.tvType);
        mDrawerChangeText = (TextView) mDrawerHeader.findViewById(R.id.tvChange);

        mDrawerChangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pd = new ProgressDialog(mContext);
        pd.setMessage("Sayfa yükleniyor...");
        pd.setCanceledOnTouchOutside(false);

        // Tablets show the menu without a drawer, so the header logo is hidden and no close button
        // or toggle is wired.
        if (isTabletViewActive) {
            mHeaderLogo.setVisibility(View.GONE);
        } else {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);

            mDrawerClose = (ImageView) mDrawerHeader.findViewById(R.id.imgCloseDrawer);
            mDrawerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                }
            });

            mDrawerChangeText = (TextView) mDrawerHeader.findViewById(R.id.tvChange);
            mDrawerChangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Hidden in both layouts, whatever click handler it has.
        mDrawerChangeText.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.tbar);

        toolbar.setTitle("");
        // initToolbar calls getSupportActionBar, so the toolbar must be installed as the action
        // bar before it runs.
        setSupportActionBar(toolbar);
        initToolbar();

        mIntro.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Showing or dismissing the dialog once the activity is finishing is skipped,
                // because its window is going away.
                if (!pd.isShowing() && !IntroActivity.this.isFinishing()) pd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pd.isShowing() && !IntroActivity.this.isFinishing()) pd.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links containing "uye-girisi" are not followed; redirectToLoginPage starts
                // LoginActivity and the current load is stopped.
                if (url.contains("uye-girisi")) {
                    redirectToLoginPage();
                    mIntro.stopLoading();
                }
                else {
                    // Other links are recorded so back handling and recreation return to the page
                    // the user reached.
                    mLastRedirectedUrl = url;
                    view.loadUrl(url);
                }

                return false;
            }
        });

        mIntro.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface through a global object named "Android", which needs
        // JavaScript enabled on the line above.
        mIntro.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        mIntro.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a permission request is pending nothing loads; init resumes once isPermissionOK is
        // set true again.
        if (isPermissionOK) {

            //Before app response or after app sleeping
            if (mInitData == null && mAppTree == null)
                callInit(mContext);

            //After changing configuration
            else {
                // Reached after restore or after init has succeeded once: the menu is rebuilt from
                // the held tree and the last page is reloaded.
                renderScreen();
                mIntro.loadUrl(mLastRedirectedUrl);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission checks exist only from API 23 (Marshmallow); older versions rely on
        // install-time grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, Manifest.permission.INTERNET);
            addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE);
            addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE);
            addPermission(permissionsList, Manifest.permission.WAKE_LOCK);

            // Only permissions not yet granted were added, so an empty list means no request and
            // isPermissionOK stays true.
            if(permissionsList.size() > 0) {
                isPermissionOK = false;
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds the permission only when the check reports it as not granted.
        if (ContextCompat.checkSelfPermission(mContext,permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every permission is seeded as granted, so one absent from the result counts as
                // granted; results then overwrite. Example: only WAKE_LOCK requested and denied
                // makes its entry DENIED, the check fails, a toast appears and the activity
                // finishes.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all required permissions are granted
                if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    isPermissionOK = true;
                } else {
                    // Permission Denied
                    Toast.makeText(mContext, R.string.info_permission, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only as a pair; if either is missing nothing is stored, so a restored activity
        // starts init again.
        if (mInitData != null && mAppTree != null) {
            outState.putSerializable("InitData", mInitData);
            outState.putSerializable("AppTree", mAppTree);
            outState.putString("LastRedirection", mLastRedirectedUrl);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is dismissed when the activity stops, so it is not left showing over
        // a hidden activity.
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Phone layouts only, since mDrawerLayout is null on tablets; the toggle ties the toolbar home
     * button to the drawer, and syncState matches the icon to the drawer's current open or closed
     * state.
     */
    private void initToolbar() {
        if (!isTabletViewActive) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // When the stored login state is false this opens MainActivity and finishes; when true it
        // opens LoginActivity, unless init is still downloading.
        if (id == R.id.action_login) {
            if (!SPreferencesHelper.getLoginState(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (!isInitDataDownload) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "Lütfen bekleyiniz...", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Menu item ids equal category indexes, as set in prepareMenu, except the settings id.
     * Example: item id 2 reads categories.get(2); if authorized it becomes the default packet and
     * MainActivity opens, otherwise its URL loads in the WebView.
     */
    final NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            menuItem.setChecked(true);
            menuItem.getTitle().toString();
            int menuID = menuItem.getItemId();

            // 99 is the settings menu item
            if (menuID != Global.MENU_ITEM_SETTINGS_ID) {
                if (mAppTree.getCategories().get(menuID).isIsAuthorized()) {
                    mDefaultPacket = mAppTree.getCategories().get(menuID);
                    Global.setDefaultPacket(mContext, mDefaultPacket);
                    SPreferencesHelper.setUserDefaultCategory(IntroActivity.this.getApplicationContext(), mDefaultPacket.getID());

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // MainActivity starts in a fresh task with the existing ones cleared, so back
                    // does not return to this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else {
                    mLastRedirectedUrl = mAppTree.getCategories().get(menuID).getUrlPath();
                    mIntro.loadUrl(mAppTree.getCategories().get(menuID).getUrlPath());
                }
            }
            else {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }

            if (!isTabletViewActive)
                mDrawerLayout.closeDrawer(Gravity.START);

            return true;
        }
    };

    @Override
    public void onBackPressed() {

        // A drawer that is open is closed first; on the default intro page the normal back runs,
        // and elsewhere the default intro page loads. Only URL paths are compared, so "/a/b?x=1"
        // matches "/a/b".
        try {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            else if (Uri.parse(mLastRedirectedUrl).getPath().equals(Uri.parse(mInitData.getDefaultIntroPageURL()).getPath())) {
                super.onBackPressed();
            }
            else {
                mLastRedirectedUrl = mInitData.getDefaultIntroPageURL();
                mIntro.loadUrl(mInitData.getDefaultIntroPageURL());
            }
        }
        catch (Exception e) {
            // Any exception, such as a null last URL or null init data, falls back to the normal
            // back behaviour.
            super.onBackPressed();
        }

    }

    /**
     * Marks init as in flight and shows the progress bar, then sends device info as JSON with this
     * activity as the listener.
     */
    public void callInit(Context c) {
        isInitDataDownload = true;
        mPbIntro.setVisibility(View.VISIBLE);
        try {
            JSONObject params = new JSONObject(DeviceHelper.GetDeviceInfoAsJson(c));
            InitHelper initHelper = new InitHelper(mContext);
            initHelper.requestInit(Global.URL_INIT, params, this, false);

        } catch (JSONException e) {

        }
    }


    @Override
    public void onCompleted(String result) {
        // The in-flight flag and progress bar are cleared before parsing, whatever the outcome.
        isInitDataDownload = false;
        mPbIntro.setVisibility(View.GONE);
        Gson gson = new Gson();
        InitData init = gson.fromJson(result, InitData.class);
        if (init.isHasError()) {
            // Case table: error MWERR0000 with the forced flag shows the force-update dialog and
            // stops; any other error shows a plain dialog, and loading continues only for a
            // non-forced MWERR0000; no error continues directly.
            if (init.getError().getErrorCode().equals("MWERR0000") && init.isIsForced()) {

                // The error code is replaced before the error reaches the force-update dialog
                // helper.
                init.getError().setErrorCode("DP10000");
                DialogHelper.prepareDialogForForceUpdate(IntroActivity.this.mContext, init.getError(), init.getUpdateUrl());
            } else {
                DialogHelper.prepareDialog(this.mContext, init.getError());
                if (init.getError().getErrorCode().equals("MWERR0000")) {
                    continueLoadingScreen(init);
                }
            }
        } else {
            continueLoadingScreen(init);
        }
    }

    /**
     * Stores init locally and in Global. A false login state sends the user to MainActivity and
     * finishes; a true one loads the intro page from Global and fetches categories.
     */
    private void continueLoadingScreen(InitData init) {
        mInitData = init;
        Global.setInitData(mContext, init);

        if (!SPreferencesHelper.getLoginState(mContext)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();

        } else {
            mLastRedirectedUrl = mInitData.getDefaultIntroPageURL();
            mIntro.loadUrl(Global.getDefaultIntroPageLink(mContext));
            getCategories();
        }

    }

    @Override
    public void onServerError(ServiceError error) {
        isInitDataDownload = false;
        mPbIntro.setVisibility(View.GONE);
        // MWERR2001 errors are dropped without a dialog; every other code shows one.
        if (!error.getErrorCode().equals("MWERR2001"))
            DialogHelper.prepareDialog(this, error);
    }

    private final void getCategories() {
        mPbIntro.setVisibility(View.VISIBLE);
        NetworkHelper requestCategories = new NetworkHelper();
        // Posts with a null body; the reply goes to networkRequestListener, not to this activity's
        // own onCompleted.
        requestCategories.requestJsonPost(Global.URL_CATEGORIES, null, networkRequestListener);
    }

    /**
     * Routes the categories reply to Completed and ServerError so it is not handled as an init
     * reply.
     */
    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            IntroActivity.this.Completed(result);
        }

        @Override
        public void onServerError(ServiceError error) {
            IntroActivity.this.ServerError(error);
        }
    };

    public void Completed(String result) {
        mPbIntro.setVisibility(View.GONE);
        Gson gson = new Gson();
        try {
            // A reply that fails to parse leaves mAppTree unchanged, either null or the previous
            // tree, and renderScreen then works from that value.
            mAppTree = gson.fromJson(result, AppTree.class);
        } catch (Exception ex) {
        }
        renderScreen();

    }

    /**
     * Same filter as onServerError, but the init in-flight flag is left unchanged.
     */
    public void ServerError(ServiceError error) {
        mPbIntro.setVisibility(View.GONE);
        if (!error.getErrorCode().equals("MWERR2001"))
            DialogHelper.prepareDialog(this, error);
    }

    private void renderScreen() {
        try {
            if (mAppTree != null) {
                // Takes the default category before the menu is rebuilt; any exception from the
                // tree is caught and ignored.
                mDefaultPacket = mAppTree.getDefaultCategory();
                prepareMenu();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private void prepareMenu() {
        try {
            // Clearing first means repeated calls from onResume and Completed do not duplicate
            // items.
            mLeftDrawer.getMenu().clear(); //clear old inflated items.
            mHeaderType.setVisibility(View.GONE);
            if (!isTabletViewActive)
                mDrawerLayout.closeDrawer(Gravity.START);

            mLeftDrawer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
            mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_main_item_background));

            for(int i = 0; i < mAppTree.getCategories().size(); i++){
                // Each category gets group id and item id equal to its index i. Example: three
                // categories give ids 0, 1 and 2, then the settings item follows with its own id.
                mLeftDrawer.getMenu().add(i,i, 0, mAppTree.getCategories().get(i).getName());
                mLeftDrawer.getMenu().setGroupCheckable(i,true,true);
            }
            mLeftDrawer.getMenu().add(Global.MENU_ITEM_SETTINGS_ID,Global.MENU_ITEM_SETTINGS_ID, 0, Global.MENU_ITEM_SETTINGS_TITLE);
            mLeftDrawer.getMenu().setGroupCheckable(Global.MENU_ITEM_SETTINGS_ID,true,true);
        } catch (Exception ex) {
        }
    }

    public class WebAppInterface {
        Context context;

        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void onPageResult(String text) {
            text.toLowerCase();
            // Matches "done" in any letter case, such as "DONE", and then starts the login
            // redirect.
            if (text.toLowerCase().equals("done")) {
                redirectToLoginPage();
            }
        }
    }

    /**
     * Clears user settings and Global data except init, and sets the login state true.
     * LoginActivity then opens with SINGLE_TOP, so an instance already on top is reused; this
     * activity stays alive.
     */
    public void redirectToLoginPage() {
        SPreferencesHelper.removePreferences(mContext, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);
        Global.clearDataExceptInit(mContext);
        SPreferencesHelper.setLoginState(mContext, true);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
