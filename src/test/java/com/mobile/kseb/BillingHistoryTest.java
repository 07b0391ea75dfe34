/*
 * Opens the billing history screen for one consumer against the backend replacement and waits for
 * its list to be filled. It then checks the text each row binds, taps a row's icon with downloads
 * allowed and expects a PDF viewer to be started, and finally taps the up arrow and expects Home.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHistoryTest extends SignedInTest {
    @Test
    public void showsTheBillsWithWhatWasPaidLeavingOutAdvancesAndOpensABillAsPdf() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), billing_history.class)
                .putExtra("Id", "1156789012345").putExtra("userId", "consumer01");
        billing_history screen = Robolectric.buildActivity(billing_history.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.billing_list);
        // The main looper keeps running until the screen gives the list an adapter; reading the
        // item count before that would fail on null.
        Backend.await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Oct-2024", Backend.rowText(list, 0, R.id.textTypeMonth));
        assertEquals("Regular", Backend.rowText(list, 0, R.id.textBillTypeValue));
        assertEquals("₹ 1480.00", Backend.rowText(list, 0, R.id.textPaidAmount));
        // The second row shows a paid amount of zero, in the same rupee sign and two decimal
        // format as the first.
        assertEquals("₹ 0.00", Backend.rowText(list, 1, R.id.textPaidAmount));

        Backend.allowDownloads();
        // Clears the activities started so far, so the await below sees only what the tap on the
        // row's icon starts.
        shadowOf(screen).clearNextStartedActivities();
        Backend.tap(list.getChildAt(0).findViewById(R.id.copyImageView1));
        Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A started activity typed as PDF is the screen handing the downloaded bill to a viewer.
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());
        Backend.tapUp(screen);
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
