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
}
