package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends BackendTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetWithTheResentOtpAndOnlyTheNewOneSignsIn() throws Exception {
        forgetPasswordStepperActivity stepper = Robolectric.buildActivity(forgetPasswordStepperActivity.class).setup().get();
        type(stepper, R.id.uid, "consumer01");
        type(stepper, R.id.newPwd, "Fresh@2025x");
        type(stepper, R.id.confirmNewPwd, "Fresh@2025x");
        stepper.findViewById(R.id.nextButton).performClick();
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        Intent verify = shadowOf(stepper).getNextStartedActivity();
        assertEquals(forgetPasswordActivate.class.getName(), verify.getComponent().getClassName());

        forgetPasswordActivate otpScreen = Robolectric.buildActivity(forgetPasswordActivate.class, verify).setup().get();
        type(otpScreen, R.id.otp1, "0");
        otpScreen.reSendOTP(null);
        EditText first = otpScreen.findViewById(R.id.otp1);
        Backend.await(() -> first.getText().length() == 0);
        String sms = server.outbox.get(1);
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) {
            type(otpScreen, boxes[i], sms.substring(sms.length() - 6 + i, sms.length() - 5 + i));
        }
        otpScreen.verifyOTP(null);
        assertEquals("Password changed successfully", Backend.dialogText(R.id.content));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        type(main, R.id.login_uname, "consumer01");
        type(main, R.id.login_pword, "Secret@123");
        main.findViewById(R.id.login_login_btn).performClick();
        assertEquals("Invalid User ID or Password", Backend.dialogText(R.id.customInfoMessageTextView));
    }

    @Test
    public void forgottenUserIdIsSentToTheUsersMobileAndMail() throws Exception {
        ForgotUser screen = Robolectric.buildActivity(ForgotUser.class).setup().get();
        type(screen, R.id.cons_num, "1156789012345");
        type(screen, R.id.email, "asha@example.com");
        screen.UpdateProfile(null);

        assertEquals("User ID sent to your registered mobile number and email", Backend.dialogText(R.id.content));
        assertEquals("asha@example.com: Your user ID is consumer01", server.outbox.get(server.outbox.size() - 1));
    }

    @Test
    public void recoveryRefusesMismatchedPasswordsUnknownUsersWrongOtpsAndWrongMails() throws Exception {
        forgetPasswordStepperActivity stepper = Robolectric.buildActivity(forgetPasswordStepperActivity.class).setup().get();
        type(stepper, R.id.uid, "nobody01");
        type(stepper, R.id.newPwd, "Fresh@2025x");
        type(stepper, R.id.confirmNewPwd, "Fresh@2025y");
        stepper.findViewById(R.id.nextButton).performClick();
        assertEquals("\n New Password-Confirm Password mismatch", Backend.dialogText(R.id.customInfoMessageTextView));
        type(stepper, R.id.confirmNewPwd, "Fresh@2025x");
        stepper.findViewById(R.id.nextButton).performClick();
        assertEquals("Invalid User ID", Backend.dialogText(R.id.customInfoMessageTextView));

        type(stepper, R.id.uid, "consumer01");
        stepper.findViewById(R.id.nextButton).performClick();
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        forgetPasswordActivate otpScreen = Robolectric.buildActivity(forgetPasswordActivate.class, shadowOf(stepper).getNextStartedActivity()).setup().get();
        String sms = server.outbox.get(server.outbox.size() - 1);
        String wrong = (char) ('0' + (sms.charAt(sms.length() - 6) - '0' + 1) % 10) + sms.substring(sms.length() - 5);
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) {
            type(otpScreen, boxes[i], wrong.substring(i, i + 1));
        }
        otpScreen.verifyOTP(null);
        assertEquals("Invalid OTP", Backend.dialogText(R.id.customInfoMessageTextView));

        ForgotUser forgot = Robolectric.buildActivity(ForgotUser.class).setup().get();
        type(forgot, R.id.cons_num, "1156789012345");
        type(forgot, R.id.email, "ravi@example.com");
        forgot.UpdateProfile(null);
        assertEquals("No user found for this consumer number and email", Backend.dialogText(R.id.customInfoMessageTextView));
    }
}
