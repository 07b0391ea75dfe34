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
        ((EditText) screen.findViewById(R.id.edit_cons_num)).setText("1123456789012");
        ((EditText) screen.findViewById(R.id.edit_bill_num)).setText("122222");
        ((EditText) screen.findViewById(R.id.edit_nick_name)).setText("Shop");
        screen.Register(null);
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("Consumer Added successfully", done.getText().toString());

        Intent home = Backend.signIn();
        assertEquals("consumer01", home.getStringExtra("userId"));
        android.database.Cursor held = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                screen.getDatabasePath("ksebdb.db"), null).rawQuery("SELECT consno FROM consumer_details WHERE consno=?", new String[]{"1123456789012"});
        assertEquals(1, held.getCount());
    }

    /** Taps the row, then lets the list lay itself out again as it would before the next tap. */
    private static void tick(androidx.recyclerview.widget.RecyclerView list, int row) throws InterruptedException {
        list.getChildAt(row).performClick();
        Backend.await(() -> !list.isLayoutRequested());
    }

    @Test
    public void tickedConsumerIsUnregisteredButNeverNoneOrAll() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), consRegActivity.class)
                .putExtra("userId", "consumer01");
        consRegActivity screen = Robolectric.buildActivity(consRegActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_UnRegister).performClick();
        Backend.await(() -> true);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycler_consumers);
        screen.btnRemoveClick(null);
        assertEquals("Select a registered consumer to un-Register !!!", Backend.dialogText(R.id.customInfoMessageTextView));
        tick(list, 0);
        tick(list, 1);
        screen.btnRemoveClick(null);
        assertEquals("You cannot un-register all registered consumers !!!", Backend.dialogText(R.id.customInfoMessageTextView));

        tick(list, 0);
        screen.btnRemoveClick(null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        Backend.signIn();
        android.database.Cursor held = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                screen.getDatabasePath("ksebdb.db"), null).rawQuery("SELECT consno FROM consumer_details", null);
        assertEquals(1, held.getCount());
    }
}
