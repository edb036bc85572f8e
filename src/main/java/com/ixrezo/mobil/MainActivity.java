/*
 * Builds the app's home screen: it gets the category tree (the AppTree) from the network or from
 * Global, picks the packet to show, fills the navigation drawer and stacks one fragment per
 * featured section into the main container. On first launch the flow is onCreate, then
 * getCategories, then onCompleted, then renderScreen. When the screen relaunches itself with the
 * coming-from-category extra, it instead rebuilds from the tree and packet already stored in
 * Global. Product clicks from the fragments open category or detail activities, or start release
 * requests whose callbacks launch a player. mAppTree, mDefaultPacket, mActiveMenu and mProgress
 * are shared by all these paths.
 */
package com.ixrezo.mobil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.mobil.gcm.GcmRegistration;
import com.ixrezo.mobil.helpers.DeviceHelper;
import com.ixrezo.mobil.helpers.DialogHelper;
import com.ixrezo.mobil.helpers.InitHelper;
import com.ixrezo.mobil.helpers.NetworkHelper;
import com.ixrezo.mobil.helpers.NetworkRequestListener;
import com.ixrezo.mobil.helpers.OctoHelper;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.interfaces.CategoryManagerInterface;
import com.ixrezo.mobil.interfaces.OctoCallbackInterface;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.CategoryManager;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.FollowMeMarker;
import com.ixrezo.mobil.models.InitData;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.ReleaseData;
import com.ixrezo.mobil.models.ScreenButton;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.DigiPlayApp;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Enums.ButtonType;
import com.ixrezo.mobil.utils.Enums.CodecType;
import com.ixrezo.mobil.utils.Enums.FragmentType;
import com.ixrezo.mobil.utils.Enums.MenuType;
import com.ixrezo.mobil.utils.Enums.ServiceCategoryType;
import com.ixrezo.mobil.utils.Enums.ServiceProductType;
import com.ixrezo.mobil.utils.Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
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
 * Acts as the callback target for three sources: the category fragments (onProductClick,
 * onFragmentReady), the category-tree request (onCompleted, onServerError) and release lookups
 * (OctoReleaseRetrieved, OctoError). The init, VOD and product-detail requests use their own
 * listener fields instead, so their replies never reach this class's onCompleted.
 */
public class MainActivity extends AppCompatActivity
		implements CategoryManagerInterface,NetworkRequestListener,OctoCallbackInterface {

	static final String TAG = "ACTIVITY_MAIN";
	Context mContext;
	FragmentManager mFragmentManager;
	public ScrollView mMainScroll;
	NavigationView mLeftDrawer;
	Toolbar toolbar;
	ProgressDialog mProgress;
	ListView mListMenu;

	// DrawerLayout
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;

	//Views
	View mDrawerHeader;
	RelativeLayout mHeaderLogo;
	RelativeLayout mHeaderType;

	TextView mMenuType;
	ImageView mDrawerClose;
	TextView mDrawerChangeText;
	LinearLayout mFrame;

	/**
	 * These three lists are copied from mDefaultPacket whenever it changes, so they always
	 * describe the packet currently on screen.
	 */
	List<Category> mFeaturedCategories;
	List<Category> mMenuCategories;
	List<Category> mTabCategories;
	/**
	 * Fragments in the order they are added to the container; a fragment's position in this list
	 * becomes its fragment tag, so "0" is always the topmost one.
	 */
	List<CategoryManager> mFeaturedViews;

	/**
	 * The packet (top-level category) being shown. It is also written to Global before every
	 * self-relaunch, so the new instance can show the same packet without a network call.
	 */
	Category mDefaultPacket;

	//App Data
	AppTree mAppTree;
	/**
	 * Tells the drawer listener how to read a clicked item's id: under Category it is an index
	 * into mMenuCategories, under Main the item is looked up by title in the tree's categories. It
	 * must match the menu last built by prepareMenu.
	 */
	Enums.MenuType mActiveMenu = MenuType.Category;

	// Control
	boolean isTabletViewActive=false;
	/**
	 * True when this screen was started by one of its own relaunch intents; it makes onCreate
	 * reuse the tree in Global instead of requesting categories again.
	 */
	boolean mComingFromCategoryScreen=false;
	/**
	 * Cleared in onStart while any runtime permission is missing; onResume does no init or render
	 * work until onRequestPermissionsResult sets it back.
	 */
	private boolean isPermissionOK = true;
	/**
	 * Set when renderScreen throws, so the next onResume tries the render again.
	 */
	boolean mRenderError = false;
	boolean isDefaultCategoryAuthorized=false;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise its own permission
	 * request.
	 */
	final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 11;
	//GA
	private Tracker mGaTracker;

	// Rights Values
	Enums.FragmentType mStreamType;
	Product mProduct;
	Channel mRequestedChannel;
	Product mRequestedMatch;
	Button mBtnAdClose;
	LinearLayout mAdContainer;
	PublisherInterstitialAd mPublisherInterstitialAd;
	PublisherAdView mPublisherAdView;
	ImageView mTitleAppLogo;
	SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Turns off the entry animation, which keeps the frequent self-relaunches through
		// CLEAR_TOP intents from flashing.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate: ");
		mContext = this;
		mGaTracker = ((DigiPlayApp) mContext.getApplicationContext()).getTracker();

		// Both layouts must provide the same view ids, because every findViewById below is shared
		// by the two paths.
		if (!Global.isStoreActive(mContext)) setContentView(R.layout.activity_main);
		else setContentView(R.layout.store_activity_main);

		// With the tablet layout the drawer is always visible and mDrawerLayout is never assigned,
		// so each use of mDrawerLayout below is guarded by this flag or by a null check.
		isTabletViewActive = getResources().getBoolean(R.bool.IsTabletViewActive);
		// Keep the screen on while the content is loading
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*
		If the user is logged in but no init data is available, start over from IntroActivity*/
		if (SPreferencesHelper.getLoginState(getApplicationContext()) && Global.getInitData(mContext)==null){
			// A logged-in user without init data cannot load categories here, so the app restarts
			// from IntroActivity and this instance finishes.
			Intent intent=new Intent(mContext,IntroActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}
		else{
			// The extra is set only by this class's own relaunch intents (Home item, tablet logo,
			// packet change, refresh).
			mComingFromCategoryScreen = getIntent().getBooleanExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN, false);
			mFeaturedViews=new ArrayList<CategoryManager>();
			mFrame = (LinearLayout) findViewById(R.id.container_main);
			mMainScroll = (ScrollView) findViewById(R.id.svmain);

			/*
		        * Navigation drawer
		        * */
			mLeftDrawer = (NavigationView) findViewById(R.id.nav_main);
			// One listener serves both drawer modes; it branches on mActiveMenu.
			mLeftDrawer.setNavigationItemSelectedListener(mNavigationItemSelectedListener);

			//START:: Drawer Header View Initilaite
			mDrawerHeader = mLeftDrawer.getHeaderView(0);
			mHeaderLogo = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderLogo);
			mHeaderType = (RelativeLayout) mDrawerHeader.findViewById(R.id.rlHeaderType);
			mMenuType = (TextView) mDrawerHeader.findViewById(R.id.tvType);
			mDrawerChangeText = (TextView) mDrawerHeader.findViewById(R.id.tvChange);
			// The "change" link in the drawer header switches the drawer to the main menu, which
			// lists every packet so the user can pick another one.
			mDrawerChangeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActiveMenu = MenuType.Main;
					prepareMenu(MenuType.Main);
				}
			});

			// Only phones have a closable drawer, so the close button and DrawerLayout are wired
			// up here alone.
			if(!isTabletViewActive){
				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
				mDrawerClose=(ImageView)mDrawerHeader.findViewById(R.id.imgCloseDrawer);
				mDrawerClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDrawerLayout.isDrawerOpen(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
					}
				});

				//START:: Drawer Header View Initilaite
				mDrawerChangeText = (TextView) mDrawerHeader.findViewById(R.id.tvChange);
				mDrawerChangeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActiveMenu = MenuType.Main;
						prepareMenu(MenuType.Main);
					}
				});
				//END:: Drawer Header View Initilaite
			}
			else mHeaderLogo.setVisibility(View.GONE);
			toolbar = (Toolbar) findViewById(R.id.tbar);
			// The title starts empty; on phones initToolbar later sets it to the packet name once
			// a packet is known.
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			/*
		     * Ad Container*/
			mAdContainer=(LinearLayout)findViewById(R.id.adContainer);
			mBtnAdClose=(Button)findViewById(R.id.btnAdClose);
			// Closing hides the banner only for now; the banner's onAdLoaded in
			// requestInterstitial makes the container visible again on the next render.
			mBtnAdClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAdContainer.setVisibility(View.GONE);
					mBtnAdClose.setVisibility(View.GONE);
				}
			});
			/*
		        * Tablet config for title values
		        *
		        * */
			if (isTabletViewActive){
				// On tablets the toolbar logo works like the Home menu item: it stores the current
				// packet and relaunches this screen to rebuild it.
				mTitleAppLogo=(ImageView)toolbar.findViewById(R.id.imgAppLogo);
				mTitleAppLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Global.setDefaultPacket(mContext,mDefaultPacket);
						Intent intent=new Intent(getApplicationContext(),MainActivity.class);
						intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN,true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
			mFragmentManager=getSupportFragmentManager();
			// Without init data nothing is loaded here; onResume calls callInit instead, and its
			// reply leads to getCategories.
			if (Global.getInitData(mContext) == null)
				return;
			// A fresh start fetches the tree, unless this is a self-relaunch, which reuses the
			// tree and packet stored in Global.
			if (savedInstanceState==null){
				if (!mComingFromCategoryScreen) getCategories();
				else {
					mAppTree = Global.getAppTree(mContext);
					isDefaultCategoryAuthorized=mAppTree.getDefaultCategory().isIsAuthorized();
					preparePacketDataToRender(true);
				}
			}else{
				// On recreation the tree comes from the saved bundle and falls back to Global.
				// renderAgain is false because the FragmentManager restores the old fragments
				// itself.
				mAppTree = (AppTree) savedInstanceState.getSerializable("appTree");
				if (mAppTree == null) mAppTree = Global.getAppTree(mContext);
				isDefaultCategoryAuthorized=mAppTree.getDefaultCategory().isIsAuthorized();
				preparePacketDataToRender(false);
			}
		}

	}
	/*
	If there is a selected packet when user comes from CategoryActivity
	*/
	private void preparePacketDataToRender(boolean renderAgain){
		// Uses the packet stored in Global by whoever relaunched this screen. renderAgain is false
		// on restore because the FragmentManager re-adds the saved fragments itself. Without a
		// stored packet renderScreen picks one from the tree and builds the screen alone.
		mDefaultPacket = Global.getDefaultPacket(mContext);
		if (mDefaultPacket == null) {
			renderScreen();
			return;
		}

		mFeaturedCategories = mDefaultPacket.getFeaturedCategories();
		mMenuCategories = mDefaultPacket.getMenuCategories();
		mTabCategories = mDefaultPacket.getTabCategories();
		// Sets the toolbar title and drawer toggle before the menu is built, so both show the
		// stored packet.
		initToolbar();

		// An authorized packet gets its own category menu. Any other packet gets the main menu so
		// the user can switch to another packet.
		if (mDefaultPacket.isIsAuthorized()){
			prepareMenu(MenuType.Category);
			mActiveMenu = MenuType.Category;
		}
		else{
			prepareMenu(MenuType.Main);
			mActiveMenu = MenuType.Main;
		}

		if (renderAgain)
			renderScreen();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the tree so that onCreate can rebuild without a network call. If categories had
		// not arrived yet this stores null, and the restore path then falls back to Global.
		savedInstanceState.putSerializable("appTree",mAppTree);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs no network work while permissions are still pending; the next onResume after they
		// are granted continues from here.
		if (isPermissionOK) {
			 /*
			 * If the user re-open the application and if any data is set to Global then
			 * starts to run GCM Registration process*/
			if (Global.getInitData(mContext) == null) callInit(mContext);
			else {
				// Registers for push messages only when the user has enabled notifications and
				// Play Services are available on the device.
				if (SPreferencesHelper.isUserWantsNotification(mContext))
					if (MenuHelper.checkPlayServices(mContext))
						GcmRegistrationProcess();

				/*
				If the screen could not be rendered due to an error, this tries to render it again
				* */
				if (mRenderError) renderScreen();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runtime permissions apply only from Android M onward; on older versions isPermissionOK
		// stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsList = new ArrayList<String>();
			addPermission(permissionsList, Manifest.permission.INTERNET);
			addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE);
			addPermission(permissionsList, Manifest.permission.ACCESS_WIFI_STATE);
			addPermission(permissionsList, Manifest.permission.WAKE_LOCK);

			// The list holds only permissions not yet granted, so an empty list means no request
			// is made and nothing is blocked.
			if (permissionsList.size() > 0) {
				isPermissionOK = false;
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}

	/**
	 * Adds the permission to the list only when it is not already granted.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Every permission starts out as granted, so those that were not part of the
				// request (already granted) pass the check; the actual results then overwrite the
				// ones that were asked for. For example, if only WAKE_LOCK was requested and
				// denied, the map holds WAKE_LOCK as denied and the screen closes.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check that all permissions are granted
				if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
					isPermissionOK = true;
				} else {
					Toast.makeText(mContext, R.string.info_permission, Toast.LENGTH_SHORT).show();
					// Any denial shows a short message and closes the activity, since the screen
					// cannot run without these permissions.
					finish();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes a progress dialog still showing when the screen leaves the foreground, for
		// example after a player activity was started.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	private void GcmRegistrationProcess(){
        /*GCM REGISTRATION PROCESS*/
		GcmRegistration gcmRegistration = new GcmRegistration(mContext);
		String registrationId = gcmRegistration.getRegistrationId();
		// Registers only when no registration id is stored yet (null or whitespace), so the
		// registration runs once per stored id.
		if (MenuHelper.IsNullOrWhiteSpace(registrationId))
			gcmRegistration.registerInBackground();
	}

	public void callInit(Context c) {
		try {
			// The device info JSON is the init request body. A JSONException is swallowed, in
			// which case no request is sent and nothing is rendered.
			JSONObject params = new JSONObject(DeviceHelper.GetDeviceInfoAsJson(c));
			InitHelper initHelper = new InitHelper(mContext);
			// Replies go to networkRequestListener, not to this activity's own onCompleted, which
			// handles the category tree only.
			initHelper.requestInit(Global.URL_INIT, params, networkRequestListener, false);
		} catch (JSONException e) {}
	}

	private void setInitData(InitData initData) {
		if (initData.isHasError()) {
			// Only this error code combined with the forced flag leads to the update dialog. That
			// path neither stores the init data nor loads categories.
			if (initData.getError().getErrorCode().equals("MWERR0000") && initData.isIsForced()) {
				// The error code is rewritten before the dialog so the update dialog gets this
				// code instead of the server's.
				initData.getError().setErrorCode("DP10000");
				DialogHelper.prepareDialogForForceUpdate(mContext, initData.getError(), initData.getUpdateUrl());
			} else {
				// Any other error is shown but does not stop the app: the init data is still
				// stored and categories are still requested.
				DialogHelper.prepareDialog(mContext, initData.getError());
				Global.setInitData(mContext, initData);
				getCategories();
			}
		} else {
			Global.setInitData(mContext, initData);
			getCategories();
		}
	}

	/*
	* Refresh Data
	* */
	private void refreshContent(){
		// Storing the packet first lets the relaunched instance show the same packet through
		// preparePacketDataToRender instead of the user's default.
		Global.setDefaultPacket(mContext,mDefaultPacket);
		Intent intent=new Intent(getApplicationContext(),MainActivity.class);
		intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN,true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the first back press; after that the content fragment gets the back
		// press.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
		else {
			// Tag "0" is the first fragment renderScreen added: the web page for an unauthorized
			// packet, or the first category section otherwise.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("0");
			if (fragment instanceof WebPageFragment) {
				// While the web page has history, back reloads the packet's start URL instead of
				// leaving the screen; only when there is no history does the activity handle back.
				boolean goback = ((WebPageFragment) fragment).canGoBack();
				if (!goback) super.onBackPressed();
				else ((WebPageFragment) fragment).loadMainPage(mDefaultPacket.getUrlPath());
			}else super.onBackPressed();
		}
	}

	private void renderScreen(){
		try {
			// With a null tree (for example after a failed parse in onCompleted) nothing is drawn
			// and mRenderError stays as it was.
			if (mAppTree != null) {
				mRenderError = false;
				// The packet id the user chose earlier wins over the tree's default; the tree
				// default is used when no id is stored or the lookup finds nothing.
				String defaultPacketId = SPreferencesHelper.getUserDefaultCategory(getApplicationContext());
				if (!MenuHelper.IsNullOrWhiteSpace(defaultPacketId))
					mDefaultPacket = mAppTree.getUserDefaultCategory(defaultPacketId);

				if (mDefaultPacket == null)
					mDefaultPacket = mAppTree.getDefaultCategory();

				// Stores the tree and packet so that relaunches and other screens see the same
				// data.
				Global.setAppTree(mContext, mAppTree);
				Global.setDefaultPacket(mContext, mDefaultPacket);
				initToolbar();//SET TITLE
				// Rebuilds the section list from scratch, so a second render cannot add the same
				// sections twice.
				mFeaturedViews.clear();

				// Authorized packets get native sections; others get a single web page with the
				// packet's URL.
				if (mDefaultPacket.isIsAuthorized()){
					mFeaturedCategories = mDefaultPacket.getFeaturedCategories();
					mMenuCategories = mDefaultPacket.getMenuCategories();
					mTabCategories = mDefaultPacket.getTabCategories();

					prepareMenu(MenuType.Category);
					invalidateOptionsMenu();
					requestInterstitial();

					// The headline section is added first, and only when it has at least one item.
					if (mDefaultPacket.getHeadline()!=null && mDefaultPacket.getHeadline().getItems()!=null && mDefaultPacket.getHeadline().getItems().size()>0)
						mFeaturedViews.add(CategoryManager.newInstance(null,mDefaultPacket.getName(),mDefaultPacket.getID(),mDefaultPacket.getHeadline(), FragmentType.Header));

					// One section per featured category, in the packet's order, each using its own
					// fragment type.
					for (int i = 0; i < mFeaturedCategories.size(); i++) {
						FragmentType fragmentType=mFeaturedCategories.get(i).getCategoryType();
						mFeaturedViews.add(CategoryManager.newInstance(null,mFeaturedCategories.get(i).getName(),mFeaturedCategories.get(i).getID(),null,fragmentType));
					}
					// All tab categories share a single Sport-type section, placed after the
					// featured ones.
					if (mTabCategories!=null && mTabCategories.size()>0)
						mFeaturedViews.add(CategoryManager.newInstance(mTabCategories,mDefaultPacket.getName(),mDefaultPacket.getID(),null,FragmentType.Sport));

					// Old fragments are removed before the new ones are added. Commits run in
					// order, so the removals happen before the adds.
					List<Fragment> fragments = mFragmentManager.getFragments();
					if (fragments != null) {
						for (Fragment frag : fragments) {
							if (frag != null){
								mFragmentManager.beginTransaction().remove(frag).commit();
							}
						}
					}
					// The tag is the list index, which matches the "0" tag that onBackPressed
					// looks up.
					for (int i = 0; i < mFeaturedViews.size(); i++)
						mFragmentManager.beginTransaction().add(R.id.container_main, mFeaturedViews.get(i), String.valueOf(i)).commit();

				}else{
					// The unauthorized path also uses tag "0" and switches the drawer to the main
					// menu so the user can pick another packet.
					mFragmentManager.beginTransaction().add(R.id.container_main, WebPageFragment.newInstance(mDefaultPacket.getUrlPath()),"0").commit();
					mActiveMenu=MenuType.Main;
					prepareMenu(MenuType.Main);
				}
				// Drops the keep-screen-on flag set in onCreate once the content is in place.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// The analytics screen name is the packet name, with an extra prefix when the user
				// is logged in. For example, a packet named News would be sent as "/News" for a
				// logged-out user.
				String mScreenName = (SPreferencesHelper.getLoginState(mContext) ? "/Logout/" : "/") + mDefaultPacket.getName();
				mGaTracker.setScreenName(mScreenName);
				mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		} catch (Exception e) {
			// Any failure while building the screen is recorded so that onResume renders again.
			mRenderError=true;
		}
	}

	/*
	*
	* Toolbar title and drawer toggle
	*
	* */
	private void initToolbar(){
		// Tablets have no drawer toggle, so only phones get the packet title and the hamburger
		// button.
		if(!isTabletViewActive){
			toolbar.setTitle(mDefaultPacket.getName());
			mDrawerToggle = new ActionBarDrawerToggle(
					this,
					mDrawerLayout,
					toolbar,
					R.string.navigation_drawer_open,
					R.string.navigation_drawer_close){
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
			// syncState makes the toggle icon match the drawer's current open or closed state.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu: ");
		// The search action appears only for an authorized packet that has a search category.
		// invalidateOptionsMenu in renderScreen reruns this after the packet is known.
		if (mDefaultPacket != null && mDefaultPacket.getSearchCategoryID()!=null && mDefaultPacket.isIsAuthorized())
			 getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=true;
		// Search opens CategoryActivity in search mode on the packet's search category; every
		// other item goes to the default handling.
		if (item.getItemId() == R.id.action_search ){
			Intent intent=new Intent(getApplicationContext(),CategoryActivity.class);
			intent.putExtra(Global.INTENT_EXTRA_SEARCH_REQUESTED,true);
			intent.putExtra(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID,mDefaultPacket.getSearchCategoryID());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else handled=super.onOptionsItemSelected(item);

		return handled;
	}

	private void clearScreen() {
		// Each fragment is removed in its own transaction; executePendingTransactions then runs
		// them right away, so the container is empty when the method returns.
		List<Fragment> fragments = mFragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				if (frag != null) mFragmentManager.beginTransaction().remove(frag).commit();
			}

		}
		mFragmentManager.executePendingTransactions();
	}

	private void prepareMenu(MenuType type) {
		try {
			// The drawer is always rebuilt from empty, so switching modes leaves none of the
			// previous mode's items.
			mLeftDrawer.getMenu().clear();
			// Category mode styles the drawer according to store or regular mode and shows the
			// packet name in the header.
			if (type == MenuType.Category) {
				if (!Global.isStoreActive(mContext)){
					mLeftDrawer.setBackgroundColor(Color.WHITE);
					mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.GRAY));
					mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_category_item_background));
				} else {
					mLeftDrawer.setBackgroundResource(R.color.storeColorNavigationBackground);
					mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
					mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_category_item_background_store));
				}
				mHeaderType.setVisibility(View.VISIBLE);
				mMenuType.setText(mDefaultPacket.getName());

				// Item ids are the indexes in mMenuCategories, which the listener uses directly.
				// The settings item is added only when the list has entries.
				if(mMenuCategories != null && mMenuCategories.size() != 0){
					for (int i = 0; i < mMenuCategories.size(); i++) {
						mLeftDrawer.getMenu().add(Menu.NONE, i, Menu.NONE, mMenuCategories.get(i).getName());
					}
					mLeftDrawer.getMenu().add(Global.MENU_ITEM_SETTINGS_ID,Global.MENU_ITEM_SETTINGS_ID,Menu.NONE,Global.MENU_ITEM_SETTINGS_TITLE);
				}

			} else {
				/*
                * Hide the type header in the main menu*/
				mHeaderType.setVisibility(View.GONE);

				/*
				* Close the drawer before rebuilding the main menu*/
				if(!isTabletViewActive)
					mDrawerLayout.closeDrawer(Gravity.START);
				// Main mode lists every packet in the tree; each item is its own group whose id
				// equals its index.
				mLeftDrawer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				mLeftDrawer.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
				mLeftDrawer.setItemBackground(getResources().getDrawable(R.drawable.menu_main_item_background));
				for (int i = 0; i < mAppTree.getCategories().size(); i++) {
					mLeftDrawer.getMenu().add(i, i, Menu.NONE, mAppTree.getCategories().get(i).getName());
					// Each group is made single-choice checkable so the drawer can highlight the
					// tapped item.
					mLeftDrawer.getMenu().setGroupCheckable(i, true, true);
				}
				mLeftDrawer.getMenu().add(Global.MENU_ITEM_SETTINGS_ID,Global.MENU_ITEM_SETTINGS_ID,Menu.NONE,Global.MENU_ITEM_SETTINGS_TITLE);
				mLeftDrawer.getMenu().setGroupCheckable(Global.MENU_ITEM_SETTINGS_ID,true,true);
				// On phones the drawer opens by itself only for an authorized packet; for an
				// unauthorized one the web page stays visible.
				if(!isTabletViewActive && mDefaultPacket.isIsAuthorized())
					mDrawerLayout.openDrawer(Gravity.START);
			}
		} catch (Exception ex) {
			// Any exception while building the menu, such as a missing tree or packet, ends in the
			// generic error dialog instead of a crash.
			DialogHelper.prepareErrorDialog(mContext, "DP1004",
					getResources().getString(R.string.title_unknown_error),
					getResources().getString(R.string.alert_unknown_error));
		}
	}

	/**
	 * Interprets the tapped item according to mActiveMenu and closes the drawer on phones
	 * afterwards.
	 */
	final NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener()	{ @Override   public boolean onNavigationItemSelected(MenuItem menuItem) {
		String menuName = menuItem.getTitle().toString();
		int menuID=menuItem.getItemId();
		switch (mActiveMenu) {
			case Category:
				if (menuID != Global.MENU_ITEM_SETTINGS_ID){
					Category selectedCategory=mMenuCategories.get(menuID);
					// The dashboard item refreshes the home screen by storing the packet and
					// relaunching this screen.
					if (selectedCategory.getType()==ServiceCategoryType.Dashboard.getCode()){//Clicking Home menu item (Refresh Data)
						Global.setDefaultPacket(mContext,mDefaultPacket);
						Intent intent=new Intent(getApplicationContext(),MainActivity.class);
						intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN,true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Intent intent=new Intent(getApplicationContext(),CategoryActivity.class);
						// Search items open the search screen for that category; other categories
						// are passed whole to CategoryActivity.
						if (selectedCategory.getType()==ServiceCategoryType.Search.getCode()){
							intent.putExtra(Global.INTENT_EXTRA_SEARCH_REQUESTED,true);
							intent.putExtra(Global.INTENT_EXTRA_SEARCH_CATEGORY_ID,mMenuCategories.get(menuID).getID());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						else intent.putExtra(Global.INTENT_EXTRA_CATEGORY,mMenuCategories.get(menuID));
						startActivity(intent);
					}
				}
				else{
					Intent intent=new Intent(getApplicationContext(), SettingsActivity.class);
					startActivity(intent);
				}
				break;
			case Main:
				if (menuID != Global.MENU_ITEM_SETTINGS_ID){
					// Main menu items are matched by title, not id. A negative result means no
					// match, and then nothing happens apart from the drawer closing.
					int selectedMenuIndex=MenuHelper.getSelectedCategory(mAppTree.getCategories(), menuName);
					if (selectedMenuIndex>=0){
						mDefaultPacket=mAppTree.getCategories().get(selectedMenuIndex);
						Global.setDefaultPacket(mContext,mDefaultPacket);
						// Saving the id makes renderScreen choose this packet on later cold starts
						// as well.
						SPreferencesHelper.setUserDefaultCategory(getApplicationContext(),mDefaultPacket.getID());
						mActiveMenu=MenuType.Category;
						Global.setDefaultPacket(mContext,mDefaultPacket);
						Intent intent=new Intent(getApplicationContext(),MainActivity.class);
						intent.putExtra(Global.INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN,true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				else{
					Intent intent=new Intent(getApplicationContext(),SettingsActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}

		if(!isTabletViewActive)
			mDrawerLayout.closeDrawer(Gravity.START);

		return true; }
	};

	/*
	    * Get Categories
	    * */
	private void getCategories() {
		// Sends no body; the reply comes back to this activity's onCompleted or onServerError.
		new NetworkHelper().requestJsonPost(Global.URL_CATEGORIES,null, this);
	}

	//Get Categories Functions
	@Override
	public void onCompleted(String result) {
		Gson gson = new Gson();
		try {
			// A parse failure is swallowed and mAppTree keeps its previous value, so renderScreen
			// then redraws the old tree or, if it is null, draws nothing.
			mAppTree = gson.fromJson(result, AppTree.class);
			isDefaultCategoryAuthorized=mAppTree.getDefaultCategory().isIsAuthorized();
		} catch (Exception e) {}
		renderScreen();
	}

	@Override
	public void onServerError(ServiceError error) {
		// Errors with this one code get no dialog; every other server error is shown.
		if(!error.getErrorCode().equals("MWERR2001"))
			DialogHelper.prepareDialog(MainActivity.this, error);
	}

	//Init request callbacks
	private final NetworkRequestListener networkRequestListener = new NetworkRequestListener() {
		@Override
		public void onCompleted(String result) {
			// Parse errors in the init reply are swallowed, so nothing follows and the screen
			// stays empty.
			try {
				Gson gson = new Gson();
				InitData init = gson.fromJson(result, InitData.class);
				setInitData(init);
			} catch (Exception e) {}
		}
		@Override
		public void onServerError(ServiceError error) {
			// Same filter as the category request: this code shows no dialog.
			if(!error.getErrorCode().equals("MWERR2001"))
				DialogHelper.prepareDialog(mContext, error);
		}
	};

	/*
	     * ICall Back Functions
	     * */
	//ON CLICK PRODUCT
	@Override
	public void onProductClick(FragmentType type, String categoryId, Product product, Channel channel, ServiceProductType productType) {
		// The progress dialog shows at once. Synchronous branches dismiss it before launching; the
		// asynchronous ones leave it showing for their callbacks to dismiss.
		mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.process_start_dialog), true);
		mProgress.setCanceledOnTouchOutside(false);
		Intent intent = null;
		// With neither product nor channel, the click means "show all" for a featured category,
		// found in mFeaturedCategories by id.
		if (product == null && channel == null) {
			int index = MenuHelper.getSelectedCategoryById(mFeaturedCategories, categoryId);
			intent = new Intent(getApplicationContext(), CategoryActivity.class);
			intent.putExtra(Global.INTENT_EXTRA_CATEGORY, mFeaturedCategories.get(index));
			intent.putExtra(Global.INTENT_EXTRA_CATEGORY_TYPE, type);
		} else {
			// Live TV needs release data first; OctoReleaseRetrieved then starts the player using
			// mStreamType and mRequestedChannel.
			if (type == FragmentType.Tv){
				mStreamType=type;
				mRequestedChannel=channel;
				OctoHelper octoHelper = new OctoHelper();
				octoHelper.getOctoRelease(MainActivity.this,mRequestedChannel.getID(),mRequestedChannel.getCodecType(),"",this);
				return;
			}
			else if (type==FragmentType.Guide){
				// The guide does not play anything; it opens the channel's schedule in
				// CategoryActivity.
				mRequestedChannel=channel;
				intent=new Intent(getApplicationContext(),CategoryActivity.class);
				intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID,channel.getID());
				intent.putExtra(Global.INTENT_EXTRA_CHANNEL,mRequestedChannel);
				intent.putExtra(Global.INTENT_EXTRA_CATEGORY_TYPE, type);
			}else if (type==FragmentType.Sport) { //LIVE EVENT
				// A live event is looked up by its product id, with codec 0 and the string "0" as
				// fixed arguments.
				mStreamType = type;
				mRequestedMatch = product;
				OctoHelper octoHelper = new OctoHelper();
				octoHelper.getOctoRelease(this, product.getID(), 0, "0", this);
				return;
			}
			else if (type == FragmentType.Continue){//Continue to Watch
				// Continue-to-watch items go through getVodTicket and bindVodUrl, which then open
				// the player.
				getProductReleaseToContinue(product);
				return;
			}
			else{
				// Single products open the movie detail screen; all other product types open the
				// series detail screen.
				if (productType==ServiceProductType.SINGLE){
					intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
					intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
				}
				else{
					intent=new Intent(getApplicationContext(),SeriesDetailActivity.class);
					intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, product.getID());
				}
			}
		}
		if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
		// Every branch that reaches this point also passes the category id.
		intent.putExtra(Global.INTENT_EXTRA_CATEGORY_ID, categoryId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Added to CLEAR_TOP; without NEW_TASK it clears no task, so CLEAR_TOP is the one that acts.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onFragmentReady() {
		// Posting defers the scroll until after the pending layout, so the page shows from its top
		// once the new fragment is laid out.
		mMainScroll.post(new Runnable() {
			@Override
			public void run() {mMainScroll.scrollTo(0, 0);  }
		});
	}
	/*
	    * Read Octo Data Here
	    * And start player activity with this release data which includes URLs
	    * Octo Check Functions
	    * */
	@Override
	public void OctoReleaseRetrieved(JSONObject obj) {
		// The progress dialog from onProductClick ends here whether or not the reply can be
		// parsed.
		if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
		ReleaseData releaseData;
		try {
			Gson gson = new Gson();
			// An unparseable reply ends the flow silently and starts no player.
			releaseData = gson.fromJson(obj.toString(), ReleaseData.class);
		} catch (Exception e) { return; }
		Intent intent = new Intent(mContext, PlayerLiveTvActivity.class);

		// The stream type set by the Tv or Sport branch tells the player which of the channel and
		// the match applies.
		intent.putExtra(Global.INTENT_EXTRA_STREAM_TYPE, mStreamType.getCode());
		intent.putExtra(Global.INTENT_EXTRA_CHANNEL, mRequestedChannel);
		intent.putExtra(Global.INTENT_EXTRA_PRODUCT,mRequestedMatch);
		intent.putExtra(Global.INTENT_EXTRA_RELEASE_DATA, releaseData);
		startActivity(intent);
	}

	@Override
	public void OctoError(ServiceError error) {
		// Dismisses the progress dialog first so the error dialog is not hidden behind it.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		DialogHelper.prepareDialog(MainActivity.this, error);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	    * Called from onProductClick for continue-to-watch items*/
	public void getProductReleaseToContinue(Product product) {
		// Stores the product because the asynchronous reply in bindVodUrl reads it from this
		// field.
		mProduct = product;
		getVodTicket();
	}

	private void getVodTicket(){
		try {
			// A product with no buttons has nothing to play; the progress dialog is closed and no
			// request is sent.
			if(mProduct.getButtons() == null || mProduct.getButtons().size() == 0) {
				if(mProgress!=null && mProgress.isShowing())
					mProgress.dismiss();
				return;
			}
			String releaseId = "";
			int releaseIndex = 0;
			// Picks the first button that is not a trailer. For example, with buttons [Trailer,
			// Movie] this picks index 1 and uses that button's id and codec.
			for (int i = 0; i < mProduct.getButtons().size(); i++) {
				if(mProduct.getButtons().get(i).getButtonType()!=ButtonType.Trailer.getCode()){
					releaseId = mProduct.getButtons().get(i).getID();
					releaseIndex = i;
					break;
				}
			}
			// If every button is a trailer, releaseId is still empty and the flow stops here.
			if (MenuHelper.IsNullOrWhiteSpace(releaseId)) {
				if(mProgress!=null && mProgress.isShowing())
					mProgress.dismiss();
				return;
			}
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("entityId", mProduct.getID());
			postParam.put("releaseId", releaseId);
			postParam.put("codecType", String.valueOf(mProduct.getButtons().get(releaseIndex).getCodecType()));
			// The reply goes to networkRequestListenerForVod, which passes it on to bindVodUrl.
			new NetworkHelper().requestJsonPost(Global.URL_GET_RELEASE, new JSONObject(postParam), networkRequestListenerForVod);
		}catch (Exception e){
			// Any exception while building the request just closes the progress dialog.
			if(mProgress!=null && mProgress.isShowing())
				mProgress.dismiss();
		}
	}

	private final NetworkRequestListener networkRequestListenerForVod = new NetworkRequestListener() {
		@Override
		public void onCompleted(String result) {
			// Both success and parse handling are in bindVodUrl, which also closes the progress
			// dialog.
			bindVodUrl(result);
		}

		@Override
		public void onServerError(ServiceError error) { if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
			DialogHelper.prepareDialog(mContext, error);
		}
	};

	private void bindVodUrl(String response) {
		// The dialog is closed first so that every outcome below, including a swallowed exception,
		// leaves it closed.
		if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();

		try {
			Gson gson = new Gson();
			ReleaseData releaseData = gson.fromJson(response, ReleaseData.class);
			FollowMeMarker marker = mProduct.getFollowMeMarker();
			// The player resumes from the saved marker only when it holds a positive number of
			// seconds; otherwise playback starts at 0.
			long mWatchedDuration = 0;
			if (marker != null && marker.getMarkedTimeInSeconds() > 0)
				mWatchedDuration = marker.getMarkedTimeInSeconds();

            // This DRM codec needs at least KitKat; older devices get an information dialog
            // instead of the player.
            if (releaseData.getCodecType() == CodecType.DashWideVineDrm.getCode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getString(R.string.info_drm_version))
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                // The player gets the ticket URL, DRM rights, proxy and token from the release,
                // and the product and resume position from mProduct.
                Intent intent = new Intent(getApplicationContext(), PlayerExoActivity.class);
                intent.putExtra(Global.INTENT_EXTRA_TICKET_URL, releaseData.getUrl());
                intent.putExtra("com.ixrezo.dxcastupticket", releaseData.getDxCustomData());
                intent.putExtra("com.ixrezo.dxmediaName",mProduct.getTitleOriginal());
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT_ID, mProduct.getID());
                intent.putExtra("isSeries",false);
                intent.putExtra(Global.INTENT_EXTRA_RELEASE_ID, releaseData.getReleaseID());
                intent.putExtra(Global.INTENT_EXTRA_WATCHED_DURATION, mWatchedDuration);
                intent.putExtra(Global.INTENT_EXTRA_PRODUCT, mProduct);
                intent.putExtra(Global.INTENT_EXTRA_RIGHTS_URL, releaseData.getDrmRightsURL());
                intent.putExtra(Global.INTENT_EXTRA_PROXY_URL, releaseData.getProxyUrl());
                intent.putExtra(Global.INTENT_EXTRA_TOKEN, releaseData.getDrmToken());
                // SINGLE_TOP reuses a player already on top of the task instead of stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }catch (Exception e){}
	}

	private void getProductDetail(Product product) {
		// Loads the full product by id; the reply replaces mProduct and then runs the same
		// getVodTicket flow as continue-to-watch.
		mProduct = product;
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("productId", mProduct.getID());
		new NetworkHelper().requestJsonPost(Global.URL_PRODUCT_BY_ID, new JSONObject(postParam), networkRequestListenerForProductDetail);
	}

	private final NetworkRequestListener networkRequestListenerForProductDetail = new NetworkRequestListener() {

		@Override
		public void onCompleted(String result) {
			Gson gson = new Gson();
			try {
				// Only the first entry of "Products" is used. An empty array throws, and the
				// exception is swallowed.
				JSONObject res = new JSONObject(result).getJSONArray("Products").getJSONObject(0);
				mProduct = gson.fromJson(res.toString(), Product.class);
				getVodTicket();
			} catch (Exception e) {}
		}

		@Override
		public void onServerError(ServiceError error) {
			if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
			DialogHelper.prepareDialog(mContext, error);
		}
	};

	private void requestInterstitial(){
		try {
			// A new interstitial is created on every authorized render and is shown as soon as it
			// finishes loading.
			mPublisherInterstitialAd=new PublisherInterstitialAd(this);
			mPublisherInterstitialAd.setAdUnitId(getResources().getString(R.string.PRESTITIAL_ID));
			mPublisherInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mPublisherInterstitialAd.show();
				}

				@Override
				public void onAdClosed() {
				}
			});

			PublisherAdRequest adRequest= new PublisherAdRequest.Builder().build();
			mPublisherInterstitialAd.loadAd(adRequest);

			//Banner Ad

			mPublisherAdView=new PublisherAdView(mContext);
			mPublisherAdView.setAdSizes(AdSize.BANNER);
			// The banner unit is chosen by a case-insensitive substring of the packet name, with
			// the last unit used when neither substring matches.
			if(mDefaultPacket.getName().toLowerCase().contains("extra"))
				mPublisherAdView.setAdUnitId(getResources().getString(R.string.BANNER_SPORT_EXTRA));
			else if(mDefaultPacket.getName().toLowerCase().contains("s\u00fcper"))
				mPublisherAdView.setAdUnitId(getResources().getString(R.string.BANNER_SUPER_LIG));
			else mPublisherAdView.setAdUnitId(getResources().getString(R.string.BANNER_EGLENCE));

			PublisherAdRequest adRequestBanner = new PublisherAdRequest.Builder().build();
			// The banner is added while the container is still hidden; its onAdLoaded listener
			// shows the container and the close button only after an ad has loaded.
			mAdContainer.addView(mPublisherAdView);
			mPublisherAdView.loadAd(adRequestBanner);
			mPublisherAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mBtnAdClose.setVisibility(View.VISIBLE);
					mAdContainer.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception e) {}
	}
}
