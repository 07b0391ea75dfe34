package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private Main typeAndLogin(String user, String password) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.login_uname)).setText(user);
        ((EditText) main.findViewById(R.id.login_pword)).setText(password);
        main.findViewById(R.id.login_login_btn).performClick();
        return main;
    }

    @Test
    public void signInOpensHomeWithTheUsersName() throws Exception {
        Main main = typeAndLogin("consumer01", "Secret@123");
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent home = shadowOf(main).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("Asha Menon", home.getStringExtra("Name"));
        assertEquals("consumer01", home.getStringExtra("userId"));
    }

    @Test
    public void shortUserIdIsRefusedBeforeAnyRequest() {
        typeAndLogin("abc", "Secret@123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check the Username that you have typed ", shadowOf(dialog).getMessage().toString());
    }
}
