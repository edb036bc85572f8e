/*
 * Shows a license dialog that cannot be cancelled, once per app version code. It is a plain helper
 * that holds an Activity rather than being one itself. Accepting stores a flag in shared
 * preferences under "LICENSE" plus the version code. Closing finishes the host activity without
 * storing the flag, so the dialog appears again on the next call.
 */
package com.ixrezo.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ixrezo.mobil.helpers.SPreferencesHelper;

public class LicenseActivity {

    private Activity mActivity;

    public LicenseActivity(Activity context)
    {
        mActivity = context;
    }

    /**
     * Returns null if the package name is not found.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void show()
    {
        final PackageInfo versionInfo = getPackageInfo();
        // Example: version code 12 gives the key "LICENSE12", so each new version code shows the
        // dialog again.
        final boolean hasBeenShown = SPreferencesHelper.getBoolean(mActivity, "LICENSE" + versionInfo.versionCode);
        if(!hasBeenShown)
        {

            final String title = mActivity.getString(R.string.info_octo_license_dialog_title);
            final SpannableString message = new SpannableString(mActivity.getString(R.string.info_octo_license_text));
            // Turns web URLs in the text into spans; the LinkMovementMethod set below makes them
            // respond to taps.
            Linkify.addLinks(message, Linkify.WEB_URLS);

            final TextView txtMessage = new TextView(mActivity);
            txtMessage.setText(message);
            txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
            final int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
            txtMessage.setPadding(padding, padding, padding, padding);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setView(txtMessage)
                    .setCancelable(false)
                    .setPositiveButton(mActivity.getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button records acceptance for the current version code.
                            SPreferencesHelper.storeBoolean(mActivity, "LICENSE" + versionInfo.versionCode, true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(mActivity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No flag is stored here, so the next show call displays the dialog
                            // again.
                            mActivity.finish();
                        }
                    });

            builder.create().show();
        }
    }

}
