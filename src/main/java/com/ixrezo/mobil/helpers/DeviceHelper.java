/*
 * Collects device and app properties into a DeviceInfo and serializes it to JSON with Gson.
 * GetDeviceInfoAsJson first stores its Context in the static mContext, then calls the getters in
 * turn. The connection type, client version, screen size and build number getters read that shared
 * field. Called on their own, they work only after the constructor or GetDeviceInfoAsJson has set
 * it. Most other getters read android.os.Build fields directly.
 */
package com.ixrezo.mobil.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ixrezo.mobil.models.DeviceInfo;
import com.google.gson.Gson;

import java.util.Locale;

public class DeviceHelper {

    /**
     * Static and shared by every caller. Each constructor call or GetDeviceInfoAsJson call
     * replaces it, and the latest one wins.
     */
    public static Context mContext;

    public DeviceHelper(Context c) {
        mContext = c;
    }

    public static String GetDeviceInfoAsJson(Context c) {

        // Must be set before the getters below, because several of them read mContext rather than
        // c.
        mContext = c;

        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.setClientVersion(getClientVersion());
        deviceInfo.setConnectionType(getConnectionType());
        deviceInfo.setCpuAbi(getCpuAbi());
        deviceInfo.setCpuAbi2(getCpuAbi2());
        deviceInfo.setDeviceBrand(getDeviceBrand());
        deviceInfo.setDeviceFirmwareVersion(getDeviceFirmwareVersion());
        deviceInfo.setDeviceHardware(getDeviceHardware());
        deviceInfo.setDeviceHardwareVersion(getDeviceHardwareVersion());
        deviceInfo.setDeviceId(getDeviceId(c));
        deviceInfo.setDeviceManufacturer(getDeviceManufacturer());
        deviceInfo.setDeviceModel(getDeviceModel());
        deviceInfo.setDeviceName(getDeviceName());
        deviceInfo.setDeviceOsVersion(getDeviceOsVersion());
        deviceInfo.setDeviceType(getDeviceType());
        deviceInfo.setIsRoot(getIsRoot());
        deviceInfo.setOsArch(getOsArch());
        deviceInfo.setScreenSize(getScreenSizeAsString());
        deviceInfo.setBuildNo(getBuildNo());

        Gson gson = new Gson();
        return gson.toJson(deviceInfo);
    }

    public static String getDeviceId(Context c) {

        // Reads Settings.Secure.ANDROID_ID from the given context, not from mContext.
        return Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return "AndroidPhone";
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.BASE_OS;
    }

    /**
     * The firmware-version field gets the numeric API level, e.g. "28". The hardware-version field
     * below gets the release name, e.g. "9".
     */
    public static String getDeviceFirmwareVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceHardwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getIsRoot() {
        // Converts RootCheck's boolean to the text "true" or "false".
        return String.valueOf(new RootCheck().isDeviceRooted());
    }

    public static String getScreenSizeAsString() {
        // Locale.US keeps a dot as the decimal separator, so 5.0 becomes "5.00" even on locales
        // such as Turkish that would write "5,00".
        return String.format(Locale.US, "%.2f", getScreenSize());
    }

    public static String getCpuAbi() {

        return Build.CPU_ABI;

    }

    public static String getCpuAbi2() {

        return Build.CPU_ABI2;

    }

    public static String getConnectionType() {

        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // The type name is, e.g., "WIFI" or "MOBILE". It is "" when there is no active network.
        return (info != null) ? info.getTypeName() : "";

    }

    public static String getOsArch() {

        // When the property is unset, this returns the four-letter text "null", not a null
        // reference.
        return System.getProperty("os.arch", "null");

    }

    public static String getClientVersion() {

        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return pInfo.versionName;

    }

    /**
     * Gives the screen diagonal in inches from pixel counts and pixel densities. For example, 1200
     * px at 400 xdpi and 1600 px at 400 ydpi give 3 and 4 inches, so sqrt(9 + 16) = 5.0. Any
     * Throwable leaves 0.
     */
    public static double getScreenSize() {
        double size = 0;
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
        } catch (Throwable t) {

        }
        return size;

    }

    /**
     * Uses its own Context instead of mContext. It returns "" if the package is not found.
     */
    public static String getApplicationVersionName( Context c){
        String version = "";
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;

        } catch ( PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return version;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns versionCode as text, or "" when the package lookup fails.
     */
    private static String getBuildNo() {

        String result = "";
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            if (pInfo != null) {
                result = String.valueOf(pInfo.versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

}
