/*
 * Builds the settings screen from the preferences XML and attaches click actions to its entries.
 * The version summary and change log come from AppUtils. The os, pay, new_user and reguser entries
 * show a full-screen dialog whose WebView loads a bundled HTML asset, and the feedback entry opens
 * a chooser for an email to the support address. Each dialog and its view is created once in
 * onCreate and reused on every click.
 */
package com.mobile.kseb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SettingsFragment extends PreferenceFragment {

    private ProgressDialog progressDialog;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must define every key looked up below, because findPreference returns null for a
        // missing key and the calls on it would then fail.
        addPreferencesFromResource(R.xml.preferences);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // The summary reads the app name and then the version, for example "Name 2.1 (21)".
        findPreference("version").setSummary(String.format(
                "%s %s",
                getResources().getString(R.string.app_name),
                AppUtils.getAppVersion(getActivity())));

        findPreference("changelog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppUtils.showChangeLog(getActivity());
                // Returning false reports the click as not handled by this listener; the other
                // listeners below do the same.
                return false;
            }
        });

        Preference myPref = (Preference) findPreference("os");
        // The dialog and its inflated view are built once here and captured by the listener, so
        // every click reuses the same WebView.
        final Dialog licenseDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View licenseView = inflater.inflate(R.layout.open_source_licenses, null);
        licenseDialog.setContentView(licenseView);
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                //Display Opensource licenses
                WebView webview = (WebView) licenseView.findViewById(R.id.webView1);
                webview.setWebViewClient(new WebViewClient());
                // Each click loads the asset again into that WebView before the dialog is shown.
                webview.loadUrl("file:///android_asset/license.html");
                licenseDialog.show();
                return false;
            }
        });

        Preference feedbackPref = (Preference) findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                //Display Feedback Email dialog with prepopulated email
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getResources().getString(R.string.support_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback : Example Mobile App");
                startActivity(Intent.createChooser(emailIntent, "Send FeedBack"));
                return false;
            }
        });
        Preference payPref = (Preference) findPreference("pay");
        // Uses the same layout as the licence dialog; only the asset loaded into webView1 differs.
        final Dialog payDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View payView = inflater1.inflate(R.layout.open_source_licenses, null);
        payDialog.setContentView(payView);
        payPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                WebView webview = (WebView) payView.findViewById(R.id.webView1);
                webview.setWebViewClient(new WebViewClient());
                webview.loadUrl("file:///android_asset/index.html");
                payDialog.show();
                return false;
            }
        });

        Preference nuser = (Preference) findPreference("new_user");
        final Dialog nuserDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nuserDialog.setContentView(inflater2.inflate(R.layout.open_source_licenses, null));
        nuser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // This entry loads its page into payView's WebView and shows payDialog, so it
                // shares one dialog with the pay entry, and the page loaded last is the one seen.
                WebView webview = (WebView) payView.findViewById(R.id.webView1);
                webview.setWebViewClient(new WebViewClient());
                webview.loadUrl("file:///android_asset/other_index.html");
                payDialog.show();
                return false;
            }
        });

        Preference ruser = (Preference) findPreference("reguser");
        final Dialog ruserDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        ruserDialog.setContentView(inflater2.inflate(R.layout.open_source_licenses, null));
        ruser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Uses the same shared dialog as above, with reguser.html.
                WebView webview = (WebView) payView.findViewById(R.id.webView1);
                webview.setWebViewClient(new WebViewClient());
                webview.loadUrl("file:///android_asset/reguser.html");
                payDialog.show();
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
