package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends SignedInTest {
    @Test
    public void profileTabShowsTheConsumersConnectionAndDepositsTabItsDues() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("Id", "1156789012345");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.conn_status);
        TableLayout dues = screen.findViewById(R.id.duesTable);
        Backend.await(() -> status.getText().length() > 0 && dues.getChildCount() > 2);

        assertEquals("Connected", status.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.cp_address)).getText().toString().contains("Lake Road"));
        assertEquals("230 V - LT", ((TextView) screen.findViewById(R.id.cp_volt)).getText().toString());
        TextView outstanding = (TextView) ((android.widget.TableRow) dues.getChildAt(2)).getChildAt(3);
        assertEquals("1620.00", outstanding.getText().toString());
        TableLayout deposits = screen.findViewById(R.id.depositTable);
        assertEquals("1500.00", ((TextView) ((android.widget.TableRow) deposits.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());

        intent.putExtra("Id", "1134567890123");
        ProfileActivity withoutDeposits = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TableLayout itsDues = withoutDeposits.findViewById(R.id.duesTable);
        Backend.await(() -> itsDues.getChildCount() > 2);
        assertEquals(2, ((TableLayout) withoutDeposits.findViewById(R.id.depositTable)).getChildCount());
        assertEquals("", ((TextView) withoutDeposits.findViewById(R.id.answer)).getText().toString());
    }

    @Test
    public void olderProfileScreenShowsAnHtConnection() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), consumer_profile.class)
                .putExtra("Id", "1134567890123");
        consumer_profile screen = Robolectric.buildActivity(consumer_profile.class, intent).setup().get();
        TextView volt = screen.findViewById(R.id.cp_volt);
        Backend.await(() -> volt.getText().toString().endsWith("HT"));

        assertEquals("11000 V - HT", volt.getText().toString());
        assertEquals("Three Phase", ((TextView) screen.findViewById(R.id.cp_phase)).getText().toString());
        assertEquals("HT Industrial ()", ((TextView) screen.findViewById(R.id.cp_tariff)).getText().toString());
    }

    private static android.view.View tab(ProfileActivity screen, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void subsidyAndPendingServiceTabsShowWhatTheConsumerHas() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("Id", "1156789012345");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(3);
        Backend.await(() -> tab(screen, PendingServicesFragment.class) != null
                && ((androidx.recyclerview.widget.RecyclerView) tab(screen, PendingServicesFragment.class).findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0
                && ((TextView) tab(screen, CashbackFragment.class).findViewById(R.id.txtMsg)).getText().length() > 0);

        assertEquals("No subsidy credited to this consumer", ((TextView) tab(screen, CashbackFragment.class).findViewById(R.id.txtMsg)).getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) tab(screen, PendingServicesFragment.class).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
