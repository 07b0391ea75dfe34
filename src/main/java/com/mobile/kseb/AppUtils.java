/*
 * Holds two static helpers used by the settings screen: one shows a change-log dialog built from
 * string resources, and the other formats the installed package's version. Neither keeps state
 * between calls, and each needs a Context from the caller.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;

public final class AppUtils {
    private static String prefsName = "InKsebUtilsPrefs";
    private static String legacyPrefsName = "ORUMANET_PREF";
    private static String newInstallKey = "new_install";
    private static String appVersionKey = "app_version";
    private static String userNameKey = "user_name";
    private static String empCodeKey = "emp_code";
    private static String lKeyName = "Lkey";
    private static String mpinHashKey = "mpin-md5";
    private static String mpinKey = "mpin_key";
    private static String lastSectionCodeKey = "last_section_code";
    private static String lastSectionKey = "last_section";
    private static String consSearchVoKey = "cons_search_vo";
    private static String lastSectionCodeCaKey = "last_section_code_ca";
    private static String lastSectionCaKey = "last_section_ca";
    private static String collAbstractVoKey = "coll_abstract_vo";
    private static String lastSectionCodeSlaKey = "last_section_code_sla";
    private static String lastSectionSlaKey = "last_section_sla";
    private static String slaVoKey = "sla_vo";

    /**
     * Builds and shows a modal AlertDialog whose visible message is the HTML-rendered join of the
     * version heading and change text resources, so any markup in those strings is interpreted.
     * The CLOSE listener does nothing itself and relies on the dialog closing when a button is
     * pressed.
     */
    public static void showChangeLog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.change_log)
                .setMessage(R.string.change_log_desc)
                .setMessage(Html.fromHtml(context.getString(R.string.changelog_version_2) +
                        context.getString(R.string.changelog_change_2)))
                .setPositiveButton(
                        "CLOSE",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Returns versionName followed by versionCode in parentheses; for example, name 2.1 and code
     * 21 give "2.1 (21)". The lookup uses the app's own package name with flags 0.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName + " (" + pInfo.versionCode + ")";
    }
}
