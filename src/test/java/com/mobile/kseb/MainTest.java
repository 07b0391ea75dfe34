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
        assertEquals("Login Successful", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void shortUserIdIsRefusedBeforeAnyRequest() {
        typeAndLogin("abc", "Secret@123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check the Username that you have typed ", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        typeAndLogin("consumer01", "Wrong@1234");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.customInfoMessageTextView) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.customInfoMessageTextView);
        assertEquals("Invalid User ID or Password", message.getText().toString());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Main main = typeAndLogin("consumer01", "Secret@123");
        assertEquals("Cannot Connect To Server\nPlease check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void skipHelpAndGridOpenTheirScreens() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.login_skip_btn).performClick();
        assertEquals(QuickPay.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.maininst).performClick();
        assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView grid = main.findViewById(R.id.rvLogin);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        Class<?>[] screens = {RegistrationStepperActivity.class, forgetPasswordStepperActivity.class, ForgotUser.class};
        for (int position = 0; position < screens.length; position++) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(screens[position].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rememberedSignInFillsTheFieldsOnTheNextStart() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.login_uname)).setText("consumer01");
        ((EditText) main.findViewById(R.id.login_pword)).setText("Secret@123");
        ((android.widget.CheckBox) main.findViewById(R.id.login_remember)).setChecked(true);
        main.findViewById(R.id.login_login_btn).performClick();
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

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
        Main main = typeAndLogin("consumer01", "Secret@123");
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateButtonsAskTheStoreAndStayWhenThereIsNoUpdate() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.callFlexibleUpdate(null);
        main.callImmediateUpdate(null);
        Backend.await(() -> true);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(false, main.isFinishing());
    }
}
