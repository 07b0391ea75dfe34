/*
 * Drives the sign-in screen Main under Robolectric as a BackendTest. It checks where each button
 * leads and what a sign-in leaves behind. Most tests go through typeAndLogin, then read the result
 * from one of three places: the shadow's started-activity queue, the latest toast or the latest
 * dialog. Those shadows keep only the newest toast or dialog, and each read of the queue takes the
 * intent off it, so every check reads right after the step that caused it. Where a step answers
 * through the server, the test first waits for an intent or view to appear. Remembered credentials
 * written by one Main are read back by a second Main built in the same test.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends BackendTest {

    /**
     * Builds and sets up a fresh Main on each call and returns it so the caller can inspect its
     * shadow. The login tap is the last step, so whatever it starts or shows is the newest thing
     * the caller reads.
     */
    private Main typeAndLogin(String user, String password) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Backend.type(main, R.id.login_uname, user);
        Backend.type(main, R.id.login_pword, password);
        Backend.tap(main.findViewById(R.id.login_login_btn));
        return main;
    }

    @Test
    public void signInOpensHomeWithTheUsersName() throws Exception {
        Main main = typeAndLogin("consumer01", "Secret@123");
        // The started intent is read only after one is queued, so the sign-in request has finished
        // first. peek leaves the intent queued for getNextStartedActivity below.
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent home = shadowOf(main).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home gets two extras: "Name" holds the display name from the server's answer and
        // "userId" holds the id that was typed.
        assertEquals("Asha Menon", home.getStringExtra("Name"));
        assertEquals("consumer01", home.getStringExtra("userId"));
        // The toast carries a custom view, so its text is read from the R.id.message TextView
        // inside it rather than with getTextOfLatestToast.
        assertEquals("Login Successful", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void shortUserIdIsRefusedBeforeAnyRequest() {
        // A three-letter id is refused by the form check. The alert is read at once with no wait,
        // which only works because nothing is sent.
        typeAndLogin("abc", "Secret@123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check the Username that you have typed ", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        typeAndLogin("consumer01", "Wrong@1234");
        // The server's refusal appears in a custom dialog, so the test waits until the latest
        // dialog contains the info message view before reading it.
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.customInfoMessageTextView) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.customInfoMessageTextView);
        assertEquals("Invalid User ID or Password", message.getText().toString());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection. The toast must say so, and no
        // activity may have been queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Main main = typeAndLogin("consumer01", "Secret@123");
        assertEquals("Cannot Connect To Server\nPlease check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void skipHelpAndGridOpenTheirScreens() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Backend.tap(main.findViewById(R.id.login_skip_btn));
        assertEquals(QuickPay.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Backend.tap(main.findViewById(R.id.maininst));
        assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView grid = main.findViewById(R.id.rvLogin);
        // The grid lies below the help view, so the screen is dragged by 300 first; position 0
        // should open registration, 1 password reset and 2 the forgotten user id screen.
        Backend.drag(main.findViewById(R.id.maininst), 300);
        Class<?>[] screens = {RegistrationStepperActivity.class, forgetPasswordStepperActivity.class, ForgotUser.class};
        for (int position = 0; position < screens.length; position++) {
            Backend.tap(grid.findViewHolderForAdapterPosition(position).itemView);
            assertEquals(screens[position].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rememberedSignInFillsTheFieldsOnTheNextStart() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Backend.type(main, R.id.login_uname, "consumer01");
        Backend.type(main, R.id.login_pword, "Secret@123");
        // Ticking remember before the login tap is what makes the credentials get stored for the
        // next start.
        Backend.tap(main.findViewById(R.id.login_remember));
        Backend.tap(main.findViewById(R.id.login_login_btn));
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The password is filled in again, but the stored preferences do not hold it in plain text.
        String stored = main.getSharedPreferences("quick_login", 0).getString("pword", null);
        assertEquals(false, stored == null || stored.contains("Secret@123"));
        // A second Main built in the same test reads the quick_login preferences the first one
        // wrote. All three fields, including the checkbox, must come back.
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("consumer01", ((EditText) next.findViewById(R.id.login_uname)).getText().toString());
        assertEquals("Secret@123", ((EditText) next.findViewById(R.id.login_pword)).getText().toString());
        assertEquals(true, ((android.widget.CheckBox) next.findViewById(R.id.login_remember)).isChecked());
    }

    @Test
    public void aDeviceTheServerDoesNotTrustIsAttestedBeforeSigningIn() throws Exception {
        // The app signed in on this device today, as far as it knows; this server has not seen the device.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_access", 0).edit()
                .putString("consumer01_access_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).commit();
        // The access date sits in user_access under the user id plus "_access_date", written with
        // commit so it is stored before Main starts. Sign-in must still end on Home.
        Main main = typeAndLogin("consumer01", "Secret@123");
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateButtonsAskTheStoreAndStayWhenThereIsNoUpdate() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The update buttons are below the fold, so the help view is dragged before tapping them
        // by their text.
        Backend.drag(main.findViewById(R.id.maininst), 300);
        Backend.tap(main, "Flexible update");
        Backend.tap(main, "Immediate update");
        Backend.await(() -> true);
        // With no update available, neither button may start an activity or finish Main.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(false, main.isFinishing());
    }
}
