package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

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
}
