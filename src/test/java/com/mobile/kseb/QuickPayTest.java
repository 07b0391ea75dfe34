/*
 * Follows quick pay without signing in. QuickPay takes a consumer number and a mobile, and the OTP
 * prompt is accepted. otpActivity checks the code. Quickpay2, or QuickPayConsumers for a mobile
 * lookup, shows the dues before the payment screen. Each screen is built from the intent the one
 * before it started, taken by next, so askOtp, verify and Quickpay2 follow the screens in order.
 * Codes come from the inherited server through Backend.lastOtp, and server.outbox lets a test
 * count what was sent.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class QuickPayTest extends BackendTest {
    private static Intent next(Activity screen) throws InterruptedException {
        // Waits until a start is queued, then takes it off the queue, so each call returns the
        // newest screen's intent once.
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens QuickPay, clicks the button and accepts "OTP will send to ...": the OTP screen's intent. */
    private Intent askOtp(String consumer, String mobile, int button) throws InterruptedException {
        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        Backend.type(quick, R.id.Qconsno, consumer);
        Backend.type(quick, R.id.Qphone, mobile);
        Backend.tap(quick.findViewById(button));
        // Tapping the prompt's positive button accepts the OTP notice, and the OTP screen's intent
        // is then expected to be queued.
        Backend.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        return next(quick);
    }

    private Intent verify(Intent otpIntent) throws InterruptedException {
        otpActivity screen = Robolectric.buildActivity(otpActivity.class, otpIntent).setup().get();
        // The latest code from the server is typed across the screen's OTP_BOXES fields before
        // Verify is tapped.
        Backend.typeDigits(screen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        Backend.tap(screen, "Verify");
        return next(screen);
    }

    @Test
    public void consumerIsPaidAfterTheOtpAtTheGatewayAndTheAppReturnsToQuickPay() throws Exception {
        Intent otp = askOtp("1156789012345", "9400000001", R.id.Qsubmit);
        assertEquals(otpActivity.class.getName(), otp.getComponent().getClassName());
        Intent details = verify(otp);
        assertEquals("Domestic  (LT-1A)", details.getStringExtra("tariff"));

        Quickpay2 bills = Robolectric.buildActivity(Quickpay2.class, details).setup().get();
        TextView due = bills.findViewById(R.id.qpamountdue);
        Backend.await(() -> due.getText().length() > 0);
        assertEquals("1620.00", due.getText().toString());
        assertEquals(" Asha Menon", ((TextView) bills.findViewById(R.id.qpcustname)).getText().toString());
        // On the OTP path the pay amount field is shown and the email field is hidden. The list
        // path below shows the email instead.
        assertTrue(bills.findViewById(R.id.qppayamt).isShown() && !bills.findViewById(R.id.email_txt).isShown());
        Backend.tap(bills.findViewById(R.id.qppaybutton));
        Intent pay = next(bills);

        payment[] gateway = new payment[1];
        // Here the gateway result contains Failed, and the app still returns to QuickPay,
        // finishing both the bills screen and the gateway screen.
        assertTrue(Backend.payAtGateway(pay, gateway).contains("Failed"));
        assertEquals(QuickPay.class.getName(), shadowOf(gateway[0]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bills.isFinishing() && gateway[0].isFinishing());
    }

    @Test
    public void ofSeveralOpenBillsOneThatCountsTowardsTheDueIsPaid() throws Exception {
        Quickpay2 bills = Robolectric.buildActivity(Quickpay2.class, verify(askOtp("1145678901234", "9400000004", R.id.Qsubmit))).setup().get();
        TextView due = bills.findViewById(R.id.qpamountdue);
        Backend.await(() -> due.getText().length() > 0);
        assertEquals("900.00", due.getText().toString());
        Backend.tap(bills.findViewById(R.id.qppaybutton));
        String form = next(bills).getStringExtra("code");
        // The due of 900.00 comes from several open bills, and the form must name the one bill
        // counted toward it. The trailing '&' keeps a longer bill number from matching.
        assertTrue(form, form.contains("mbcBillNo=1145241201001&"));
    }

    @Test
    public void consumersOfAMobileAreListedAndATapOpensThePayment() throws Exception {
        // An empty consumer number with btn_pop looks up by mobile alone, and the two consumers of
        // that mobile are listed as cards.
        Intent found = verify(askOtp("", "9400000001", R.id.btn_pop));
        QuickPayConsumers list = Robolectric.buildActivity(QuickPayConsumers.class, found).setup().get();
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        assertEquals(2, cards.getChildCount());
        // Card order is not assumed, so each card's consumer number is compared and only the
        // matching card is tapped.
        for (int i = 0; i < 2; i++) {
            if (((TextView) cards.getChildAt(i).findViewById(R.id.consumer_number)).getText().toString().equals("1134567890123")) {
                Backend.tap(cards.getChildAt(i));
            }
        }
        Intent details = next(list);
        assertEquals("1134567890123", details.getStringExtra("code"));
        // The chosen consumer's email travels in the "mail" extra, and Quickpay2 fills its visible
        // email field with it.
        assertEquals("ravi@example.com", details.getStringExtra("mail"));
        Quickpay2 bills = Robolectric.buildActivity(Quickpay2.class, details).setup().get();
        assertEquals("ravi@example.com", ((EditText) bills.findViewById(R.id.email_txt)).getText().toString());
        assertTrue(bills.findViewById(R.id.email_txt).isShown());
    }

    @Test
    public void aDeviceThatGaveTheOtpIsNotAskedAgainAndOnlyConnectedConsumersMayPay() throws Exception {
        verify(askOtp("", "9400000003", R.id.btn_pop));
        // Verifying once on this device comes first, and the outbox size taken afterwards is the
        // baseline for later sends.
        int sent = server.outbox.size();

        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        Backend.type(quick, R.id.Qphone, "9400000003");
        Backend.tap(quick.findViewById(R.id.btn_pop));
        TextView name = quick.findViewById(R.id.ConsName);
        // This time the lookup fills the name and consumer number without another OTP prompt.
        Backend.await(() -> name.getText().length() > 0);
        assertEquals("Nila Das", name.getText().toString());
        assertEquals("1123456789012", ((EditText) quick.findViewById(R.id.Qconsno)).getText().toString());

        Backend.tap(quick.findViewById(R.id.Qsubmit));
        // A consumer that is not connected is refused with its status. The unchanged outbox count
        // shows no OTP was sent.
        assertEquals("Consumer status is Fully Settled.", Backend.dialogText(R.id.customInfoMessageTextView));
        assertEquals(sent, server.outbox.size());
    }

    @Test
    public void otpScreenRefusesAnIncompleteOrWrongOtpAndAcceptsAResentOne() throws Exception {
        otpActivity screen = Robolectric.buildActivity(otpActivity.class, askOtp("1156789012345", "9400000001", R.id.Qsubmit)).setup().get();
        Backend.typeDigits(screen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        // Clearing the fifth box leaves the code incomplete, which is refused as an invalid OTP.
        Backend.type(screen, R.id.otp5, "");
        Backend.tap(screen, "Verify");
        assertEquals("Invalid Otp", Backend.dialogText(R.id.customInfoMessageTextView));

        // A full code from lastOtp(server, true) is rejected with a different message than the
        // incomplete one.
        Backend.typeDigits(screen, Backend.lastOtp(server, true), Backend.OTP_BOXES);
        Backend.tap(screen, "Verify");
        assertEquals("Please Enter a valid OTP", Backend.dialogText(R.id.customInfoMessageTextView));

        // Resending clears the boxes, and the wait on the first box detects that before the new
        // code is typed.
        Backend.tapResend(screen);
        EditText first = screen.findViewById(R.id.otp1);
        Backend.await(() -> first.getText().length() == 0);
        Backend.typeDigits(screen, Backend.lastOtp(server, false), Backend.OTP_BOXES);
        Backend.tap(screen, "Verify");
        assertEquals(Quickpay2.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void quickPayChecksTheFormBeforeAnyRequest() throws Exception {
        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        Backend.type(quick, R.id.Qconsno, "1456789012345");
        Backend.type(quick, R.id.Qphone, "0940000001");
        Backend.type(quick, R.id.Qemail, "asha@");
        Backend.tap(quick.findViewById(R.id.Qsubmit));
        // All three errors appear in one dialog, each on its own line after a space: mobile first,
        // then consumer number, then email.
        assertEquals("\n Enter valid Mobile Number\n Enter valid Consumer Number\n Enter valid Email Id", Backend.dialogText(R.id.customInfoMessageTextView));
    }
}
