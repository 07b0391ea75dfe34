package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTest {
    @Test
    public void backAsksThenLogsOutToTheLoginScreen() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, Backend.signIn()).setup().get();
        assertEquals("Asha Menon", ((TextView) home.findViewById(R.id.home_cname)).getText().toString());

        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(Main.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void tabsSwapTheMenuWhoseConsumerItemsAskForTheConsumer() throws Exception {
        Home home = Robolectric.buildActivity(Home.class, Backend.signIn()).setup().get();
        shadowOf(home).clearNextStartedActivities();
        ListView menu = home.findViewById(R.id.MenuList);
        home.findViewById(R.id.home_hist).performClick();
        tap(menu, "Billing History");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.msglist), "1156789012345-Home");
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(billing_history.class.getName(), history.getComponent().getClassName());
        assertEquals("1156789012345", history.getStringExtra("Id"));

        home.findViewById(R.id.home_serv).performClick();
        tap(menu, "Payment Instructions");
        PaymentInstructions help = Robolectric.buildActivity(PaymentInstructions.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/index.html", shadowOf((WebView) help.findViewById(R.id.instructions)).getLastLoadedUrl());
        help.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenOpenedWithoutSigningInReturnsToTheLoginScreen() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), billing_history.class)
                .putExtra("Id", "1156789012345").putExtra("userId", "consumer01");
        billing_history screen = Robolectric.buildActivity(billing_history.class, intent).setup().get();
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOneConsumerItsScreensOpenWithoutAsking() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((android.widget.EditText) main.findViewById(R.id.login_uname)).setText("consumer02");
        ((android.widget.EditText) main.findViewById(R.id.login_pword)).setText("Ravi@2024x");
        main.findViewById(R.id.login_login_btn).performClick();
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Home home = Robolectric.buildActivity(Home.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.home_prof).performClick();
        tap(home.findViewById(R.id.MenuList), "Consumer Profile");
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1134567890123", profile.getStringExtra("Id"));
    }
}
