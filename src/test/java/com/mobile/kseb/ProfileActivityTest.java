/*
 * Tests the consumer profile screens for a signed-in user: ProfileActivity with its tabs, and the
 * older consumer_profile. Each screen is built from an intent whose "Id" extra names the consumer.
 * Tests reuse one intent and build a new screen after changing Id. The consumers used are one with
 * deposits and pending services, one without deposits, and one the server refuses. Tab contents
 * live in fragments found with the tab helper, and each check waits for the view it reads to fill.
 * The refresh test points the kseb.url system property at an unreachable address and then puts the
 * saved value back, so the next requests reach the server again.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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
        // Both the status text and a third dues row are awaited. A table with no data keeps two
        // children, as a check below shows, so index 2 is the first data row.
        Backend.await(() -> status.getText().length() > 0 && dues.getChildCount() > 2);

        assertEquals("Connected", status.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.cp_address)).getText().toString().contains("Lake Road"));
        assertEquals("230 V - LT", ((TextView) screen.findViewById(R.id.cp_volt)).getText().toString());
        Backend.tap(((TabLayout) screen.findViewById(R.id.packagetablayout)).getTabAt(1).view);
        // Column 3 of the first dues row holds the outstanding amount, and it must be visible once
        // tab 1 is selected.
        TextView outstanding = (TextView) ((android.widget.TableRow) dues.getChildAt(2)).getChildAt(3);
        assertEquals("1620.00", outstanding.getText().toString());
        assertTrue(outstanding.isShown());
        assertEquals("the columns stretch across the row", dues.getWidth(), outstanding.getRight());
        TableLayout deposits = screen.findViewById(R.id.depositTable);
        assertEquals("1500.00", ((TextView) ((android.widget.TableRow) deposits.getChildAt(2)).getChildAt(1)).getText().toString());
        // The pager adapter holds four pages, matching the four tabs tapped by index 0 to 3 in
        // these tests.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());

        intent.putExtra("Id", "1134567890123");
        ProfileActivity withoutDeposits = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TableLayout itsDues = withoutDeposits.findViewById(R.id.duesTable);
        Backend.await(() -> itsDues.getChildCount() > 2);
        // With no deposits the deposit table keeps only its two fixed rows, and the answer text
        // stays empty, so no error is shown.
        assertEquals(2, ((TableLayout) withoutDeposits.findViewById(R.id.depositTable)).getChildCount());
        assertEquals("", ((TextView) withoutDeposits.findViewById(R.id.answer)).getText().toString());

        intent.putExtra("Id", "1123456789012"); // another user's consumer: the server refuses it
        ProfileActivity refused = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Tab 1 is opened before waiting because the error is read from that tab's answer view,
        // which must then be visible.
        Backend.tap(((TabLayout) refused.findViewById(R.id.packagetablayout)).getTabAt(1).view);
        TextView message = refused.findViewById(R.id.answer);
        Backend.await(() -> message.getText().length() > 0);
        assertEquals("Something went wrong.Try Again", message.getText().toString());
        assertTrue(message.isShown());
    }

    @Test
    public void olderProfileScreenShowsAnHtConnection() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), consumer_profile.class)
                .putExtra("Id", "1134567890123");
        consumer_profile screen = Robolectric.buildActivity(consumer_profile.class, intent).setup().get();
        TextView volt = screen.findViewById(R.id.cp_volt);
        // The wait ends once the voltage text ends in HT. The tariff reads with empty brackets for
        // this consumer.
        Backend.await(() -> volt.getText().toString().endsWith("HT"));

        assertEquals("11000 V - HT", volt.getText().toString());
        assertEquals("Three Phase", ((TextView) screen.findViewById(R.id.cp_phase)).getText().toString());
        assertEquals("HT Industrial ()", ((TextView) screen.findViewById(R.id.cp_tariff)).getText().toString());
    }

    /**
     * Returns the root view of the first fragment of that type that already has a view, or null.
     * Fragments without a view are skipped.
     */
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
        TabLayout tabs = screen.findViewById(R.id.packagetablayout);
        Backend.tap(tabs.getTabAt(2).view);
        TextView none = tab(screen, CashbackFragment.class).findViewById(R.id.txtMsg);
        Backend.await(() -> none.getText().length() > 0);
        assertEquals("No subsidy credited to this consumer", none.getText().toString());
        assertTrue(none.isShown());

        Backend.tap(tabs.getTabAt(3).view);
        androidx.recyclerview.widget.RecyclerView services = tab(screen, PendingServicesFragment.class).findViewById(R.id.recycler_view);
        // The adapter may still be unset when waiting starts, so it is null-checked before its
        // item count is read.
        Backend.await(() -> services.getAdapter() != null && services.getAdapter().getItemCount() > 0);
        assertEquals(1, services.getAdapter().getItemCount());
        assertTrue(services.isShown());
    }

    @Test
    public void pullingToRefreshAsksTheServerAgainAndShowsWhatItSends() throws Exception {
        // The configured URL is saved so it can be restored after each spell in which the server
        // can't be reached.
        String url = System.getProperty("kseb.url");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("Id", "1134567890123");
        System.setProperty("kseb.url", "http://127.0.0.1:1/"); // the server can't be reached
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Backend.tap(((TabLayout) screen.findViewById(R.id.packagetablayout)).getTabAt(2).view);
        android.view.View subsidies = tab(screen, CashbackFragment.class);
        TextView message = subsidies.findViewById(R.id.txtMsg);
        Backend.await(() -> message.getText().length() > 0);
        // The address is restored before the pull, so the refresh reaches the server and the
        // subsidy table grows past its two fixed rows.
        System.setProperty("kseb.url", url);
        Backend.pullToRefresh(subsidies.findViewById(R.id.swipe_refresh_layout));
        TableLayout table = subsidies.findViewById(R.id.depositTable);
        Backend.await(() -> table.getChildCount() > 2);
        assertTrue("the subsidy that came is shown", table.getChildAt(2).isShown());

        intent.putExtra("Id", "1156789012345");
        ProfileActivity withServices = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Backend.tap(((TabLayout) withServices.findViewById(R.id.packagetablayout)).getTabAt(3).view);
        android.view.View services = tab(withServices, PendingServicesFragment.class);
        androidx.recyclerview.widget.RecyclerView list = services.findViewById(R.id.recycler_view);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        // Here the first load succeeds and only the refresh is sent to the unreachable address, so
        // the tab shows the connection error in its answer view.
        System.setProperty("kseb.url", "http://127.0.0.1:1/");
        Backend.pullToRefresh(services.findViewById(R.id.swipe_refresh_layout));
        TextView answer = services.findViewById(R.id.answer);
        Backend.await(() -> answer.getText().length() > 0);
        // The URL is put back before the assertion, so a failed check still leaves it restored.
        System.setProperty("kseb.url", url);
        assertEquals("Could Not Connect to PowerDesk Server", answer.getText().toString());
    }

    @Test
    public void goingToTheHomeScreenKeepsTheProfileAndLeavingItOpensHome() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("Id", "1156789012345");
        org.robolectric.android.controller.ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // Pause, stop, start and resume, as when the user leaves for the home screen and returns,
        // must neither finish the screen nor start anything.
        controller.pause().stop().start().resume();
        assertEquals(false, controller.get().isFinishing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity());
        // The up button finishes the screen, and the Home intent is read after the screen is
        // paused.
        Backend.tapUp(controller.get());
        assertEquals(true, controller.get().isFinishing());
        controller.pause();
        assertEquals(Home.class.getName(), org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
