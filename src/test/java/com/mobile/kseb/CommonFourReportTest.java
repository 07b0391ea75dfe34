/*
 * Tests the report screen, which shows one history chosen by the Try extra. With P it shows
 * payment history as cards. With C it shows consumption history as a list with a header row, plus
 * a bar chart. open builds the screen for one consumer and waits for the list's adapter, which is
 * only set once the data has been loaded.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFourReportTest extends SignedInTest {
    private CommonFourReport open(String report) throws InterruptedException {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonFourReport.class)
                .putExtra("Id", "1156789012345").putExtra("Try", report).putExtra("userId", "consumer01");
        CommonFourReport screen = Robolectric.buildActivity(CommonFourReport.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Backend.await(() -> list.getAdapter() != null);
        return screen;
    }

    @Test
    public void paymentHistoryShowsEachPaymentAsACard() throws Exception {
        RecyclerView list = open("P").findViewById(R.id.recyclerView);
        // This consumer has one payment, so there is one card; its date and pay mode fill the
        // card's secondary and detail lines.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("20-10-2024", Backend.rowText(list, 0, R.id.row_secondary));
        assertEquals("Pay Mode: Online", Backend.rowText(list, 0, R.id.row_detail));
    }

    @Test
    public void consumptionHistoryListsMonthsAndDrawsThemOnTheGraph() throws Exception {
        CommonFourReport screen = open("C");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is a header reading Month, so the three rows hold two months of data, matching the
        // chart's two bars.
        assertEquals("Month", Backend.rowText(list, 0, R.id.row_primary));
        assertEquals("Oct-2024", Backend.rowText(list, 1, R.id.row_primary));

        // The Graph button hides the list and shows the chart in its place.
        Backend.tap(screen.findViewById(R.id.Graph));
        BarChart chart = screen.findViewById(R.id.BarChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, chart.getData().getDataSet().getYVals().size());
        // Chart labels have no header and are indexed from 0, so index 1 is the second month.
        assertEquals("Dec-2024", chart.getData().getXVals().get(1));
        Backend.tapUp(screen);
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

}
