/*
 * Covers the bills screen PayBill for a signed-in user (SignedInTest). Each test reads the total
 * text and the list rows and checks the payment intent the screen starts. openBills builds the
 * screen and waits for the pay button to become visible before any check. row and billRow first
 * idle the main looper so list and recycler children are laid out before they are searched. The
 * gateway step passes the pay intent and a one-element array to Backend.payAtGateway; the test
 * then reads gateway[0]'s shadow to see where the payment screen leads.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayBillTest extends SignedInTest {

    /** Opens "View and Pay Bills" and waits until every consumer's dues are in. */
    static PayBill openBills() throws InterruptedException {
        PayBill bills = Robolectric.buildActivity(PayBill.class).setup().get();
        Backend.await(() -> bills.payButton.getVisibility() == View.VISIBLE);
        return bills;
    }

    /** The consumer's row that the list shows. */
    private static View row(PayBill bills, String consumer) {
        // Idling the main looper runs pending layout so the ListView has its child rows. Only rows
        // currently laid out are searched, and a consumer not among them fails the test by number.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = bills.findViewById(R.id.PayList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.paymentlabel)).getText().toString().equals(consumer)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(consumer + " is not shown");
    }

    /** Taps the consumer's number in the list; returns the dialog it opens. */
    private static Dialog tap(PayBill bills, String consumer) {
        Backend.tap(row(bills, consumer).findViewById(R.id.paymentlabel));
        return ShadowDialog.getLatestDialog();
    }

    private static View billRow(Dialog edit) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the recycler's first child is returned, so callers check the first bill shown in
        // the edit dialog.
        return ((RecyclerView) edit.findViewById(R.id.billamtedit)).getChildAt(0);
    }

    private static String total(PayBill bills) {
        return ((TextView) bills.findViewById(R.id.totalText)).getText().toString();
    }

    @Test
    public void dueBillsArePaidAtTheGatewayAndThePaymentReturnsToTheBills() throws Exception {
        PayBill bills = openBills();
        // The opening total is 1620.00. Unticking the consumer's row gives 0.0 and ticking it
        // again gives 1620.00 back, so the total follows the ticked rows.
        assertEquals("1620.00", total(bills));
        Backend.tap(row(bills, "1156789012345").findViewById(R.id.checkboxpayable));
        assertEquals("0.0", total(bills));
        assertFalse(((CheckBox) row(bills, "1156789012345").findViewById(R.id.checkboxpayable)).isChecked());
        Backend.tap(row(bills, "1156789012345").findViewById(R.id.checkboxpayable));
        assertEquals("1620.00", total(bills));
        Backend.tap(bills.payButton);
        Intent pay = shadowOf(bills).getNextStartedActivity();
        // The form in the "code" extra must start with paymentFlag=1 followed by its checksum.
        assertTrue(pay.getStringExtra("code").startsWith("paymentFlag=1&checkSum="));

        // answerPaid on the inherited server lets the gateway report success. The reopened bills
        // then total 0.0, because the paid dues are gone.
        server.answerPaid = true;
        payment[] gateway = new payment[1];
        assertTrue(Backend.payAtGateway(pay, gateway).contains("Success"));
        assertEquals(PayBill.class.getName(), shadowOf(gateway[0]).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0.0", total(openBills()));
    }

    @Test
    public void billsMayBeLeftOutOrCutAndAConsumerWithoutBillsTakesAnAdvance() throws Exception {
        PayBill bills = openBills();
        Dialog edit = tap(bills, "1156789012345");
        // Only the first ten characters of the bill date are compared, so anything after the date
        // is ignored.
        assertEquals("12-12-2024", ((TextView) billRow(edit).findViewById(R.id.billdt)).getText().toString().substring(0, 10));
        // Leaving the bill out takes its amount off the total (0.0), and reopening shows its box
        // unticked. Paying with nothing chosen asks for an advance instead.
        Backend.tap(edit.findViewById(R.id.dontpaynow));
        assertEquals("0.0", total(bills));
        assertFalse(((CheckBox) billRow(tap(bills, "1156789012345")).findViewById(R.id.chkdp)).isChecked());
        Backend.tap(bills.payButton);
        assertEquals("Click On Consumer Number to Pay Advance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        edit = tap(bills, "1156789012345");
        Backend.tap(edit.findViewById(R.id.dontpaynow));
        // The bill is brought back and cut to 0.5, giving a total of 0.50. That is under 10
        // rupees, so the pay tap is refused with an alert.
        Backend.type((EditText) billRow(edit).findViewById(R.id.billamt), "0.5");
        Backend.tap(edit.findViewById(R.id.editdonebtn));
        assertEquals("0.50", total(bills));
        Backend.tap(bills.payButton);
        assertEquals("Payments less than 10 rupees is not allowed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The second consumer has no bills, so its dialog takes an advance: 500 added to the 0.50
        // still chosen gives 500.50.
        Dialog advance = tap(bills, "1134567890123");
        Backend.type((EditText) advance.findViewById(R.id.billamtadv), "500");
        Backend.tap(advance.findViewById(R.id.advdonebtn));
        assertEquals("500.50", total(bills));
    }

    @Test
    public void aBillWithoutADisconnectionDateIsListedAndCounted() throws Exception {
        // Signing in as another user shows a bill without a disconnection date, and it is still
        // counted in the 900.00 total.
        Backend.signIn("consumer03", "Mini@2024x");
        assertEquals("900.00", total(openBills()));
    }
}
