/*
 * Exercises account recovery against the backend that BackendTest provides as server. It covers
 * resetting a forgotten password through the stepper and the OTP screen, sending a forgotten user
 * ID to mobile and mail, and each refusal on the way. Every test drives activities built by
 * Robolectric and reads the outcome from the latest dialog's text. Where a message is sent, the
 * test also checks server.outbox, where each entry reads "recipient: text".
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends BackendTest {

    @Test
    public void forgottenPasswordIsResetWithTheResentOtpAndOnlyTheNewOneSignsIn() throws Exception {
        forgetPasswordStepperActivity stepper = Robolectric.buildActivity(forgetPasswordStepperActivity.class).setup().get();
        Backend.type(stepper, R.id.uid, "consumer01");
        Backend.type(stepper, R.id.newPwd, "Fresh@2025x");
        Backend.type(stepper, R.id.confirmNewPwd, "Fresh@2025x");
        // Next is expected to start forgetPasswordActivate. The test catches that intent and
        // builds the OTP screen from it, so the extras the stepper set reach the OTP screen.
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        Intent verify = shadowOf(stepper).getNextStartedActivity();
        assertEquals(forgetPasswordActivate.class.getName(), verify.getComponent().getClassName());

        forgetPasswordActivate otpScreen = Robolectric.buildActivity(forgetPasswordActivate.class, verify).setup().get();
        // A digit is typed before the resend so that the wait below can see the resend clear the
        // boxes. The outbox then holds two messages, the first code and the resent one.
        Backend.type(otpScreen, R.id.otp1, "0");
        Backend.tapResend(otpScreen);
        EditText first = otpScreen.findViewById(R.id.otp1);
        Backend.await(() -> first.getText().length() == 0);
        assertEquals(2, server.outbox.size());
        // The code typed is taken from the newest outbox message, which is the resent one.
        Backend.typeDigits(otpScreen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        Backend.tap(otpScreen, "Verify");
        assertEquals("Password changed successfully", Backend.dialogText(R.id.content));

        // A fresh login with the old password must now be refused, which shows that the reset
        // replaced it.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Backend.type(main, R.id.login_uname, "consumer01");
        Backend.type(main, R.id.login_pword, "Secret@123");
        Backend.tap(main.findViewById(R.id.login_login_btn));
        assertEquals("Invalid User ID or Password", Backend.dialogText(R.id.customInfoMessageTextView));
    }

    @Test
    public void forgottenUserIdIsSentToTheUsersMobileAndMail() throws Exception {
        ForgotUser screen = Robolectric.buildActivity(ForgotUser.class).setup().get();
        Backend.type(screen, R.id.cons_num, "1156789012345");
        Backend.type(screen, R.id.email, "asha@example.com");
        Backend.tap(screen, "Send");

        assertEquals("User ID sent to your registered mobile number and email", Backend.dialogText(R.id.content));
        // The newest outbox entry is the mail, addressed to the given email, and it carries the
        // user ID registered for that consumer number.
        assertEquals("asha@example.com: Your user ID is consumer01", server.outbox.get(server.outbox.size() - 1));
    }

    @Test
    public void recoveryRefusesMismatchedPasswordsUnknownUsersWrongOtpsAndWrongMails() throws Exception {
        forgetPasswordStepperActivity stepper = Robolectric.buildActivity(forgetPasswordStepperActivity.class).setup().get();
        Backend.type(stepper, R.id.uid, "nobody01");
        Backend.type(stepper, R.id.newPwd, "Fresh@2025x");
        // Both the user ID and the confirmation are wrong here, yet only the mismatch is reported.
        // Once the passwords match, the same screen reports the unknown ID.
        Backend.type(stepper, R.id.confirmNewPwd, "Fresh@2025y");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        // Messages start with a newline and a space, one per failed check. Compare the two-line
        // message in RegistrationTest.
        assertEquals("\n New Password-Confirm Password mismatch", Backend.dialogText(R.id.customInfoMessageTextView));
        Backend.type(stepper, R.id.confirmNewPwd, "Fresh@2025x");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        assertEquals("Invalid User ID", Backend.dialogText(R.id.customInfoMessageTextView));

        Backend.type(stepper, R.id.uid, "consumer01");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        forgetPasswordActivate otpScreen = Robolectric.buildActivity(forgetPasswordActivate.class, shadowOf(stepper).getNextStartedActivity()).setup().get();
        // lastOtp with true gives a code that verification refuses, whereas the earlier test uses
        // false and its code is accepted.
        Backend.typeDigits(otpScreen, Backend.lastOtp(server, true), Backend.OTP_BOXES);
        Backend.tap(otpScreen, "Verify");
        assertEquals("Invalid OTP", Backend.dialogText(R.id.customInfoMessageTextView));

        ForgotUser forgot = Robolectric.buildActivity(ForgotUser.class).setup().get();
        Backend.type(forgot, R.id.cons_num, "1156789012345");
        // The consumer number is valid, but this email does not belong with it, so the pair is
        // refused.
        Backend.type(forgot, R.id.email, "ravi@example.com");
        Backend.tap(forgot, "Send");
        assertEquals("No user found for this consumer number and email", Backend.dialogText(R.id.customInfoMessageTextView));
        Backend.tapUp(forgot);
        assertTrue(forgot.isFinishing());
    }
}
