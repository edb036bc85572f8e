/*
 * Shows AlertDialogs for ServiceError values. prepareDialog routes each error by its code to one
 * of five builders: generic, re-initialize, login, forced update or optional update. Every builder
 * takes its message from the error and titles the dialog "code - title". Every dialog is
 * non-cancelable, so only its buttons close it. Every builder casts the Context to Activity and
 * skips showing when that activity is finishing. The two update dialogs open a store or update
 * URL. The forced one can take its URL from the static mUpdateUrl set by
 * prepareDialogForForceUpdate.
 */
package com.ixrezo.mobil.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ixrezo.mobil.IntroActivity;
import com.ixrezo.mobil.LoginActivity;
import com.ixrezo.mobil.models.MenuHelper;
import com.ixrezo.mobil.models.ServiceError;
import com.ixrezo.mobil.utils.Global;

public class DialogHelper {

    //#region IXREZO HATA KODLARI
    public static final String UnknownErrorCode = "DP100001";
    public static final String TimeoutErrorCode = "DP100002";
    public static final String AuthFailureErrorCode = "DP100003";
    public static final String ServerErrorCode = "DP100004";
    public static final String NetworkErrorCode = "DP100005";
    public static final String ParseErrorCode = "DP100006";
    public static final String VolleyErrorCode = "DP100007";
    public static final String FragmentAttachErrorCode = "DP200001";
    //#endregion
    //#region SERVIS HATA KODLARI
    public static final String NeedInitErrorCode = "10001";
    public static final String UpdateErrorCode = "10004";
    public static final String NeedLoginErrorCode = "MWERR1000";
    public static final String MultiLoginErrorCode = "MWERR3002";
    public static final String UpdateRequired = "MWERR0000";
    public static final String NoMoreProducts = "MWERR2001";
    /**
     * prepareDialog routes only NeedInit, NeedLogin, ForceUpdate and Update specially. The other
     * codes declared here go to the generic dialog when passed in.
     */
    public static final String ForceUpdateErrorCode = "DP10000";
    //#endregion SERVIS HATA KODLARI
    public static String mUpdateUrl;

    public DialogHelper() {

    }

    /**
     * The error must be non-null. Codes are compared with exact, case-sensitive equals.
     */
    public static void prepareDialog(final Context c, final ServiceError error) {

        if (error.getErrorCode() == null) {
            // Writes "-1" into the caller's ServiceError object itself, so the generic dialog's
            // title starts with "-1 - ".
            error.setErrorCode("-1");
            prepareErrorDialog(c, error);
        } else if (error.getErrorCode().equals(NeedInitErrorCode)) {
            prepareInitDialog(c, error);
        } else if (error.getErrorCode().equals(NeedLoginErrorCode)) {
            prepareLoginDialog(c, error);
        } else if (error.getErrorCode().equals(ForceUpdateErrorCode)) {
            prepareForceUpdateDialog(c, error);
        } else if (error.getErrorCode().equals(UpdateErrorCode)) {
            prepareUpdateDialog(c, error);
        } else {
            prepareErrorDialog(c, error);
        }
    }

    public static void prepareDialogForForceUpdate(final Context c, final ServiceError error, String updateUrl) {

        // Stored before the dialog is built because the OK handler reads mUpdateUrl only when
        // clicked.
        mUpdateUrl = updateUrl;

        prepareForceUpdateDialog(c, error);
    }

    /**
     * Generic hata dialogu oluşturur
     *
     * @param c
     * @param error
     */
    private static void prepareErrorDialog(final Context c, ServiceError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(error.getMessage());
        builder.setTitle(error.getErrorCode() + " - " + error.getMessageTitle());
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Context must be an Activity or this cast throws ClassCastException. Showing a dialog on
        // a finishing Activity would fail with a bad window token, so the dialog is skipped then.
        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Public overload taking raw strings, with the same layout and OK-only behavior as the
     * ServiceError version.
     */
    public static void prepareErrorDialog(final Context c, String errorCode, String messageTitle, String messageBody) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(messageBody);
        builder.setTitle(errorCode + " - " + messageTitle);
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Ön yükleme dialogunu oluşturur
     *
     * @param c
     * @param error
     */

    private static void prepareInitDialog(final Context c, final ServiceError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(error.getMessage());
        builder.setTitle(error.getErrorCode() + " - " + error.getMessageTitle());
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(c, IntroActivity.class);
                // CLEAR_TOP closes any activities stacked above an existing IntroActivity, so the
                // app restarts from the intro screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                c.startActivity(intent);
            }
        });
        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Login gerekiyor dialogunu oluşturur
     *
     * @param c
     * @param error
     */
    private static void prepareLoginDialog(final Context c, final ServiceError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(error.getMessage());
        builder.setTitle(error.getErrorCode() + " - " + error.getMessageTitle());
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The user settings and Global data are cleared, and the login state is set,
                // before LoginActivity starts, so it opens with that state in place.
                SPreferencesHelper.removePreferences(c, SPreferencesHelper.SHARED_PREFS_USER_SETTINGS);

                Global.clearData(c);
                SPreferencesHelper.setLoginState(c, true);

                Intent intent = new Intent(c, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK makes LoginActivity the root of a fresh task, so Back
                // cannot return to the screens that were open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                c.startActivity(intent);
            }
        });

        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Force update dialogunu oluşturur
     *
     * @param c
     * @param error
     */

    private static void prepareForceUpdateDialog(final Context c, final ServiceError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(error.getMessage());
        builder.setTitle(error.getErrorCode() + " - " + error.getMessageTitle());
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {

                    String updateUrl = "";

                    try {
                        // URL priority: a non-blank mUpdateUrl first, else Global.getUpdateUrl.
                        // Either is percent-decoded, e.g. "a%20b" becomes "a b". A decoding error
                        // leaves "".
                        if (!MenuHelper.IsNullOrWhiteSpace(mUpdateUrl)) {
                            updateUrl = Uri.decode(mUpdateUrl);
                        } else {
                            updateUrl = Uri.decode(Global.getUpdateUrl(c));
                        }
                    } catch (Exception ignored) {
                    }

                    // A blank or failed lookup falls back to the app's Play Store listing.
                    if (MenuHelper.IsNullOrWhiteSpace(updateUrl)) {
                        updateUrl = "https://play.google.com/store/apps/details?id=com.ixrezo.mobil";
                    }

                    Intent viewIntent = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(updateUrl));
                    c.startActivity(viewIntent);

                    dialog.dismiss();

                    ((Activity) c).finish();

                } catch (Exception ignored) {
                }
            }
        });

        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Yeni versiyon var dialogunu oluşturur
     *
     * @param c
     * @param error
     */
    private static void prepareUpdateDialog(final Context c, final ServiceError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(error.getMessage());
        builder.setTitle(error.getErrorCode() + " - " + error.getMessageTitle());
        builder.setCancelable(false);
        builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                String updateUrl = "";

                try {
                    // Unlike the forced dialog, this reads only Global.getUpdateUrl and ignores
                    // mUpdateUrl.
                    updateUrl = Uri.decode(Global.getUpdateUrl(c));
                } catch (Exception ignored) {
                }

                if (MenuHelper.IsNullOrWhiteSpace(updateUrl)) {
                    updateUrl = "https://play.google.com/store/apps/details?id=com.ixrezo.mobil";
                }

                Intent viewIntent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(updateUrl));
                c.startActivity(viewIntent);

                dialog.dismiss();
            }
        });


        // Cancel has an empty handler. AlertDialog closes the dialog on any button tap, so this
        // simply leaves the user in the app.
        builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        if (!((Activity) c).isFinishing()) {
            builder.create().show();
        }
    }
}
