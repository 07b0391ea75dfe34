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
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void contactRowsShareRateAndBackStartTheirIntents() {
        Preferences help = Robolectric.buildActivity(Preferences.class).setup().get();

        help.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000 000 0000", dial.getData().toString());

        help.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("care@example.com", mail.getData().getSchemeSpecificPart());

        help.findViewById(R.id.web).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());

        help.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(help).getNextStartedActivity().getAction());
        help.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("https://play.google.com/store/apps/details?id=com.mobile.kseb", shadowOf(help).getNextStartedActivity().getDataString());
        help.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        Backend.tapUp(help);
        assertEquals(Main.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(android.preference.Preference item) {
        item.getOnPreferenceClickListener().onPreferenceClick(item);
    }

    @Test
    public void settingsShowTheVersionAndOpenTheLicencesHelpPagesAndFeedbackMail() {
        Preferences help = Robolectric.buildActivity(Preferences.class).setup().get();
        SettingsFragment settings = (SettingsFragment) help.getFragmentManager().findFragmentById(R.id.preferenceFragment);
        assertEquals("Electricity Consumer 3.2.23 (3223)", settings.findPreference("version").getSummary().toString());

        click(settings.findPreference("os"));
        android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/license.html", shadowOf(page).getLastLoadedUrl());
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        for (int i = 0; i < 5 && found.isEmpty(); i++) {
            Backend.drag(settings.getView(), settings.getView().getHeight() / 2);
            help.getWindow().getDecorView().findViewsWithText(found, "Registered users", android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        assertFalse("Registered users can't be scrolled to", found.isEmpty());
        Backend.tap(found.get(0));
        page = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/reguser.html", shadowOf(page).getLastLoadedUrl());

        click(settings.findPreference("feedback"));
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
    }
}
