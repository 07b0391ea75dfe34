/*
 * Drives user registration through a stepper whose progress bar names three states. The consumer
 * step takes a consumer number and a bill number; the personal step follows, and its Next starts
 * the userActivate OTP screen, whose verification activates the account for sign-in. registerNila
 * and typePersonalStep share the setup for one new user. One test holds back the app's AsyncTasks
 * so that release decides the order in which replies land. Another walks through the refusals, the
 * Prev button and backing out of activation.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends BackendTest {

    /** Fills in the consumer and personal steps for a new user; returns the intent that opens activation. */
    private Intent registerNila() throws Exception {
        RegistrationStepperActivity stepper = Robolectric.buildActivity(RegistrationStepperActivity.class).setup().get();
        com.kofigyan.stateprogressbar.StateProgressBar steps = stepper.findViewById(R.id.your_state_progress_bar_id);
        // The stepper starts on the first of its three states.
        assertEquals(3, steps.getStateDescriptionData().length);
        assertEquals(1, steps.getCurrentStateNumber());
        Backend.type(stepper, R.id.cons_num, "1123456789012");
        // The bill number goes into five one-digit boxes, otp1 to otp5. 22222 is accepted for this
        // consumer number; 33333 is refused in the last test.
        Backend.typeDigits(stepper, "22222", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5);
        Backend.tap(stepper.findViewById(R.id.nextButton));
        // The personal step's fields appear only once the consumer step is accepted, so the
        // presence of uid marks the move. Going Prev removes them again.
        Backend.await(() -> stepper.findViewById(R.id.uid) != null);

        typePersonalStep(stepper, "nila_das");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        Intent activate = shadowOf(stepper).getNextStartedActivity();
        assertEquals(userActivate.class.getName(), activate.getComponent().getClassName());
        return activate;
    }

    /** Types Nila's details into the personal step, with the user id. */
    private static void typePersonalStep(RegistrationStepperActivity stepper, String userId) {
        Backend.type(stepper, R.id.name, "Nila Das");
        Backend.type(stepper, R.id.mobile, "9400000003");
        Backend.type(stepper, R.id.uid, userId);
        Backend.type(stepper, R.id.email, "nila@example.com");
        Backend.type(stepper, R.id.newPwd, "Nila@2024x");
        Backend.type(stepper, R.id.confirmNewPwd, "Nila@2024x");
    }

    @Test
    public void newUserRegistersActivatesWithTheResentOtpAndSignsIn() throws Exception {
        Intent activate = registerNila();
        userActivate otpScreen = Robolectric.buildActivity(userActivate.class, activate).setup().get();
        TextView sent = otpScreen.findViewById(R.id.txtMsg), mailed = otpScreen.findViewById(R.id.txtMail);
        // Right after setup the SMS notice is shown and the mail notice is not. The mail notice
        // appears only after both messages reach the outbox.
        assertTrue(sent.isShown() && sent.getText().toString().contains("OTP has been sent") && !mailed.isShown());
        Backend.await(() -> server.outbox.size() == 2);
        String sms = server.outbox.get(0);
        // The SMS to the mobile number is recorded before the mail, so index 0 is the text and
        // index 1 the email.
        assertTrue(sms, sms.startsWith("9400000003: OTP "));
        assertTrue(server.outbox.get(1).startsWith("nila@example.com: "));
        Backend.await(mailed::isShown);
        assertTrue(mailed.getText().toString().contains("mail has been sent"));
        // A resend adds one message, making three in all, and is confirmed by a toast. The code
        // typed next is taken from that newest message.
        Backend.tapResend(otpScreen);
        Backend.await(() -> "OTP Successfully Resend".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.outbox.size());
        Backend.typeDigits(otpScreen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        Backend.tap(otpScreen, "Verify");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("User Registration is Activated", done.getText().toString());

        // signIn returns the intent the app started on success, and its "Name" extra must be the
        // name given at registration.
        assertEquals("Nila Das", Backend.signIn("nila_das", "Nila@2024x").getStringExtra("Name"));
    }

    @Test
    public void anEarlyResendSendsAUsableCodeAndEachReplyIsReadAsTheRequestItAnswers() throws Exception {
        Intent activate = registerNila();
        // Clearing the dialogs left over from registerNila lets the null check below see only
        // dialogs raised by this OTP screen.
        ShadowDialog.reset();
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // From here on, every AsyncTask the app starts is added to held instead of running, and
        // release runs them in order.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        userActivate otpScreen = Robolectric.buildActivity(userActivate.class, activate).setup().get();
        Backend.tapResend(otpScreen);
        release(held, 2); // the first request's reply, then the resend's
        Backend.typeDigits(otpScreen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        Backend.tap(otpScreen, "Verify");
        release(held, 1); // a reply to the chain's next request comes while activation is pending
        // The stray reply must not be taken for the activation answer, so no dialog has appeared
        // yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Integer.MAX_VALUE, together with the empty check in release, drains every held task,
        // including tasks queued while earlier ones ran.
        release(held, Integer.MAX_VALUE);
        assertEquals("User Registration is Activated", Backend.dialogText(R.id.content));
    }

    /** Lets the app's held requests go, oldest first, and hands each reply to the screen. */
    private static void release(java.util.List<Runnable> held, int count) {
        // Each task runs oldest first. Idling the main looper afterwards delivers its result
        // before the next task starts, which keeps the replies strictly in request order. Tasks
        // added during a run join the end of the list.
        for (int i = 0; i < count && !held.isEmpty(); i++) {
            held.remove(0).run();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachStepRefusesWhatDoesNotHoldPrevKeepsTheEntriesAndAnUnactivatedUserCannotSignIn() throws Exception {
        RegistrationStepperActivity stepper = Robolectric.buildActivity(RegistrationStepperActivity.class).setup().get();
        Backend.type(stepper, R.id.cons_num, "1423456789012");
        Backend.typeDigits(stepper, "2222", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4);
        Backend.tap(stepper.findViewById(R.id.nextButton));
        // This consumer number and a four-digit bill both fail, and the two messages are shown
        // together, one per line.
        assertEquals("\n Enter valid consumer number\n Enter valid bill number", Backend.dialogText(R.id.customInfoMessageTextView));

        Backend.type(stepper, R.id.cons_num, "1123456789012");
        Backend.typeDigits(stepper, "33333", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5);
        Backend.tap(stepper.findViewById(R.id.nextButton));
        // Both numbers now pass the format checks, but the bill does not go with this consumer
        // number.
        assertEquals("Consumer number and bill number do not match", Backend.dialogText(R.id.customInfoMessageTextView));

        Backend.typeDigits(stepper, "22222", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5);
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> stepper.findViewById(R.id.uid) != null);
        typePersonalStep(stepper, "consumer01");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        // consumer01 is already taken, so the personal step is refused and stays open.
        assertEquals("User ID already exists", Backend.dialogText(R.id.customInfoMessageTextView));

        Backend.tap(stepper.findViewById(R.id.prevButton));
        Backend.await(() -> stepper.findViewById(R.id.uid) == null);
        // Prev returns to the consumer step with the consumer number still filled in. The bill
        // digits are typed again before Next.
        assertEquals("1123456789012", ((EditText) stepper.findViewById(R.id.cons_num)).getText().toString());
        Backend.typeDigits(stepper, "22222", R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5);
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> stepper.findViewById(R.id.uid) != null);
        // The personal entries survive the round trip except the fields typed again below: the
        // passwords and the user ID.
        assertEquals("Nila Das", ((EditText) stepper.findViewById(R.id.name)).getText().toString());
        Backend.type(stepper, R.id.newPwd, "Nila@2024x");
        Backend.type(stepper, R.id.confirmNewPwd, "Nila@2024x");
        Backend.type(stepper, R.id.uid, "nila_das");
        Backend.tap(stepper.findViewById(R.id.nextButton));
        Backend.await(() -> shadowOf(stepper).peekNextStartedActivity() != null);
        userActivate otpScreen = Robolectric.buildActivity(userActivate.class, shadowOf(stepper).getNextStartedActivity()).setup().get();
        // Back on the OTP screen asks for confirmation, and the positive button finishes the
        // screen without activating the account.
        otpScreen.onBackPressed();
        Backend.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Backend.await(otpScreen::isFinishing);
        assertTrue(otpScreen.isFinishing());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Backend.type(main, R.id.login_uname, "nila_das");
        Backend.type(main, R.id.login_pword, "Nila@2024x");
        Backend.tap(main.findViewById(R.id.login_login_btn));
        // The account was registered but never activated, so sign-in is refused with that reason.
        assertEquals("User is not activated", Backend.dialogText(R.id.customInfoMessageTextView));
    }
}
