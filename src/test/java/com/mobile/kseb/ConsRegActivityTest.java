/*
 * Tests registering and un-registering consumers for a signed-in user. Adding a consumer is
 * checked first through the success dialog and then through the local ksebdb.db table, read after
 * a fresh sign-in. Un-registering is refused when nothing is ticked and when every row is ticked.
 * With one row ticked, it goes ahead after confirmation and leaves one consumer, both in the list
 * and in the table.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsRegActivityTest extends SignedInTest {
    @Test
    public void addedConsumerIsRegisteredAndListed() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), consRegActivity.class)
                .putExtra("userId", "consumer01");
        consRegActivity screen = Robolectric.buildActivity(consRegActivity.class, intent).setup().get();
        Backend.type(screen, R.id.edit_cons_num, "1123456789012");
        Backend.type(screen, R.id.edit_bill_num, "122222");
        Backend.type(screen, R.id.edit_nick_name, "Shop");
        Backend.tap(screen, "Add consumer");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("Consumer Added successfully", done.getText().toString());

        // Signs in again before the table is read, and checks that this sign-in is for the same
        // user.
        Intent home = Backend.signIn();
        assertEquals("consumer01", home.getStringExtra("userId"));
        // Opens the app's own database file by its path; the query counts the rows holding the
        // added consumer's number.
        android.database.Cursor held = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                screen.getDatabasePath("ksebdb.db"), null).rawQuery("SELECT consno FROM consumer_details WHERE consno=?", new String[]{"1123456789012"});
        assertEquals(1, held.getCount());
    }

    /** Ticks the row's box, then lets the list lay itself out again as it would before the next tap. */
    private static void tick(androidx.recyclerview.widget.RecyclerView list, int row) throws InterruptedException {
        Backend.tap(list.getChildAt(row).findViewById(R.id.cbSelected));
        // A tick can leave a layout pending; waiting until none is pending means the next lookup
        // by child index finds laid-out rows.
        Backend.await(() -> !list.isLayoutRequested());
    }

    @Test
    public void tickedConsumerIsUnregisteredButNeverNoneOrAll() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), consRegActivity.class)
                .putExtra("userId", "consumer01");
        consRegActivity screen = Robolectric.buildActivity(consRegActivity.class, intent).setup().get();
        // Switches to the un-register tab, which should then have the red background while the
        // register tab keeps the blue one.
        Backend.tap(screen.findViewById(R.id.btn_UnRegister));
        HomeTest.assertTabs(screen.findViewById(R.id.btn_UnRegister), screen.findViewById(R.id.btn_Register));
        // Runs the looper only once, since the condition already holds, so the tab's list can load
        // its rows before they are tapped.
        Backend.await(() -> true);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycler_consumers);
        Backend.tap(screen, "Remove selected");
        assertEquals("Select a registered consumer to un-Register !!!", Backend.dialogText(R.id.customInfoMessageTextView));
        tick(list, 0);
        // With both rows ticked, every registered consumer is chosen, and the screen refuses that
        // as well.
        tick(list, 1);
        Backend.tap(screen, "Remove selected");
        assertEquals("You cannot un-register all registered consumers !!!", Backend.dialogText(R.id.customInfoMessageTextView));

        // Un-ticks row 0, so only row 1 stays chosen for removal.
        tick(list, 0);
        Backend.tap(screen, "Remove selected");
        // Confirms the removal in the alert the screen asks with.
        Backend.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The list drops to the one remaining row once the server has answered.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        Backend.signIn();
        android.database.Cursor held = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                screen.getDatabasePath("ksebdb.db"), null).rawQuery("SELECT consno FROM consumer_details", null);
        // One row is left in the table after the next sign-in, matching the list.
        assertEquals(1, held.getCount());
    }
}
