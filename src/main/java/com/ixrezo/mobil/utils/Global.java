/*
 * Holds the app's process-wide settings and session state as static members: endpoint URLs built
 * from a switchable middleware prefix, intent-extra and broadcast keys, DRM and streaming
 * parameters, and cached model objects. Each persisted model (user data, init data, default
 * packet, app tree) is kept in a static field and also stored as a Gson JSON string through
 * SPreferencesHelper. Getters return the field when it is set and otherwise deserialize it from
 * preferences, while setters write preferences first and then replace the field. Init data also
 * carries an expiry time and copies its support links into a separate preferences group, which the
 * link getters read lazily. Channel lists, episodes and the active DX content item live only in
 * memory.
 */
package com.ixrezo.mobil.utils;

import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_APP_TREE;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_CHANGE_PASSWORD_LINK;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_DEFAULT_INTRO_PAGE_LINK;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_FORGOT_PASSWORD_LINK;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_INIT_DATA;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_PACKET_DATA;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_PERSONALIZATION_URL;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_UPDATE_URL;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.PREFS_KEY_USER_DATA;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.SHARED_PREFS_APP_STATE;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.SHARED_PREFS_APP_SUPPORT;
import static com.ixrezo.mobil.helpers.SPreferencesHelper.SHARED_PREFS_USER_SETTINGS;

import android.content.Context;
import android.os.Environment;

import com.ixrezo.mobil.dxapis.DxContentItem;
import com.ixrezo.mobil.helpers.SPreferencesHelper;
import com.ixrezo.mobil.models.AppTree;
import com.ixrezo.mobil.models.Category;
import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.InitData;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.models.UserData;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public final class Global {

	public static final boolean DEBUG = false;
	public static boolean mDebugMode = false;

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String PREF_LICENSE = "LICENSE";

	public static int MENU_ITEM_SETTINGS_ID = 99;
	public static String MENU_ITEM_SETTINGS_TITLE = "Ayarlar";

	//Playercontrol panel timeout in miliseconds
	public static final int PLAYER_CONTROLPANEL_TIMEOUT = 16000;
	
	//Session time out 2 hours in miliseconds
	public static final long INIT_EXPIRE_INTERVAL = 2 * 60 * 60 * 1000;


	/**
	 * Declared before the URL_* fields so it is already assigned when their initializers call
	 * getUrlPrefix during class loading; prefMW is still null at that point, so every endpoint
	 * starts out built from this value.
	 */
	public static String URL_PREFIX = "https://service.play-media.example/middlewareV2/api";


    /**
     * Computed once at class load; assigning prefMW through setUrlPrefix alone does not change
     * these fields, only setPrefix rebuilds them.
     */
    public static String URL_LOGIN = getUrlPrefix() + "/login";
	public static String URL_LOGOUT = getUrlPrefix() + "/logout";
	public static String URL_INIT = getUrlPrefix() + "/init";
	public static String URL_CATEGORIES = getUrlPrefix() + "/Categories";
	public static String URL_CATEGORY = getUrlPrefix() + "/CategoryById";
	public static String URL_PRODUCTS = getUrlPrefix() + "/Products";
	public static String URL_CHANNELS = getUrlPrefix() + "/Channels";
	public static String URL_PRODUCT_BY_ID = getUrlPrefix() + "/ProductById";
	public static String URL_RECOMMENDED_PRODUCTS_BY_PRODUCT_ID = getUrlPrefix() + "/RecommendedProducts";
	public static String URL_SUB_PRODUCTS = getUrlPrefix() + "/SubProducts";
	public static String URL_TV_GUIDE = getUrlPrefix() + "/TvGuide";
	public static String URL_PRODUCT_SEARCH = getUrlPrefix() + "/ProductSearch";
	public static String URL_FOLLOW_ME = getUrlPrefix() + "/FollowMe/Create";
	public static String URL_NOTIFICATION_REGISTER = getUrlPrefix() + "/Notification/Register";
	public static String URL_NOTIFICATION_UNREGISTER = getUrlPrefix() + "/Notification/Unregister";
	/**
	 * Absolute and not built from the prefix, so setPrefix reassigns it to the same text; the
	 * three %s slots are filled in order for the token, productId and licenseId query parameters.
	 */
	public static String URL_PURCHASE = "https://www.play-media.example/mobil/satin-al?token=%s&productId=%s&licenseId=%s";
	public static String URL_SWTCH_MW = getUrlPrefix() + "/cache/GetServerLink";
	public static String URL_GET_RELEASE = getUrlPrefix() + "/GetRelease";
	public static String URL_TICKET_OCTO = getUrlPrefix() + "/CreateOctoTicket";
	public static String URL_CHECK_MULTILOGIN = getUrlPrefix() + "/CheckMultiLogin";

	public static final String DX_INTIATOR_URL = "http://drm-tr.castup.net/PlayReady/RightsManager.asmx";
	public static final String DX_RIGHTS_URL = "http://drm.play-media.example/playready/rightsmanager.asmx";
	public static final String DX_PERSONALIZATION_URL = "https://perso.purpledrm.com/PersoServer/Personalization";
	public static final String DX_SESSION_ID = "";
	
	public static final String DX_STREAM_URL_PARAM = "com.ixrezo.dxstreamUrl";
	public static final String DX_PRODUCTID_PARAM = "com.ixrezo.dxproductid";
	public static final String DX_RIGHTS_URL_PARAM = "com.ixrezo.dxrightsurl";
	public static final String DX_MEDIA_NAME_PARAM = "com.ixrezo.dxmediaName";
	
	
	public static final String DX_MEDIA_IS_SERIES = "isSeries";
	
	public static final String DX_CASTUP_TICKET_PARAM = "com.ixrezo.dxcastupticket";
	
	
	public static final String DX_RIGHTS_URL_ERCDN ="http://drm.play-media.example/playready/rightsmanager.asmx";
	/**
	 * Evaluated in the class's static initializer, so the first use of any Global member also
	 * queries Environment for the external storage path.
	 */
	public static final String DX_CONTENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.ixrezo.mobil/dx_api_contents";
	
	
	public static final int FOLLOWME_UPDATE_INTERVAL = 120 * 1000; // in milliseconds
	

	/**
	 * DRM Params
	 */
	public static final String DX_DRM_CALLBACK_URL = "http://drm-tr.castup.net/CUPlayReadyHelperWS/CUPlayReadyHelpersWS.asmx/OnLicenseAcquired?status={%1$s}&customdata={%2$s}&ticket={%3$s}";
	/**
	 * Held only in memory through getActiveContent and setActiveContent; it is not written to
	 * preferences and clearData does not reset it.
	 */
	private static DxContentItem ActiveContantItem;

	
	/**
	* Octoshape params
	*/
	
	public static final String OCTO_CHANNEL_ID = "com.ixrezo.channelId";
	public static final String OCTO_CHANNEL_NAME = "com.ixrezo.channelName";
	public static final String OCTO_MEDIA_NAME = "com.ixrezo.mediaName";
	public static final String OCTO_STREAM_URL = "com.ixrezo.streamUrl";
	public static final String OCTO_STREAM_PASSWORD = "com.ixrezo.streampassword";
	public static final String OCTO_LICENSE_TIMESPAN = "com.ixrezo.licenseTimeSpan";
	public static final String OCTO_LICENSE_URL = "http://www.octoshape.com/support/eula/1203140-tr/";
	
	public static String OCTO_PARAM_LQ = "1400k";
	public static String OCTO_PARAM_HQ = "1800k";
	public static String OCTO_PARAM_TAB_HQ = "1200k";
	
	
	public static final String QUALITY_AUTO = "0";
	public static final String QUALITY_HD = "1";
	public static final String QUALITY_SD = "2";

	/**
	 * STREAM PARAMS
	 */
	public static final String IS_TRAILER = "com.ixrezo.isTrailer";

	public static final int MY_SOCKET_TIMEOUT_MS = 30000;

	/**
	 * Intent IDs
	 */
	public static String INTENT_EXTRA_CATEGORY = "category";
	public static String INTENT_EXTRA_PRODUCT = "product";
	public static String INTENT_EXTRA_CATEGORY_ID = "categoryId";
	public static String INTENT_EXTRA_PRODUCT_ID = "productId";
	public static String INTENT_EXTRA_CATEGORY_TYPE = "categoryType";
	public static String INTENT_EXTRA_RELEASE_ID = "releaseId";
	public static String INTENT_EXTRA_RELEASE_DATA = "releaseData";
	public static String INTENT_EXTRA_CHANNEL_ID = "channelId";
	public static String INTENT_EXTRA_CHANNEL = "channel";
	public static String INTENT_EXTRA_FRAGMENT_INDEX = "fragmentIndex";
	public static String INTENT_EXTRA_SEARCH_KEYWORD = "keyword";
	public static String INTENT_EXTRA_REDIRECTION_URL = "redirectionUrl";
	public static String INTENT_EXTRA_WATCHED_PERCENTAGE = "watchedPercentage";
	public static String INTENT_EXTRA_SEEKOFFSET = "seekoffset";
	public static String INTENT_EXTRA_SEARCH_CATEGORY_ID = "searchCategoryId";
	public static String INTENT_EXTRA_SEARCH_REQUESTED = "searchRequest";
	public static String INTENT_EXTRA_COMING_FROM_CATEGORY_SCREEN = "comingFromCategoryScreen";
	public static String INTENT_EXTRA_STREAM_TYPE = "streamType";
	public static String INTENT_EXTRA_RIGHTS_URL = "rightsUrl";
	public static String INTENT_EXTRA_SUB_CATEGORY_INDEX = "categoryIndex";
	public static String INTENT_EXTRA_COMING_FROM_LAUNCHER = "comingFromLauncher";
	public static String INTENT_EXTRA_LICENSE_ID = "licenseId";
	public static String INTENT_EXTRA_COMING_FROM_PURCHASE = "comingFromPurchase";
	public static String INTENT_EXTRA_IS_USER_LOGGED_ID = "isUserLoggedIn";
	public static String INTENT_EXTRA_REFRESH_SCREEN = "refreshScreen";
	public static String INTENT_EXTRA_PROXY_URL = "proxyUrl";
	public static String INTENT_EXTRA_TOKEN = "token";
	public static String INTENT_EXTRA_WATCHED_DURATION = "watchedDuration";
	public static String INTENT_EXTRA_MW = "mwLink";
	public static String INTENT_EXTRA_SWMW = "##swtchMW=";
	public static String INTENT_EXTRA_SHOW_FOLLOW_ME_DIALOG = "showFollowMe";
	public static String INTENT_EXTRA_TICKET_URL = "ticketUrl";
	public static String INTENT_EXTRA_OCTO_RELEASE_ITEM = "octoRelease";

	/**
	 * Overrides URL_PREFIX whenever getUrlPrefix sees it as non-blank; it has no initializer, so
	 * it stays null until setUrlPrefix or setPrefix assigns it.
	 */
	public static String prefMW;


	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static String mChangePasswordLink;
	public static String mForgotPasswordLink;
	public static String mDefaultIntroPageLink;
	public static String mUpdateUrl;
	public static String mPersonalizationUrl;

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * In-memory caches for the persisted models; null means not loaded yet or cleared, which sends
	 * the matching getter back to SharedPreferences.
	 */
	static Category mDefaultPackage;
	static AppTree mAppTree;
	static List<Channel> mChannelList;
	static List<Product> mEpisodes;
	static InitData mInitData;
	static UserData mUserData;

	/**
	 * A plain in-memory counter that is not persisted; being public, it can also be changed
	 * directly without these methods.
	 */
	public static int mTryCount = 0;
	public static int getTryCount() {
		return mTryCount;
	}

	public static void setTryCount(int mTryCount) {
		Global.mTryCount = mTryCount;
	}

	public static void incTryCount() {
		Global.mTryCount++;
	}

	public static void resetTryCount() {
		Global.mTryCount = 0;
	}

	/**
	 * Returns true when the default packet's package ID is 0. The app tree's default category is
	 * checked only when no default packet exists in cache or preferences, and with neither stored
	 * the result is false. Example: a packet with ID 5 gives false even if the app tree's default
	 * category has ID 0.
	 */
	public static boolean isStoreActive(Context c) {
		boolean result = false;
		if (Global.getDefaultPacket(c) != null) {
			result = Global.getDefaultPacket(c).getPackageID() == 0;
		} else if (Global.getAppTree(c) != null) {
			result = Global.getAppTree(c).getDefaultCategory().getPackageID() == 0;
		}
		return result;
	}
	
	/**
	 * Once a non-null user is cached it is returned without touching preferences; if nothing is
	 * stored, Gson yields null for the null string, so the next call reads preferences again.
	 */
	public static UserData getUserData(Context c) {
		if (mUserData != null) {
			return mUserData;
		}
		Gson gson = new Gson();
		String initString = SPreferencesHelper.getString(c, SHARED_PREFS_USER_SETTINGS, PREFS_KEY_USER_DATA);
		mUserData = gson.fromJson(initString, UserData.class);
		return mUserData;
	}
	
	/**
	 * Passing null stores Gson's JSON text for null, which getUserData later turns back into null;
	 * clearData relies on this to reset the user.
	 */
	public static void setUserData(Context c, UserData user) {
		
		Gson gson = new Gson();
		String initString = gson.toJson(user);
		SPreferencesHelper.storeString(c, SHARED_PREFS_USER_SETTINGS, PREFS_KEY_USER_DATA, initString);
		mUserData = user;
	}

	/**
	 * Returns init data only while its expire time is strictly later than now. Example: saved at
	 * time T with expiry T + 7,200,000 ms, a call at T + 7,199,999 returns the cached object,
	 * while a call at T + 7,200,000 falls through, rereads the same expired JSON and returns null.
	 */
	public static InitData getInitData(Context c) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (mInitData != null && mInitData.getExpireTime() > currentTime) {
			return mInitData;
		}
		Gson gson = new Gson();
		String initString = SPreferencesHelper.getString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_INIT_DATA);
		// A missing or blank preference means init data was never stored, so there is nothing to
		// deserialize.
		if (MenuHelper.IsNullOrWhiteSpace(initString)) {
			return null;
		} else {
			// The cache is overwritten even when the parsed data has already expired, so later
			// calls repeat this read until setInitData stores fresh data.
			mInitData = gson.fromJson(initString, InitData.class);
			if(mInitData != null && mInitData.getExpireTime() > currentTime){
				return mInitData;
			}else{
				return null;
			}
		}
	}

	public static void setInitData(Context c, InitData init) {
		if (init != null) {
			// The expiry is stamped here before serializing, so it is saved in the JSON and
			// survives restarts; the two-hour window counts from this call.
			init.setExpireTime(Calendar.getInstance().getTimeInMillis() + INIT_EXPIRE_INTERVAL);
		}
		Gson gson = new Gson();
		String initString = gson.toJson(init);
		SPreferencesHelper.storeString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_INIT_DATA, initString);
		// The support links are only written for non-null init. Clearing init leaves the stored
		// links in place. New links clear the cached link fields, so the getters read them again.
		if (init != null) {
			mChangePasswordLink = mForgotPasswordLink = mDefaultIntroPageLink = mUpdateUrl = mPersonalizationUrl = null;
			SPreferencesHelper.storeString(c, SHARED_PREFS_APP_SUPPORT, PREFS_KEY_CHANGE_PASSWORD_LINK,
					init.getChangePasswordLink());
			SPreferencesHelper.storeString(c, SHARED_PREFS_APP_SUPPORT, PREFS_KEY_FORGOT_PASSWORD_LINK,
					init.getForgotPasswordLink());
			SPreferencesHelper.storeString(c, SHARED_PREFS_APP_SUPPORT, PREFS_KEY_DEFAULT_INTRO_PAGE_LINK,
					init.getDefaultIntroPageURL());

			SPreferencesHelper.storeString(c, SHARED_PREFS_APP_SUPPORT, PREFS_KEY_UPDATE_URL,
					init.getUpdateUrl());
			SPreferencesHelper.storeString(c, SHARED_PREFS_APP_SUPPORT, PREFS_KEY_PERSONALIZATION_URL,
					init.getPersonalizationUrl());
		}

		// Assigned after the preferences writes, so the cache and the stored copy agree once this
		// returns.
		mInitData = init;
	}

	/**
	 * Returns the cached link only when non-blank; a null or blank cache triggers a preferences
	 * read on every call, so an empty stored value is reread each time.
	 */
	public static String getChangePasswordLink(Context c) {
		if (!MenuHelper.IsNullOrWhiteSpace(mChangePasswordLink))
			return mChangePasswordLink;
		mChangePasswordLink = SPreferencesHelper.getString(c, SHARED_PREFS_APP_SUPPORT,
				PREFS_KEY_CHANGE_PASSWORD_LINK);
		return mChangePasswordLink;
	}

	/**
	 * Same cache-then-preferences lookup as getChangePasswordLink, using the forgot-password key.
	 */
	public static String getForgotPasswordLink(Context c) {
		if (!MenuHelper.IsNullOrWhiteSpace(mForgotPasswordLink))
			return mForgotPasswordLink;
		mForgotPasswordLink = SPreferencesHelper.getString(c, SHARED_PREFS_APP_SUPPORT,
				PREFS_KEY_FORGOT_PASSWORD_LINK);
		return mForgotPasswordLink;
	}

	public static String getDefaultIntroPageLink(Context c) {
		if (!MenuHelper.IsNullOrWhiteSpace(mDefaultIntroPageLink))
			return mDefaultIntroPageLink;
		mDefaultIntroPageLink = SPreferencesHelper.getString(c, SHARED_PREFS_APP_SUPPORT,
				PREFS_KEY_DEFAULT_INTRO_PAGE_LINK);
		return mDefaultIntroPageLink;
	}

	public static String getUpdateUrl(Context c) {
		if (!MenuHelper.IsNullOrWhiteSpace(mUpdateUrl))
			return mUpdateUrl;
		mUpdateUrl = SPreferencesHelper.getString(c, SHARED_PREFS_APP_SUPPORT,
				PREFS_KEY_UPDATE_URL);
		return mUpdateUrl;
	}
	/**
	 * Same lookup pattern for the personalization URL; setInitData clears the cached field, so the
	 * next call picks up the newly stored value.
	 */
	public static String getPersonalizationUrl(Context c) {
		if (!MenuHelper.IsNullOrWhiteSpace(mPersonalizationUrl))
			return mPersonalizationUrl;
		mPersonalizationUrl = SPreferencesHelper.getString(c, SHARED_PREFS_APP_SUPPORT,
				PREFS_KEY_PERSONALIZATION_URL);
		return mPersonalizationUrl;
	}

	/**
	 * Same lazy load as getUserData, from the app-state group; isStoreActive depends on this
	 * returning null when nothing is stored.
	 */
	public static Category getDefaultPacket(Context c) {
		if (mDefaultPackage != null) {
			return mDefaultPackage;
		}
		Gson gson = new Gson();
		String packetString = SPreferencesHelper.getString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_PACKET_DATA);
		mDefaultPackage = gson.fromJson(packetString, Category.class);
		return mDefaultPackage;
	}

	public static void setDefaultPacket(Context c, Category cat) {
		Gson gson = new Gson();
		String packetString = gson.toJson(cat);
		SPreferencesHelper.storeString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_PACKET_DATA, packetString);
		mDefaultPackage = cat;
	}

	/**
	 * Lazy load of the app tree from the app-state group; a stored JSON null leaves the cache
	 * null, so each call rereads preferences.
	 */
	public static AppTree getAppTree(Context c) {
		if (mAppTree != null) {
			return mAppTree;
		}
		Gson gson = new Gson();
		String packetString = SPreferencesHelper.getString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_APP_TREE);
		mAppTree = gson.fromJson(packetString, AppTree.class);
		return mAppTree;
	}

	public static void setAppTree(Context c, AppTree apt) {
		Gson gson = new Gson();
		String packetString = gson.toJson(apt);
		SPreferencesHelper.storeString(c, SHARED_PREFS_APP_STATE, PREFS_KEY_APP_TREE, packetString);
		mAppTree = apt;
	}

	/**
	 * Resets all four persisted models; each setter called with null writes the JSON null text and
	 * empties its cache. Channel list, episodes and active content are left as they are.
	 */
	public static void clearData(Context c) {
		setUserData(c, null);
		setAppTree(c, null);
		setDefaultPacket(c, null);
		setInitData(c, null);
	}

	/**
	 * Keeps init data and its expiry, so getInitData can still return it after the user, tree and
	 * packet state is cleared.
	 */
	public static void clearDataExceptInit(Context c) {
		setUserData(c, null);
		setAppTree(c, null);
		setDefaultPacket(c, null);
	}

	public static List<Channel> getChannelList() {
		return mChannelList;
	}

	public static void setChannelList(List<Channel> ch) {
		mChannelList = ch;
	}

	public static List<Product> getEpisodes() {
		return mEpisodes;
	}

	public static void setEpisodes(List<Product> e) {
		mEpisodes = e;
	}

	/**
	 * A blank prefMW falls back to URL_PREFIX; the result only affects URLs built after this call.
	 */
	public static String getUrlPrefix() {
		if (!MenuHelper.IsNullOrWhiteSpace(prefMW)) {
			return prefMW;
		} else {
			return URL_PREFIX;
		}
	}

	/**
	 * Changes the prefix only; the URL_* fields keep their old values until setPrefix runs.
	 */
	public static void setUrlPrefix(String pref){
		prefMW = pref;
	}

	/**
	 * Sets prefMW first and then rebuilds every prefix-based URL, since each line reads
	 * getUrlPrefix. Example: setPrefix("X") makes URL_LOGIN "X/login", while null or a blank value
	 * rebuilds them from URL_PREFIX.
	 */
	public static void setPrefix(String p) {

		prefMW = p;

		URL_LOGIN = getUrlPrefix() + "/login";
		URL_LOGOUT = getUrlPrefix() + "/logout";
		URL_INIT = getUrlPrefix() + "/init";
		URL_CATEGORIES = getUrlPrefix() + "/Categories";
		URL_CATEGORY = getUrlPrefix() + "/CategoryById";
		URL_PRODUCTS = getUrlPrefix() + "/Products";
		URL_CHANNELS = getUrlPrefix() + "/Channels";
		URL_PRODUCT_BY_ID = getUrlPrefix() + "/ProductById";
		URL_RECOMMENDED_PRODUCTS_BY_PRODUCT_ID = getUrlPrefix() + "/RecommendedProducts";
		URL_SUB_PRODUCTS = getUrlPrefix() + "/SubProducts";
		URL_TV_GUIDE = getUrlPrefix() + "/TvGuide";
		URL_PRODUCT_SEARCH = getUrlPrefix() + "/ProductSearch";
		URL_FOLLOW_ME = getUrlPrefix() + "/FollowMe/Create";
		URL_NOTIFICATION_REGISTER = getUrlPrefix() + "/Notification/Register";
		URL_NOTIFICATION_UNREGISTER = getUrlPrefix() + "/Notification/Unregister";
		URL_PURCHASE = "https://www.play-media.example/mobil/satin-al?token=%s&productId=%s&licenseId=%s";
		URL_SWTCH_MW = getUrlPrefix() + "/cache/GetServerLink";
		URL_GET_RELEASE = getUrlPrefix() + "/GetRelease";
		URL_TICKET_OCTO = getUrlPrefix() + "/CreateOctoTicket";
		URL_CHECK_MULTILOGIN = getUrlPrefix() + "/CheckMultiLogin";

	}
	
	public static final String LOCAL_BROADCAST_MESSAGE = "DT-BROADCAST-MESSAGE";
	
	public static final String LOCAL_BROADCAST_RECEIVER = "DT-BROADCAST-EVENTS";
	
	public static final String EXTRA_MESSAGE = "message";
	
	
	/**
	 * Broadcast Message Types
	 */
	public static final String BROADCAST_MULTILOGIN = "MULTILOGIN";
	public static final String BROADCAST_LICENSE_TIMEOUT = "LICENSE-TIMEOUT";
	public static final String BROADCAST_CONNECTION_ERROR = "CONNECTION-ERROR";
	public static final String BROADCAST_LOCATION_ERROR = "LOCATION-ERROR";
	
	public static final String DTPLAY_LICENSE_URL = "http://www.play-media.example/viewdocument/?File=PrivacyPolicy";
	
	
	public static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	public static DxContentItem getActiveContent(){
		return ActiveContantItem;
	}
	
	public static void setActiveContent(DxContentItem activecontent) {
		ActiveContantItem = activecontent;
	}
	
}
