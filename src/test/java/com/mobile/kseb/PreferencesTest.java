/*
 * Checks the help screen Preferences on its own, without a backend: its contact rows, overflow
 * menu, back handling and the embedded SettingsFragment. After each tap the test reads the
 * shadow's next started intent, which takes it off the queue, so every check sees only the start
 * just caused. Mail rows start a chooser, and the mail intent is read from its EXTRA_INTENT.
 * Settings entries lower in the list are reached with scrollTo. Page entries open a dialog whose
 * WebView's last loaded asset is checked.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /** Opens the toolbar's overflow menu and taps its item. */
    private static void tapMenu(Preferences help, String item) {
        // The menu opens in a popup window of its own, so the item is looked for in the most
        // recently added window view rather than in the activity.
        Backend.tap(help, "More options");
        java.util.List<android.view.View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        Backend.tap(windows.get(windows.size() - 1), item);
    }

    @Test
    public void contactRowsShareRateAndBackStartTheirIntents() {
        Preferences help = Robolectric.buildActivity(Preferences.class).setup().get();

        Backend.tap(help.findViewById(R.id.phone));
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000 000 0000", dial.getData().toString());

        Backend.tap(help.findViewById(R.id.email));
        // The email row starts a chooser, so the SENDTO intent is the one wrapped in EXTRA_INTENT.
        // Its scheme-specific part is the mail address.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("care@example.com", mail.getData().getSchemeSpecificPart());

        // The web row lies lower on the screen, so the view is dragged by 150 before it is tapped.
        Backend.drag(help.findViewById(R.id.phone), 150);
        Backend.tap(help.findViewById(R.id.web));
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());

        tapMenu(help, "Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());
        tapMenu(help, "Rate");
        assertEquals("https://play.google.com/store/apps/details?id=com.mobile.kseb", shadowOf(help).getNextStartedActivity().getDataString());
        // Both system back and the toolbar's up button must start Main.
        help.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        Backend.tapUp(help);
        assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drags the settings list up until an entry shows the text; returns that entry. */
    private static android.view.View scrollTo(Preferences help, android.view.View list, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText adds to the list it is given, so each repeated search below fills the
        // same list until something matches.
        help.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // At most five drags of half the list's height are tried, searching after each one. An
        // entry that never appears fails the assertion instead of looping on.
        for (int i = 0; i < 5 && found.isEmpty(); i++) {
            Backend.drag(list, list.getHeight() / 2);
            help.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        assertFalse(text + " can't be scrolled to", found.isEmpty());
        return found.get(0);
    }

    @Test
    public void settingsShowTheVersionAndOpenTheLicencesHelpPagesAndFeedbackMail() {
        Preferences help = Robolectric.buildActivity(Preferences.class).setup().get();
        SettingsFragment settings = (SettingsFragment) help.getFragmentManager().findFragmentById(R.id.preferenceFragment);
        // The version entry's summary shows the app name, version name and the version code in
        // brackets.
        assertEquals("Electricity Consumer 3.2.23 (3223)", settings.findPreference("version").getSummary().toString());

        Backend.tap(help, "Open-source licences");
        android.app.Dialog pages = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/license.html", shadowOf((android.webkit.WebView) pages.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Back closes the licence dialog, so the settings list under it can be dragged and tapped.
        pages.onBackPressed();
        Backend.tap(scrollTo(help, settings.getView(), "Feedback"));
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());

        // "Registered users" lies further down, so the list is dragged again, and its dialog loads
        // a different asset page.
        Backend.tap(scrollTo(help, settings.getView(), "Registered users"));
        assertEquals("file:///android_asset/reguser.html", shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
