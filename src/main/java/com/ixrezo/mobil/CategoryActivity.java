package com.ixrezo.mobil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrezo.mobil.adapters.SlideFragmentAdapter;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.OctoHelper;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.OctoCallbackInterface;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ScreenButton;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one category, channel guide or search screen as swipeable pages, with a drawer menu for
 * switching categories or packets. Also starts playback for selected products.
 */
public class CategoryActivity extends AppCompatActivity implements CategoryManagerInterface, OctoCallbackInterface {

    static final String TAG = "CategoryActivity";
    Context mContext;
    ViewPager mPager;
    SlideFragmentAdapter mFragmentAdapter;
    Category mSelectedCategory;
    Channel mSelectedChannel;
    int mSelectedSubCategoryIndex = 0;
    LinearLayout mFrame;
    ListView mListCategory;
    TextView mTvCategory;
    ArrayAdapter<String> mAdapterSubCategories;
    List<Category> mMenuCategories;
    NavigationView mLeftDrawer;
    DrawerLayout mDrawerLayout;
    ImageView mDrawerClose;
    ActionBarDrawerToggle mDrawerToggle;
    boolean isGuideCategory = false;
    Enums.FragmentType mType;
    Category mDefaultPacket;
    AppTree mAppTree;
    Drawable mImgDown;
    Drawable mImgDownStore;
    Drawable mImgUp;
    Drawable mImgUpStore;
    boolean isTabletViewActive = false;
    Toolbar mToolbar;
    TextView mToolbarTitle;
    ImageView mTitleAppLogo;
    LinearLayout mLayoutSpinner;
    View mDrawerHeader;
    int usedSpace = 0;
    RelativeLayout mHeaderLogo;
    RelativeLayout mHeaderType;
    TextView mMenuType;
    Enums.MenuType mActiveMenu = Enums.MenuType.Category;
    TextView mDrawerChangeText;
    String mSearchKeyword =  "";
    String mSearchCategoryId;
    String mCategoryPrefix = "";
    boolean isDvrActive = false;
    boolean mIsSearchRequested = false;
    SearchView mSearchView;
    boolean mComingFromLauncher =  false;

    //Android Progress
    ProgressDialog mProgress;
    // Tracker for GA
    private Tracker mGaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Disables the enter transition animation. onPause does the same when leaving.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mContext = this;
        //Get tracker
        mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();
        //set layout
        if(!Global.isStoreActive(mContext))
            setContentView(R.layout.activity_category);
        else
            setContentView(R.layout.store_activity_category);
        //Check is IsTabletViewActive
        isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);
        //Restore the previously serialized current filter since it is saved
        if(savedInstanceState != null) {
            // Restores the keyword saved in onSaveInstanceState under the same key. It is shown
            // only in search mode.
            mSearchKeyword = savedInstanceState.getString("searchKeyword");
        }
        //Get intent from other activities or fragments
        Intent i = getIntent();
        //Get the selected category object
        mSelectedCategory = (Category) i.getSerializableExtra(Global.INTENT_EXTRA_CATEGORY);
        //Get the selected channel object
        mSelectedChannel = (Channel) i.getSerializableExtra(Global.INTENT_EXTRA_CHANNEL);
        //Check is search page is requested
        mIsSearchRequested = i.getBooleanExtra(Global.INTENT_EXTRA_SEARCH_REQUESTED, false);
        //Get the search category id
        mSearchCategoryId = i.getStringExtra(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID);
        //Search for selected sub index
        mSelectedSubCategoryIndex = i.getIntExtra(Global.INTENT_EXTRA_SUB_CATEGORY_INDEX, 0);
        //Check is coming from laucnher
        mComingFromLauncher = getIntent().getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_LAUNCHER, false);
        //get selected packac, app tree from global instance
        mDefaultPacket = Global.getDefaultPacket(mContext);
        mAppTree = Global.getAppTree(mContext);
        //Get the categories under main menu from selected packet
        mMenuCategories = Global.getDefaultPacket(mContext).getMenuCategories();
        //Instantiate the Navigation view
        mLeftDrawer = (NavigationView) findViewById(R.id.nav_category);
        mLeftDrawer.setNavigationItemSelectedListener(mNavigationItemSelectedListener);
        //Get the drawer header view from Navigation view
        mDrawerHeader = mLeftDrawer.getHeaderView(0);
        //Get the header logo, header type and the text view of drawer to display header text
        mHeaderLogo = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderLogo);
        mHeaderType = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderType);
        mMenuType = (TextView) mDrawerHeader.findViewById(R.id.tvType);
        mDrawerChangeText = (TextView) mDrawerHeader.findViewById(R.id.tvChange);
        //Click to change the drawer
        mDrawerChangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveMenu = Enums.MenuType.Main;
                prepareMenu(Enums.MenuType.Main);
            }
        });

        // In tablet layout there is no DrawerLayout, so mDrawerLayout stays null. Every later use
        // of it is guarded by !isTabletViewActive.
        if(!isTabletViewActive) {
            //Get the Drawer layout
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
            //Get the close button to hide drawer menu
            mDrawerClose = (ImageView) mDrawerHeader.findViewById(R.id.imgCloseDrawer);
            //Assign listener to close button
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
                    mActiveMenu = Enums.MenuType.Main;
                    prepareMenu(Enums.MenuType.Main);
                }
            });
        }
        else{
            // Tablet layout hides the drawer header logo. The toolbar logo then acts as a back
            // button that finishes this activity.
            mHeaderLogo.setVisibility(View.GONE);
        }
        //Get the toolbar from layout and set as support action bar
        mToolbar = (Toolbar) findViewById(R.id.tbar);
        if(!isTabletViewActive) {
            //Get the text view which display the selected menu
            mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        }
        else{
            mTitleAppLogo = (ImageView) mToolbar.findViewById(R.id.imgAppLogo);
            mTitleAppLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The title is cleared before setSupportActionBar so the activity label does not show.
        // initToolbar must run after mDrawerLayout is assigned above, since it builds the drawer
        // toggle on it.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        initToolbar();
        //Get the list view  from layout
        mListCategory = (ListView) findViewById(R.id.listCategory);
        //Get the text view which display the selected sub category
        mTvCategory = (TextView) findViewById(R.id.tvCategory);
        mImgUp = getResources().getDrawable(R.mipmap.ic_arrow_drop_up);
        mImgDown = getResources().getDrawable(R.mipmap.ic_arrow_drop_down);
        mImgUpStore = getResources().getDrawable(R.mipmap.ic_arrow_drop_up_white);
        mImgDownStore = getResources().getDrawable(R.mipmap.ic_arrow_drop_down_white);
        //Get the view pager from xml
        mPager = (ViewPager) findViewById(R.id.pagerCategory);
        if(!isTabletViewActive){
            //Get the drawer layout from xml
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
        }
        //Ge fragments for view pager adapter
        List<Fragment> mFragments = new ArrayList<Fragment>();
        //If it is not search page
        if(!mIsSearchRequested) {
            //Get the intent extra value of channel
            if (mSelectedChannel != null) {
                // A channel extra takes precedence over any category. The screen becomes a guide
                // with no prefix.
                isGuideCategory = true;
                mType = Enums.FragmentType.Guide;
                mCategoryPrefix = "";
            } else {
                //Get type of category
                mType = mSelectedCategory.getCategoryType();
                // Prefix plus sub-category name forms the header text. For example, a category
                // "Movies" with sub-category "Drama" shows "Movies / Drama".
                mCategoryPrefix = mSelectedCategory.getName() + " / ";
            }
            //Prepare the dropdown list adapter
            if (!isGuideCategory)
                mAdapterSubCategories = mSelectedCategory.getSubCategoriesAsArrayAdapter(getApplicationContext());
            else
                mAdapterSubCategories = MenuHelper.getGuideScreenCategoriesAsArrayAdapter(this, mSelectedChannel.getTitle());

            if (mAdapterSubCategories != null) {
                //Set drop down view resource
                mAdapterSubCategories.setDropDownViewResource(R.layout.spinner_dropdown_item_category);
                //Set the adapter instance to mList view
                mListCategory.setAdapter(mAdapterSubCategories);
                //Set category prefix to category display text view
                mTvCategory.setText(mCategoryPrefix + mAdapterSubCategories.getItem(0));
                //Set the drawable to category display. This drawable is up of down according to category is displayed or not?
                if(!Global.isStoreActive(mContext))
                    mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgDown, null);
                else
                    mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgDownStore, null);
                //Toggle the category list on click
                mTvCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateCategoryList();
                    }
                });
                //Set listener to category list for selection
                mListCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //Get the clicked position of spinner and update category text view
                        mTvCategory.setText(mCategoryPrefix + mAdapterSubCategories.getItem(position));
                        //Display fragment by giving the position of clicked category
                        mPager.setCurrentItem(position);
                        //Fire the list animation
                        animateCategoryList();
                    }
                });
            } else if (mSelectedCategory != null) {
                //If category have no sub category set the category text
                mTvCategory.setText(mSelectedCategory.getName());
                //Prevent on click listener
                mTvCategory.setClickable(false);
            }

            // One page per sub-category, so page k, list position k and child category k stay
            // aligned. Guide pages take k as their index. A type not listed here adds no page for
            // that position.
            if (mAdapterSubCategories != null) {
                //Create the fragment instances
                for (int k = 0; k < mAdapterSubCategories.getCount(); k++) {
                    if (mType == Enums.FragmentType.Film || mType == Enums.FragmentType.Continue || mType == Enums.FragmentType.Recommendation)
                        mFragments.add(MovieGridViewFragment.newInstance(mSelectedCategory.getChildCategories().get(k).getID()));
                    else if (mType == Enums.FragmentType.Tv) {
                        mFragments.add(TvFragment.newInstance(mSelectedCategory.getChildCategories().get(k).getID()));
                    } else if (mType == Enums.FragmentType.Sport) {
                        mFragments.add(SportFragment.newInstance(mSelectedCategory.getChildCategories().get(k).getID()));
                    }
                    else if (mType == Enums.FragmentType.Guide) {
                        mFragments.add(GuideFragment.newInstance(String.valueOf(mSelectedChannel.getChannelNumber()), k));
                    }
                }
            } else {
                //If there is no sub category create single fragment instance of selected category
                if (mType == Enums.FragmentType.Film || mType == Enums.FragmentType.Continue || mType == Enums.FragmentType.Recommendation)
                    mFragments.add(MovieGridViewFragment.newInstance(mSelectedCategory.getID()));
                else if (mType == Enums.FragmentType.Tv)
                    mFragments.add(TvFragment.newInstance(mSelectedCategory.getID()));
                else if (mType == Enums.FragmentType.Sport) {
                    mFragments.add(SportFragment.newInstance(mSelectedCategory.getID()));
                }
            }

            //Send content name to google analytics
            sendGoogleAnalytics( null, mTvCategory.getText().toString());
        }
        else{
            //If fragment is search , set the search type and create single fragment for search keyword
            mType = Enums.FragmentType.Search;
            // The search page starts with an empty keyword. The keyword is handed over later in
            // onQueryTextSubmit.
            mFragments.add(SearchFragment.newInstance("", mSearchCategoryId));
            //If search keyword is set , set to category display
            if(!MenuHelper.IsNullOrWhiteSpace(mSearchKeyword))
                mTvCategory.setText(mSearchKeyword);
        }
        //Create the view pager adapter
        mFragmentAdapter = new SlideFragmentAdapter(getSupportFragmentManager(), mFragments);
        mPager.setAdapter(mFragmentAdapter);
        // Two pages on each side of the current one are kept alive instead of being recreated on
        // every swipe.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //If there is sub category
                if (mAdapterSubCategories != null) {
                    // Keeps the header text and the analytics screen in step with swiping. This
                    // matters as much as with list selection.
                    mTvCategory.setText(mCategoryPrefix + mAdapterSubCategories.getItem(position));
                    //Send content name to google analytics
                    sendGoogleAnalytics( null, mTvCategory.getText().toString());
                }
                else
                    mTvCategory.setText("");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //Prepare the menu according to active menu type
        prepareMenu(mActiveMenu);
        //If there is sub category index select default category according to parameter
        if(mSelectedSubCategoryIndex > 0 && mAdapterSubCategories != null && mAdapterSubCategories.getCount() > mSelectedSubCategoryIndex) {
            mTvCategory.setText(mCategoryPrefix + mAdapterSubCategories.getItem(mSelectedSubCategoryIndex));
            mPager.setCurrentItem(mSelectedSubCategoryIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //Set the search keyword to save instance state
        savedInstanceState.putSerializable("searchKeyword", mSearchKeyword);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search mode shows an expanded, focused SearchView. Other screens get the search action
        // only when the default packet has a search category and is authorized.
        if(mIsSearchRequested){
            //Get the menu view from category
            getMenuInflater().inflate(R.menu.category, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setIconifiedByDefault(false);
            mSearchView.requestFocus();

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    mSearchKeyword = s;
                    //Pass the search keyword to search fragment
                    if(getSupportFragmentManager().getFragments() != null) {
                        ((SearchFragment) getSupportFragmentManager().getFragments().get(0)).setKeyword(mSearchKeyword);
                    }
                    mTvCategory.setText(s);
                    // Returning false lets the SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });
        }else if (mDefaultPacket != null && mDefaultPacket.getSearchCategoryID() != null && mDefaultPacket.isIsAuthorized()) {
            //Get the menu view from main
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.action_search) {
            //Start category Activity with the search page requested
            Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
            intent.putExtra(Global.INTENT_EXTRA_SEARCH_REQUESTED, true);
            intent.putExtra(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID, mDefaultPacket.getSearchCategoryID());
            // CLEAR_TOP finishes any activities above an existing CategoryActivity in the task and
            // restarts the screen in search mode.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Item selected listener of Navigation View
    final NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            //Check the menu item
            menuItem.setChecked(true);
            //Get the title of the selected menu
            String menuName = menuItem.getTitle().toString();
            //Get the id of the selected menu
            int menuID = menuItem.getItemId();
            //Get the active menu page
            switch (mActiveMenu){
                case Category:
                    //Check if the selected menu not setting
                    if(menuID != Global.MENU_ITEM_SETTINGS_ID){
                        //Get selected category according to selected menu id
                        Category selectedCategory = mMenuCategories.get(menuID);
                        //check if the type is  Dashboard
                        if(selectedCategory.getType() == Enums.ServiceCategoryType.Dashboard.getCode()){
                            // Opened from the launcher, the dashboard is started in a fresh,
                            // cleared task. Otherwise this screen just finishes.
                            if(mComingFromLauncher){
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else {
                                finish();
                            }
                        }
                        else {
                            //Start category activity with the selected category
                            Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                            // A search-type category reopens this activity in search mode, using
                            // that category's ID as the search category.
                            if(selectedCategory.getType() == Enums.ServiceCategoryType.Search.getCode()){
                                intent.putExtra(Global.INTENT_EXTRA_SEARCH_REQUESTED, true);
                                intent.putExtra(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID, mMenuCategories.get(menuID).getID());
                            }
                            else{
                                intent.putExtra(Global.INTENT_EXTRA_CATEGORY, mMenuCategories.get(menuID));
                            }
                            // CLEAR_TOP makes an existing CategoryActivity in the task give way to
                            // the new one rather than stacking copies.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                    //Else start the settings activity
                    else{
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                    }
                    break;
                case Main:
                    //Check if the selected menu not setting
                    if (menuID != Global.MENU_ITEM_SETTINGS_ID) {
                        //Get selected category index by menu name
                        int selectedMenuIndex = MenuHelper.getSelectedCategory(mAppTree.getCategories(), menuName);
                        if (selectedMenuIndex >= 0) {
                            //Set default packet to global instance
                            mDefaultPacket = mAppTree.getCategories().get(selectedMenuIndex);
                            // The choice is persisted, made the global default packet, and then
                            // MainActivity is restarted. This screen finishes so its old packet is
                            // not left in the back stack.
                            SPreferencesHelper.setUserDefaultCategory(getApplicationContext(), mDefaultPacket.getID());
                            mActiveMenu = Enums.MenuType.Category;
                            Global.setDefaultPacket(mContext, mDefaultPacket);
                            //Start the main activity, marking that it comes from the category screen
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        //Else start the settings activity
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                    }
                    break;
            }

            //Close drawer menu
            if (!isTabletViewActive) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // After the normal back handling, a launcher entry restarts MainActivity in a fresh,
        // cleared task.
        super.onBackPressed();
        if(mComingFromLauncher){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Implement toolbar component and set properties
     */
    private void initToolbar(){
        //Set the title to empty String
        mToolbar.setTitle("");
        if(!isTabletViewActive) {
            //If it is not searched and category is not null
            if (!mIsSearchRequested && mSelectedCategory != null) {
                //Show the name of the default packet as title
                mToolbarTitle.setText(Global.getDefaultPacket(mContext).getName());
            } else {
                //Hide the title
                mToolbarTitle.setVisibility(View.GONE);
            }
            //Set the drawer
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,           /* host Activity */
                    mDrawerLayout,  /* DrawerLayout object */
                    mToolbar,
                    R.string.navigation_drawer_open,    /* "open drawer" description */
                    R.string.navigation_drawer_close    /* "close drawer" description */
            ) {


                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }


            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            //Set the type of home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //Set the enabled status of home button
            getSupportActionBar().setHomeButtonEnabled(true);
            //Synchronize drawer with the latest state
            mDrawerToggle.syncState();
        }
    }

    /**
     * Create menu regarding to selected menu type
     * @param type
     */
    private void prepareMenu(Enums.MenuType type){
        //Variable to hold the selected category id
        String selectedId = "";
        //Variable to hold the selected menu index to set as checked
        int selectedIndex = -1;
        //Check if the category is not null
        if( mSelectedCategory != null)
            //Set the category id to local variable
            selectedId = mSelectedCategory.getID();
        //Wrap all the statements to try catch block to prevent the potential errors
        try{
            //Clear the menu which was rendered before
            mLeftDrawer.getMenu().clear();
            //Check if the menu type is Category
            if(type == Enums.MenuType.Category) {
                if(!Global.isStoreActive(mContext)) {
                    //Set the background of navigation view
                    mLeftDrawer.setBackgroundColor(Color.WHITE);
                    //Set the text color for menu items
                    mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.GRAY));
                    //Set the background for list item
                    mLeftDrawer.setItemBackground((getResources().getDrawable(R.drawable.menu_category_item_background)));
                }
                else{
                    mLeftDrawer.setBackgroundResource(R.color.storeColorNavigationBackground);
                    mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
                    mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_category_item_background_store));
                }

                mHeaderType.setVisibility(View.VISIBLE);
                //Set the category type name as menu type string
                mMenuType.setText(mDefaultPacket.getName());
                //Check if the menu is null
                if(mMenuCategories == null || mMenuCategories.size() == 0)
                    return;
                //Looop all menu items
                for(int i = 0; i < mMenuCategories.size(); i++){
                    //Add the all items to current menu
                    mLeftDrawer.getMenu().add(0, i, 0, mMenuCategories.get(i).getName());
                    //If the selected menu id is equal to current value in loop set the selected index
                    if(selectedId.equals(mMenuCategories.get(i).getID()))
                        selectedIndex = i;
                }
                //Add the settings items to current menu
                mLeftDrawer.getMenu().add(Global.MENU_ITEM_SETTINGS_ID, Global.MENU_ITEM_SETTINGS_ID, 0, Global.MENU_ITEM_SETTINGS_TITLE);
                //Set the checkable group
                mLeftDrawer.getMenu().setGroupCheckable(0, true, true);
                //Set the settings group as checkable
                mLeftDrawer.getMenu().setGroupCheckable(Global.MENU_ITEM_SETTINGS_ID, true, true);
            }
            else {
                mHeaderType.setVisibility(View.GONE);
                //Close drawer if it is not tablet view
                if(!isTabletViewActive)
                    mDrawerLayout.closeDrawer(Gravity.START);
                //Set the background color of navigation view
                mLeftDrawer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                //Set the text color of navigation menu items
                mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
                //Set the background drawable of navigation view items
                mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_main_item_background));
                //Get the categories from global instance
                for(int i = 0; i < mAppTree.getCategories().size(); i++){
                    //Add the items to menu from  global instance
                    mLeftDrawer.getMenu().add(i, i, 0, mAppTree.getCategories().get(i).getName());
                    //Set the group checkable
                    mLeftDrawer.getMenu().setGroupCheckable(i, true, true);
                }
                //Add the settings items to current menu
                mLeftDrawer.getMenu().add(Global.MENU_ITEM_SETTINGS_ID, Global.MENU_ITEM_SETTINGS_ID, 0, Global.MENU_ITEM_SETTINGS_TITLE);
                //Set the settings item as checkable
                mLeftDrawer.getMenu().setGroupCheckable(Global.MENU_ITEM_SETTINGS_ID, true, true);
                //Check if the tablet active view and packet is authorized
                if(!isTabletViewActive && mDefaultPacket.isIsAuthorized())
                    //show drawer menu
                    mDrawerLayout.openDrawer(Gravity.START);
            }
            //If the selected index is not -1 select menu item with the index
            if(selectedIndex >= 0)
                mLeftDrawer.getMenu().getItem(selectedIndex).setChecked(true);
        }catch(Exception ex){
            //Create error dialog to notify unhandled errors
            DialogHelper.prepareErrorDialog(mContext, "DP1020", getResources().getString(R.string.title_unknown_error), getResources().getString(R.string.alert_unknown_error));
        }
    }

    /**
     * Animate category list when category list is clicked
     */
    private void animateCategoryList(){
        //If the list is not displayed
        if(mListCategory.getVisibility() != View.VISIBLE) {
            //Set the drawable to category display listener . This drawable is up of down according to category is displayed or not?
            if(!Global.isStoreActive(mContext))
                mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgUp, null);
            else
                mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgUpStore, null);
            //Load the animation to list
            final Animation listAnimation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
            //Set visibility of the list to visible
            mListCategory.setVisibility(View.VISIBLE);
            //Start the animation of List
            mListCategory.startAnimation (listAnimation);
        }else {
            //Set the drawable to category display listener . This drawable is up of down according to category is displayed or not?
            if(!Global.isStoreActive(mContext))
                mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgDown, null);
            else
                mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mImgDownStore, null);
            //Load the animation to list
            final Animation listAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
            //Set the listener of animation object in order to set visibility gone
            listAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mListCategory.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            //Start the animation of List
            mListCategory.startAnimation (listAnimation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the exit transition. A progress dialog still showing is dismissed when leaving
        // the foreground; the callbacks check isShowing before dismissing again.
        overridePendingTransition(0, 0);
        if(mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }

    @Override
    public void onFragmentReady() {

    }

    @Override
    public void onProductClick(Enums.FragmentType type, String categoryId, Product product, Channel channel, Enums.ServiceProductType productType) {
        // Shown for every product click. The direct paths dismiss it before startActivity, and the
        // release paths leave it to the network or Octo callbacks.
        mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.process_start_dialog), true);
        //Prevent cancelling on outside touch
        mProgress.setCanceledOnTouchOutside(false);
        Intent intent;
        if(type==Enums.FragmentType.Tv){
            // The type and channel are kept in fields because this activity is passed as the
            // callback, and OctoReleaseRetrieved reads them when the release arrives. The progress
            // dialog stays up until that callback or OctoError dismisses it.
            mStreamType = type;
            mRequestedChannel = channel;
            OctoHelper octoHelper = new OctoHelper();
            octoHelper.getOctoRelease(this, mRequestedChannel.getID(), mRequestedChannel.getCodecType(), "" , this);
        }else{
            if(type==Enums.FragmentType.Guide){
                if(channel == null){
                    openRequestedProgram();
                    // Returns before the shared intent code below, because no intent is built on
                    // this path. Playback continues through the release callback.
                    return;
                }
                else {
                    intent = new Intent(getApplicationContext(), CategoryActivity.class);
                    intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, channel.getID());
                    intent.putExtra(Global.INTENT_EXTRA_CHANNEL, channel);
                    intent.putExtra(Global.INTENT_EXTRA_CATEGORY_TYPE, type);
                }
            }
            else{
                if(type == Enums.FragmentType.Sport){
                    mStreamType = type;
                    mRequestedMatch = product;
                    OctoHelper octoHelper = new OctoHelper();
                    // Sport requests the release by product ID with codec 0 and "0" as arguments.
                    // Unlike the Tv path, no channel is stored.
                    octoHelper.getOctoRelease(this, product.getID(), 0, "0" , this);
                    return;
                }else {

                    // Checks the activity's own mType rather than the type parameter. Every
                    // product in a Continue category goes straight to playback instead of a detail
                    // screen.
                    if (mType == Enums.FragmentType.Continue) {
                        sendGoogleAnalytics(Enums.ServiceProductType.get(Integer.valueOf(product.getProductType())), product.getTitleRegional() + "/" + product.getTitleOriginal());
                        getProductReleaseToContinue(product);
                        return;
                    } else {
                        if (productType == Enums.ServiceProductType.SINGLE) {
                            //Send content name to google analytics
                            sendGoogleAnalytics(productType, product.getTitleRegional() + "/" + product.getTitleOriginal());
                            intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
                            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
                        } else {
                            sendGoogleAnalytics(productType, product.getTitleRegional() + "/" + product.getTitleOriginal());
                            intent = new Intent(getApplicationContext(), SeriesDetailActivity.class);
                            intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
                        }
                    }
                }
            }
            //Stop progress dialog
            if(mProgress != null && mProgress.isShowing())
                mProgress.dismiss();

            intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, categoryId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Start activity
            startActivity(intent);
        }
    }

    public void sendGoogleAnalytics(Enums.ServiceProductType type, String label){
        try {
            // Screen name is "/" + packet name + "/" + header text without spaces. For example,
            // packet "Play" and header "Movies / Drama" give "/Play/Movies/Drama". Product views
            // append "/Product/Single/" or "/Product/Series/" plus the label.
            if (type == null)
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mTvCategory.getText().toString().replace(" ", ""));
            else if (type == Enums.ServiceProductType.SINGLE)
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mTvCategory.getText().toString().replace(" ", "") + "/Product/Single/" + label);
            else
                mGaTracker.setScreenName("/" + Global.getDefaultPacket(mContext).getName() + "/" + mTvCategory.getText().toString().replace(" ", "") + "/Product/Series/" + label);
            // [Send Pageview request to GA]
            mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception ex){

        }
    }

    public void openRequestedProgram(){
        // Valid only while the pager pages are GuideFragments, which holds when the activity was
        // opened with a channel. The seek offset is read from the page on screen before the
        // release request, and OctoReleaseRetrieved later passes it to the player.
        mSeekOffset = ((GuideFragment)mFragmentAdapter.getItem(mPager.getCurrentItem())).getStreamStart();
        mStreamType = Enums.FragmentType.Guide;
        mRequestedChannel = mSelectedChannel;
        OctoHelper octoHelper = new OctoHelper();
        octoHelper.getOctoRelease(this, mSelectedChannel.getID(), mSelectedChannel.getCodecType(), "" , this);
    }

    /**
     * Builds the live player intent from fields set before the request. mStreamType is set on
     * every request path. mSeekOffset is set only by openRequestedProgram, mRequestedChannel by the
     * Tv path and openRequestedProgram, and mRequestedMatch only by the Sport path. On other paths those fields hold
     * whatever an earlier request left, or their defaults of 0 and null.
     */
    @Override
    public void OctoReleaseRetrieved(JSONObject obj) {
        if(mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        ReleaseData releaseData;
        try {
            Gson gson = new Gson();
            releaseData = gson.fromJson(obj.toString(), ReleaseData.class);

        } catch (Exception e) {
            // A release that fails to parse opens no player and shows no message. The progress
            // dialog is already dismissed above.
            return;
        }
        Intent intent = new Intent(mContext, PlayerLiveTvActivity.class);
        intent.putExtra(Global.INTENT_EXTRA_SEEKOFFSET, mSeekOffset);
        intent.putExtra(Global.INTENT_EXTRA_STREAM_TYPE, mStreamType.getCode());
        intent.putExtra(Global.INTENT_EXTRA_CHANNEL, mRequestedChannel);
        intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mRequestedMatch);
        intent.putExtra(Global.INTENT_EXTRA_RELEASE_DATA, releaseData);
        startActivity(intent);
    }

    @Override
    public void OctoError(ServiceError error) {
        if(mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
        DialogHelper.prepareDialog(this, error);
    }

    /**
     * Get product release to continue
     * @param product Selected product object
     */
    public void getProductReleaseToContinue(Product product) {
        mProduct = product;
        getVodTicket();
    }

    /**
     * These fields carry state from a request to its asynchronous callback.
     */
    Product mProduct;
    long mSeekOffset;
    Enums.FragmentType mStreamType;
    Channel mRequestedChannel;
    Product mRequestedMatch;

    private void getVodTicket(){
        try {
            String releaseId = "";
            int releaseIndex = 0;
            // Every early return dismisses the progress dialog shown by onProductClick.
            if (mProduct.getButtons() == null || mProduct.getButtons().size() == 0) {
                if(mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
                return;
            }
            // The first button that is not a trailer supplies the release ID. For example, with
            // buttons [Trailer, Play], index 1 is used. If every button is a trailer, releaseId
            // stays empty and the check below returns.
            for(int i = 0; i < mProduct.getButtons().size(); i++){
                if(mProduct.getButtons().get(i).getButtonType() != Enums.ButtonType.Trailer.getCode()) {
                    releaseId = mProduct.getButtons().get(i).getID();
                    releaseIndex = i;
                    break;
                }
            }

            // No request is made without a release ID.
            if (MenuHelper.IsNullOrWhiteSpace(releaseId)) {
                if(mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
                return;
            }

            //Get the release url for product
            Map<String,String> postParam= new HashMap<String, String>();
            postParam.put("entityId", mProduct.getID());
            postParam.put("releaseId", releaseId);
            postParam.put("codecType", String.valueOf(mProduct.getButtons().get(releaseIndex).getCodecType()));

            NetworkHelper networkHelper = new NetworkHelper();
            networkHelper.requestJsonPost(Global.URL_GET_RELEASE, new JSONObject(postParam), networkRequestListener);
        }catch(Exception ex){
            // Any failure while building the request dismisses the progress dialog.
            if(mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

    private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            bindVodUrl(result);
        }

        @Override
        public void onServerError(ServiceError error) {
            if(mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            //Show dialog with error
            DialogHelper.prepareDialog(mContext, error);
        }
    };

    /**
     * Parse the release data and start the player with it.
     */
    private void bindVodUrl(String response) {
        // The dialog is dismissed before parsing, so a parse failure below does not leave it
        // showing.
        if(mProgress!= null && mProgress.isShowing()){
            mProgress.dismiss();
        }
        try {
            Gson gson = new Gson();
            ReleaseData releaseData = gson.fromJson(response, ReleaseData.class);

            long mWatchedDuration = 0;
            FollowMeMarker marker = mProduct.getFollowMeMarker();
            // Only a positive marker becomes the watched duration. A missing or zero marker passes
            // 0.
            if(marker != null && marker.getMarkedTimeInSeconds() > 0)
                mWatchedDuration = marker.getMarkedTimeInSeconds();

            // Widevine DASH content is not started below API level 19. The user gets an info
            // dialog instead of the player.
            if(releaseData.getCodecType() == Enums.CodecType.DashWideVineDrm.getCode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.info_drm_version))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                intent.putExtra("com.ixrezo.dxmediaName", mProduct.getTitleOriginal());
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProduct.getID());
                intent.putExtra("isSeries", false );
                intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, mWatchedDuration);
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
                intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
                intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
                intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
                // SINGLE_TOP reuses a PlayerExoActivity already at the top instead of starting
                // another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        } catch(Exception  ex){
            return;
        }
    }

    /**
     * Get product detail for watch movie
     * @param product
     */
    private void getProductDetail(Product product) {

        // mProduct is replaced again by the parsed response before getVodTicket runs.
        mProduct = product;

        Map<String,String> postParam= new HashMap<String, String>();
        postParam.put("productId", mProduct.getID());

        NetworkHelper networkHelper = new NetworkHelper();
        networkHelper.requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), networkRequestListenerForProductDetail);
    }

    private final NetworkRequestListener networkRequestListenerForProductDetail = new NetworkRequestListener() {
        @Override
        public void onCompleted(String result) {
            Gson gson = new Gson();
            try{
                JSONObject res = new JSONObject(result);
                // Only the first entry of "Products" is used. An empty array throws, the exception
                // is swallowed, and no ticket request follows.
                JSONObject productObject = res.getJSONArray("Products").getJSONObject(0);
                mProduct = gson.fromJson(productObject.toString(), Product.class);
                getVodTicket();
            } catch (Exception ex){
                return;
            }
        }

        @Override
        public void onServerError(ServiceError error) {
            if(mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            //Show dialog with error
            DialogHelper.prepareDialog(mContext, error);
        }
    };
}
