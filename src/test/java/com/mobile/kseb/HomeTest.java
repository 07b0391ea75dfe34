/*
 * Tests the home screen and the sign-in it depends on, with a backend replacement started for each
 * test. status sends a signed-in request straight to the server to see whether a token is still
 * accepted, which lets the back test check that logging out ends only this session's token.
 * assertTabs, which other tests also use, checks which tab looks selected. The remaining tests
 * cover the tabs' menus and the consumer choice, a screen opened without signing in, and a user
 * with one consumer.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.kseb.webservice.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    /** The HTTP status of a signed-in request made with the token. */
    private static int status(String token) throws Exception {
        // Posts a small JSON body to the txnHistory service under user/ with the token as a bearer
        // header; only the status code is used.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("kseb.url") + "user/txnHistory").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"month\":1}".getBytes(StandardCharsets.UTF_8));
        // getResponseCode returns a 401 as a number rather than throwing, so both outcomes can be
        // compared.
        return connection.getResponseCode();
    }

    @Test
    public void backAsksThenLogsOutToTheLoginScreenEndingOnlyThisSession() throws Exception {
        // The user is signed in elsewhere too; four rounds, since the server lists its tokens in no set order.
        for (int round = 0; round < 4; round++) {
            // The first sign-in plays the other device; its token is read from the session values
            // before the second sign-in replaces it.
            Backend.signIn();
            String elsewhere = SessionManager.getInstance().values.get("token");
            // Home is built from the intent the second sign-in started, so it runs with the second
            // token.
            Home home = Robolectric.buildActivity(Home.class, Backend.signIn()).setup().get();
            String own = SessionManager.getInstance().values.get("token");
            assertEquals("Asha Menon", ((TextView) home.findViewById(R.id.home_cname)).getText().toString());

            // Back asks for confirmation first, and tapping the positive button logs out.
            home.onBackPressed();
            Backend.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);

            assertEquals(Main.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // A 401 for this session's token and a 200 for the other token show that the logout
            // ended only its own session.
            assertEquals(401, status(own));
            assertEquals(200, status(elsewhere));
        }
    }

    /** The selected tab shows the red background that the code sets, the others blue; none is tinted over. */
    static void assertTabs(View selected, View... others) {
        // getCreatedFromResId gives the drawable resource the background was inflated from.
        assertEquals(R.drawable.redrowndedbtn, shadowOf(selected.getBackground()).getCreatedFromResId());
        // A null tint list means the background shows the drawable's own colour.
        assertNull(selected.getBackgroundTintList());
        for (View other : others) {
            assertEquals(R.drawable.selblue, shadowOf(other.getBackground()).getCreatedFromResId());
            assertNull(other.getBackgroundTintList());
        }
    }

    @Test
    public void tabsSwapTheMenuWhoseConsumerItemsAskForTheConsumer() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, Backend.signIn()).setup().get();
        // Drops the activities started during setup, so the next started one is the one the menu
        // tap opens.
        shadowOf(home).clearNextStartedActivities();
        Button billsTab = home.findViewById(R.id.home_serv), historyTab = home.findViewById(R.id.home_hist);
        Backend.tap(historyTab);
        assertTabs(historyTab, billsTab, home.findViewById(R.id.home_prof));
        Backend.tap(home, "Billing History");
        // With more than one consumer a dialog lists them; tapping a consumer's row starts billing
        // history with that consumer's number.
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.msglist), "1156789012345-Home");
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(billing_history.class.getName(), history.getComponent().getClassName());
        assertEquals("1156789012345", history.getStringExtra("Id"));

        Backend.tap(billsTab);
        assertTabs(billsTab, historyTab, home.findViewById(R.id.home_prof));
        Backend.tap(home, "Payment Instructions");
        // Built from the started intent to check that the instructions screen loads the bundled
        // index page into its WebView.
        PaymentInstructions help = Robolectric.buildActivity(PaymentInstructions.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/index.html", shadowOf((WebView) help.findViewById(R.id.instructions)).getLastLoadedUrl());
        // Back from the instructions starts Home rather than only closing.
        help.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenOpenedWithoutSigningInReturnsToTheLoginScreen() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), billing_history.class)
                .putExtra("Id", "1156789012345").putExtra("userId", "consumer01");
        // Downloads are allowed as in the billing test, so this start of the screen differs from
        // that test only by the missing sign-in.
        Backend.allowDownloads();
        billing_history screen = Robolectric.buildActivity(billing_history.class, intent).setup().get();
        // Waits until the screen starts another activity, which is expected to be the login
        // screen.
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOneConsumerItsScreensOpenWithoutAsking() throws Exception {
        // Signs in as the other seed user, who the test expects to hold a single consumer.
        Home home = Robolectric.buildActivity(Home.class, Backend.signIn("consumer02", "Ravi@2024x")).setup().get();
        shadowOf(home).clearNextStartedActivities();

        Backend.tap(home.findViewById(R.id.home_prof));
        // With one consumer no choice dialog comes up, and the profile screen is started at once
        // with that consumer's number.
        Backend.tap(home, "Consumer Profile");
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1134567890123", profile.getStringExtra("Id"));
    }
}
