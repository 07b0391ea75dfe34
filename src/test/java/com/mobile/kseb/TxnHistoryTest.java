/*
 * Checks the transaction history after one bill payment. The same payment intent goes through the
 * gateway twice, first unpaid and then paid once server.answerPaid is set, and the payer then
 * leaves the gateway page. The history must list one entry in each of the success, failed and
 * initiated tabs, each entry offering a receipt or a mail. tab finds a tab's list through the
 * activity's fragment manager. The second test checks the alert shown when there is no history.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TxnHistoryTest extends SignedInTest {

    /**
     * Returns the list of the first fragment of the given type that has a view, or null when none
     * has one yet.
     */
    private static RecyclerView tab(txn_history history, Class<? extends Fragment> type) {
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    @Test
    public void eachPaymentIsListedOnceUnderItsOutcomeWithItsReceiptOrRefundMail() throws Exception {
        PayBill bills = PayBillTest.openBills();
        Backend.tap(bills.payButton);
        Intent pay = shadowOf(bills).getNextStartedActivity();
        Backend.payAtGateway(pay, new payment[1]);
        server.answerPaid = true;
        Backend.payAtGateway(pay, new payment[1]);
        Backend.post(System.getProperty("kseb.wssfrom"), pay.getStringExtra("code")); // the payer leaves the gateway's page

        Backend.allowDownloads();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), txn_history.class).putExtra("userId", "consumer01");
        txn_history first = Robolectric.buildActivity(txn_history.class, open).setup().get();
        Backend.await(() -> first.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE);
        // The screen is opened twice and the second instance is inspected, so the counts must hold
        // on a repeat visit and not only on the first load.
        txn_history history = Robolectric.buildActivity(txn_history.class, open).setup().get();
        Backend.await(() -> history.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE);
        RecyclerView success = tab(history, TransactionListFragment.class);
        RecyclerView failed = tab(history, FailedTxnFragment.class);
        assertEquals(1, success.getAdapter().getItemCount());
        assertEquals(1, failed.getAdapter().getItemCount());
        assertEquals(1, tab(history, InitiatedTxnFragment.class).getAdapter().getItemCount());

        // Earlier starts are cleared so that the next peek sees only what the receipt tap
        // launches.
        shadowOf(history).clearNextStartedActivities();
        Backend.tap(success.getChildAt(0).findViewById(R.id.copyImageView1));
        Backend.await(() -> shadowOf(history).peekNextStartedActivity() != null);
        // A successful payment's action opens its receipt as a PDF.
        assertEquals("application/pdf", shadowOf(history).getNextStartedActivity().getType());
        Backend.tap(((TabLayout) history.findViewById(R.id.tabs)).getTabAt(2).view);
        Backend.tap(failed.getChildAt(0).findViewById(R.id.copyImageView1));
        // A failed payment's action goes through a chooser instead.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(history).getNextStartedActivity().getAction());
        Backend.tapUp(history);
        assertEquals(Home.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPaymentsItSaysSo() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), txn_history.class).putExtra("userId", "consumer01");
        Robolectric.buildActivity(txn_history.class, open).setup();
        Backend.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no payments on record, the screen reports this in an alert titled as shown.
        assertEquals("No transactions found:", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
