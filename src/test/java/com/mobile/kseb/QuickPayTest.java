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
    private static final int[] OTP_BOXES = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Intent next(Activity screen) throws InterruptedException {
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens QuickPay, clicks the button and accepts "OTP will send to ...": the OTP screen's intent. */
    private Intent askOtp(String consumer, String mobile, int button) throws InterruptedException {
        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        type(quick, R.id.Qconsno, consumer);
        type(quick, R.id.Qphone, mobile);
        quick.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(quick);
    }

    /** Types the OTP last sent, changing its first digit when told to. */
    private void typeOtp(otpActivity screen, boolean wrong) {
        String sms = server.outbox.get(server.outbox.size() - 1);
        String otp = sms.substring(sms.length() - 6);
        for (int i = 0; i < 6; i++) {
            int digit = otp.charAt(i) - '0';
            type(screen, OTP_BOXES[i], String.valueOf(wrong && i == 0 ? (digit + 1) % 10 : digit));
        }
    }

    private Intent verify(Intent otpIntent) throws InterruptedException {
        otpActivity screen = Robolectric.buildActivity(otpActivity.class, otpIntent).setup().get();
        typeOtp(screen, false);
        screen.verifyOTP(null);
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
        bills.findViewById(R.id.qppaybutton).performClick();
        Intent pay = next(bills);

        payment[] gateway = new payment[1];
        assertTrue(Backend.payAtGateway(pay, gateway).contains("Failed"));
        assertEquals(QuickPay.class.getName(), shadowOf(gateway[0]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bills.isFinishing() && gateway[0].isFinishing());
    }

    @Test
    public void consumersOfAMobileAreListedAndATapOpensThePayment() throws Exception {
        Intent found = verify(askOtp("", "9400000001", R.id.btn_pop));
        QuickPayConsumers list = Robolectric.buildActivity(QuickPayConsumers.class, found).setup().get();
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        assertEquals(2, cards.getChildCount());
        for (int i = 0; i < 2; i++) {
            if (((TextView) cards.getChildAt(i).findViewById(R.id.consumer_number)).getText().toString().equals("1134567890123")) {
                cards.getChildAt(i).performClick();
            }
        }
        Intent details = next(list);
        assertEquals("1134567890123", details.getStringExtra("code"));
        assertEquals("ravi@example.com", details.getStringExtra("mail"));
    }

    @Test
    public void aDeviceThatGaveTheOtpIsNotAskedAgainAndOnlyConnectedConsumersMayPay() throws Exception {
        verify(askOtp("", "9400000003", R.id.btn_pop));
        int sent = server.outbox.size();

        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        type(quick, R.id.Qphone, "9400000003");
        quick.findViewById(R.id.btn_pop).performClick();
        TextView name = quick.findViewById(R.id.ConsName);
        Backend.await(() -> name.getText().length() > 0);
        assertEquals("Nila Das", name.getText().toString());
        assertEquals("1123456789012", ((EditText) quick.findViewById(R.id.Qconsno)).getText().toString());

        quick.findViewById(R.id.Qsubmit).performClick();
        assertEquals("Consumer status is Fully Settled.", Backend.dialogText(R.id.customInfoMessageTextView));
        assertEquals(sent, server.outbox.size());
    }

    @Test
    public void otpScreenRefusesAnIncompleteOrWrongOtpAndAcceptsAResentOne() throws Exception {
        otpActivity screen = Robolectric.buildActivity(otpActivity.class, askOtp("1156789012345", "9400000001", R.id.Qsubmit)).setup().get();
        typeOtp(screen, false);
        type(screen, R.id.otp5, "");
        screen.verifyOTP(null);
        assertEquals("Invalid Otp", Backend.dialogText(R.id.customInfoMessageTextView));

        typeOtp(screen, true);
        screen.verifyOTP(null);
        assertEquals("Please Enter a valid OTP", Backend.dialogText(R.id.customInfoMessageTextView));

        screen.reSendOTP(null);
        EditText first = screen.findViewById(R.id.otp1);
        Backend.await(() -> first.getText().length() == 0);
        typeOtp(screen, false);
        screen.verifyOTP(null);
        assertEquals(Quickpay2.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void quickPayChecksTheFormBeforeAnyRequest() throws Exception {
        QuickPay quick = Robolectric.buildActivity(QuickPay.class).setup().get();
        type(quick, R.id.Qconsno, "1456789012345");
        type(quick, R.id.Qphone, "0940000001");
        type(quick, R.id.Qemail, "asha@");
        quick.findViewById(R.id.Qsubmit).performClick();
        assertEquals("\n Enter valid Mobile Number\n Enter valid Consumer Number\n Enter valid Email Id", Backend.dialogText(R.id.customInfoMessageTextView));
    }
}
