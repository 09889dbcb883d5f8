// Stand-in for the Play services availability check (obfuscated as g): asks the PackageManager
// whether the Play services package is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class g {

    /** 0 when Play services are installed, else 1 (missing). */
    public static int a(Context context) {
        // Only 0 or 1; the real check also reports outdated or disabled services.
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** The dialog telling the user what is wrong. */
    public static Dialog a(int status, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play-tjenester mangler (status " + status + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
