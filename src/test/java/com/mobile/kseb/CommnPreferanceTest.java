/*
 * Tests the communication preferences screen. A changed choice of alerts is saved, and a fresh
 * screen reads it back. An invalid email is refused before anything is sent. A server reply the
 * screen has no branch for is still shown as a warning. open builds the screen for one consumer
 * and waits until its mobile box is filled, which is how each test knows the stored details have
 * arrived.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommnPreferanceTest extends SignedInTest {
    private CommnPreferance open() throws InterruptedException {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommnPreferance.class)
                .putExtra("Id", "1156789012345").putExtra("userId", "consumer01");
        CommnPreferance screen = Robolectric.buildActivity(CommnPreferance.class, intent).setup().get();
        EditText mobile = screen.findViewById(R.id.editMob);
        // The mobile box is empty until the details come back, so waiting on it keeps the checkbox
        // asserts from reading the boxes before the reply sets them.
        Backend.await(() -> mobile.getText().length() > 0);
        return screen;
    }

    @Test
    public void newAlertChoiceIsWhatTheScreenShowsNextTime() throws Exception {
        CommnPreferance screen = open();
        assertTrue(((CheckBox) screen.findViewById(R.id.sms_bill_chk)).isChecked());
        // Ticks mail bill and outage SMS on top of the bill SMS that is already ticked, so all
        // three should come back ticked.
        Backend.tap(screen.findViewById(R.id.mail_bill_chk));
        Backend.tap(screen.findViewById(R.id.sms_outage_chk));
        Backend.tap(screen, "Update");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) instanceof TextView);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("Consumer Communication Details Updated successfully", done.getText().toString());

        // A second screen loads the preferences from the server again, so its boxes show what was
        // saved, not what was tapped.
        CommnPreferance again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.sms_bill_chk)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.mail_bill_chk)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.sms_outage_chk)).isChecked());
        Backend.tapUp(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongEmailIsRefused() throws Exception {
        CommnPreferance screen = open();
        Backend.type(screen, R.id.editMail, "not-a-mail");
        Backend.tap(screen, "Update");
        // The warning is read straight after the tap, with no wait, because the mail check runs on
        // the tap itself before any request.
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.customInfoMessageTextView);
        assertEquals("\n Enter valid Mail", warning.getText().toString());
        // Mail bills were not ticked before the refused update and are still not ticked after it.
        assertFalse(((CheckBox) screen.findViewById(R.id.mail_bill_chk)).isChecked());
    }

    @Test
    public void aReplyWithAFlagTheScreenHasNoBranchForIsShown() throws Exception {
        CommnPreferance screen = open();
        String url = System.getProperty("kseb.url");
        System.setProperty("kseb.url", url + "v0/"); // a path where the server offers no such service
        Backend.tap(screen, "Update");
        String shown = Backend.dialogText(R.id.customInfoMessageTextView);
        // Put back before the assert, so a failing assert still leaves the setting as
        // Backend.start set it.
        System.setProperty("kseb.url", url);
        // The warning carries the message from the reply for the unoffered path, shown as it
        // stands.
        assertEquals("Service user is not available", shown);
    }
}
