/*
 * Opens the reading register for consumer number 1156789012345 as a signed-in user, then checks
 * that the list shows a meter header row followed by that meter's two readings, in order. It then
 * opens the status legend dialog and closes it, and checks that tapping up finishes the screen.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingRegisterTest extends SignedInTest {
    @Test
    public void showsEachMeterFollowedByItsReadingsAndTheStatusLegend() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReadingRegister.class)
                .putExtra("Id", "1156789012345");
        ReadingRegister screen = Robolectric.buildActivity(ReadingRegister.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list fills only after the reply arrives, so the test waits for an adapter holding
        // three rows. The null check covers the time before any adapter is set.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Meter 5001 (SP-1)", Backend.rowText(list, 0, R.id.row_primary));
        assertEquals("202410  Consumption: 240", Backend.rowText(list, 1, R.id.row_primary));
        assertEquals("202412  Consumption: 255", Backend.rowText(list, 2, R.id.row_primary));

        Backend.tap(screen.findViewById(R.id.dialog_status));
        // Robolectric's getLatestDialog returns the last dialog shown, which is the legend opened
        // by the tap above.
        android.app.Dialog legend = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(true, legend.isShowing());
        Backend.tap(legend.findViewById(R.id.bt_close));
        assertEquals(false, legend.isShowing());
        Backend.tapUp(screen);
        assertEquals(true, screen.isFinishing());
    }

}
